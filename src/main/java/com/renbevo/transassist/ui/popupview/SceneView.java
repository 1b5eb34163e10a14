/*
 * A focusable popup with four text fields that builds a Scene from them on save, hands it to the
 * IOnSceneSavedListener and closes. The id starts as a fresh short id; setScene replaces it and
 * fills the fields from an existing scene, so one save path serves adding and editing. Only the
 * name is required before the listener is called.
 */
package com.renbevo.transassist.ui.popupview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renbevo.transassist.R;
import com.renbevo.transassist.bean.Scene;
import com.renbevo.transassist.interfaces.IOnSceneSavedListener;
import com.renbevo.transassist.utils.UuidUtil;

/**
 * Popup form for a scene's name, key, address and picture path. A new scene gets a fresh id;
 * setScene edits an existing one under its own id.
 */
public class SceneView extends PopupWindow {
    private final Context mContext;
    private final IOnSceneSavedListener listener;
    private final EditText edt_scene_name, edt_scene_key, edt_scene_address, edt_scene_picpath;
    /**
     * Generated once when the popup is built and kept until setScene replaces it.
     */
    private String id = UuidUtil.generateShortUuid();

    public SceneView(Context context, IOnSceneSavedListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_scene, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        this.listener = listener;
        View view = getContentView();
        edt_scene_name = view.findViewById(R.id.edt_scene_name);
        edt_scene_key = view.findViewById(R.id.edt_scene_key);
        edt_scene_address = view.findViewById(R.id.edt_scene_address);
        edt_scene_picpath = view.findViewById(R.id.edt_scene_picpath);
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The fields take the scene's values as they are; a null value shows as an empty field, which
     * save then returns as an empty string rather than null.
     */
    public void setScene(Scene scene) {
        id = scene.id;
        edt_scene_name.setText(scene.name);
        edt_scene_key.setText(scene.key);
        edt_scene_address.setText(scene.address);
        edt_scene_picpath.setText(scene.picpath);
    }

    private void save() {
        // Scenes are sorted by name, so a scene needs one.
        if (TextUtils.isEmpty(edt_scene_name.getText())) {
            Toast.makeText(mContext, "名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Scene scene = new Scene();
        scene.id = id;
        scene.name = edt_scene_name.getText().toString();
        // Key, address and picture path are saved as typed, with no check, and an empty field
        // gives an empty string.
        scene.key = edt_scene_key.getText().toString();
        scene.address = edt_scene_address.getText().toString();
        scene.picpath = edt_scene_picpath.getText().toString();
        listener.onSceneSaved(scene);
        dismiss();
    }
}
