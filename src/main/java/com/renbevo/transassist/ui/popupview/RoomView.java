/*
 * A focusable popup with one name field that builds a Room from it on save, passes it to the
 * IOnRoomSavedListener and dismisses itself. The id starts as a fresh short id and setRoom swaps
 * in an existing room's id and name, so the same save path serves both adding and editing.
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
import com.renbevo.transassist.bean.Room;
import com.renbevo.transassist.interfaces.IOnRoomSavedListener;
import com.renbevo.transassist.utils.UuidUtil;

/**
 * Popup form for a room's name. A new room gets a fresh id; setRoom edits an existing one under
 * its own id.
 */
public class RoomView extends PopupWindow {
    private final Context mContext;
    private final IOnRoomSavedListener listener;
    private final EditText edt_room_name;
    /**
     * Set when the popup is built, so calling setRoom before save is what makes a save an edit
     * rather than an add.
     */
    private String id = UuidUtil.generateShortUuid();

    public RoomView(Context context, IOnRoomSavedListener listener) {
        // The true last argument makes the popup focusable, which lets its EditText take the
        // keyboard.
        super(LayoutInflater.from(context).inflate(R.layout.popup_room, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        this.listener = listener;
        edt_room_name = getContentView().findViewById(R.id.edt_room_name);
        getContentView().findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void setRoom(Room room) {
        id = room.id;
        edt_room_name.setText(room.name);
    }

    private void save() {
        // Rooms are sorted by name, so a room needs one.
        if (TextUtils.isEmpty(edt_room_name.getText())) {
            Toast.makeText(mContext, "名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Room room = new Room();
        room.id = id;
        room.name = edt_room_name.getText().toString();
        listener.onRoomSaved(room);
        dismiss();
    }
}
