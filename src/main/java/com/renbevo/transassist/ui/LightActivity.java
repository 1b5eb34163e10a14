/*
 * Lets the user create or edit one KNX light device, choosing its type (switch, dimmer, RGBW, RGB
 * or colour temperature) from a spinner and filling in the matching group addresses. initView
 * builds the spinner and binds a listener that shows or hides address rows by type. initData then
 * fills the form from a KNXDevice passed in the launching Intent under "device", or marks the
 * screen as an add. save copies only the fields of the current type into a new KNXDevice and
 * returns it under the same "device" key, with a result code that tells the caller whether it is
 * an add or an update.
 */
package com.renbevo.transassist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renbevo.transassist.R;
import com.renbevo.transassist.adpter.SpinnerAdapter;
import com.renbevo.transassist.bean.KNXDevice;
import com.renbevo.transassist.bean.SpType;
import com.renbevo.transassist.utils.UuidUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LightActivity extends BaseActivity {
    /**
     * Display labels for the spinner, paired by index with typeValue; both arrays must keep the
     * same length and order.
     */
    private String[] typeName = new String[]{"开关", "调光", "RGBW", "RGB", "调色温"};
    /**
     * Type keys stored in KNXDevice.attributes; index i here is the spinner position, which the
     * setSelection switch in initData also relies on.
     */
    private String[] typeValue = new String[]{"switch", "dimmer", "rgbww", "rgb", "colourtemp"};
    /**
     * One SpType per index of typeName and typeValue, built in initView and read back by position
     * in the spinner listener.
     */
    private List<SpType> spTypes;
    private Spinner sp_light;
    private SpinnerAdapter spinnerAdapter;
    /**
     * Row containers whose visibility the spinner listener toggles, so only the address fields of
     * the chosen type are shown.
     */
    private LinearLayout ll_bright, ll_colourtemp, ll_rgb, ll_switch, ll_switchstatus, ll_switch_w, ll_switchstatus_w, ll_brightness_w, ll_brightnessstatus_w;
    /**
     * Result code passed to setResult in save: RESULT_UPDATE when a device came in with the
     * Intent, otherwise RESULT_ADD.
     */
    private int edt_flag;
    private EditText edt_id, edt_name, edt_address, // 开关
    edt_switchstatus, edt_brightnessstatus, edt_brightnessaddress, // 调光
    edt_colourtempaddr, edt_colourtempstatus, edt_colourtemprange, // 调色温
    edt_switch_r, edt_switch_g, edt_switch_b, edt_switch_w, edt_switchstatus_r, edt_switchstatus_g, edt_switchstatus_b, edt_switchstatus_w, edt_brightness_r, edt_brightness_g, edt_brightness_b, edt_brightness_w, edt_brightnessstatus_r, edt_brightnessstatus_g, edt_brightnessstatus_b, edt_brightnessstatus_w // RGB(W)
    ;
    private TextView tv_switch;
    /**
     * Type key of the current selection, shared by the spinner listener, initData and save; save
     * branches on it to decide which fields to copy.
     */
    private String attributes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    int contentViewId() {
        return R.layout.activity_light;
    }

    @Override
    void initView() {

        sp_light = findViewById(R.id.sp_light);

        ll_bright = findViewById(R.id.ll_bright);
        ll_colourtemp = findViewById(R.id.ll_colourtemp);
        ll_rgb = findViewById(R.id.ll_rgb);
        ll_switch = findViewById(R.id.ll_switch);
        ll_switchstatus = findViewById(R.id.ll_switchstatus);
        ll_switch_w = findViewById(R.id.ll_switch_w);
        ll_switchstatus_w = findViewById(R.id.ll_switchstatus_w);
        ll_brightness_w = findViewById(R.id.ll_brightness_w);
        ll_brightnessstatus_w = findViewById(R.id.ll_brightnessstatus_w);

        edt_id = findViewById(R.id.edt_id);
        edt_name = findViewById(R.id.edt_name);
        edt_address = findViewById(R.id.edt_address);
        edt_switchstatus = findViewById(R.id.edt_switchstatus);
        edt_brightnessstatus = findViewById(R.id.edt_brightnessstatus);
        edt_brightnessaddress = findViewById(R.id.edt_brightnessaddress);
        edt_colourtempaddr = findViewById(R.id.edt_colourtempaddr);
        edt_colourtempstatus = findViewById(R.id.edt_colourtempstatus);
        edt_colourtemprange = findViewById(R.id.edt_colourtemprange);

        edt_switch_r = findViewById(R.id.edt_switch_r);
        edt_switch_g = findViewById(R.id.edt_switch_g);
        edt_switch_b = findViewById(R.id.edt_switch_b);
        edt_switch_w = findViewById(R.id.edt_switch_w);
        edt_switchstatus_r = findViewById(R.id.edt_switchstatus_r);
        edt_switchstatus_g = findViewById(R.id.edt_switchstatus_g);
        edt_switchstatus_b = findViewById(R.id.edt_switchstatus_b);
        edt_switchstatus_w = findViewById(R.id.edt_switchstatus_w);
        edt_brightness_r = findViewById(R.id.edt_brightness_r);
        edt_brightness_g = findViewById(R.id.edt_brightness_g);
        edt_brightness_b = findViewById(R.id.edt_brightness_b);
        edt_brightness_w = findViewById(R.id.edt_brightness_w);
        edt_brightnessstatus_r = findViewById(R.id.edt_brightnessstatus_r);
        edt_brightnessstatus_g = findViewById(R.id.edt_brightnessstatus_g);
        edt_brightnessstatus_b = findViewById(R.id.edt_brightnessstatus_b);
        edt_brightnessstatus_w = findViewById(R.id.edt_brightnessstatus_w);

        tv_switch = findViewById(R.id.tv_switch);

        // Builds the spinner items by pairing typeName[i] with typeValue[i], so position 0 is
        // "switch" and position 4 is "colourtemp".
        spTypes = new ArrayList<>();
        for (int i = 0; i < typeName.length; i++) {
            SpType spType = new SpType();
            spType.name = typeName[i];
            spType.value = typeValue[i];
            spTypes.add(spType);
        }
        spinnerAdapter = new SpinnerAdapter(mContext, spTypes);
        sp_light.setAdapter(spinnerAdapter);
        sp_light.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the spinner position back to its type key, e.g. position 2 gives "rgbww",
                // so attributes always follows the visible choice.
                attributes = spTypes.get(position).value;
                switch (attributes) {
                    case "switch"://开关
                        ll_bright.setVisibility(View.GONE);
                        ll_colourtemp.setVisibility(View.GONE);
                        ll_rgb.setVisibility(View.GONE);

                        // Switch and dimmer reuse the same address row; only its label changes, so
                        // edt_address holds the switch address for "switch" and the brightness
                        // address for "dimmer".
                        ll_switch.setVisibility(View.VISIBLE);
                        ll_switchstatus.setVisibility(View.VISIBLE);
                        tv_switch.setText("开关地址");
                        break;
                    case "rgb"://RGB
                        ll_bright.setVisibility(View.GONE);
                        ll_colourtemp.setVisibility(View.GONE);
                        ll_rgb.setVisibility(View.VISIBLE);

                        // RGB hides every W-channel row that RGBW shows, so switching from RGBW to
                        // RGB does not leave white-channel fields on screen.
                        ll_switchstatus.setVisibility(View.GONE);
                        ll_switch.setVisibility(View.GONE);
                        ll_switch_w.setVisibility(View.GONE);
                        ll_switchstatus_w.setVisibility(View.GONE);
                        ll_brightness_w.setVisibility(View.GONE);
                        ll_brightnessstatus_w.setVisibility(View.GONE);
                        break;
                    case "dimmer"://调光
                        ll_bright.setVisibility(View.VISIBLE);
                        ll_colourtemp.setVisibility(View.GONE);
                        ll_rgb.setVisibility(View.GONE);

                        ll_switch.setVisibility(View.VISIBLE);
                        ll_switchstatus.setVisibility(View.VISIBLE);
                        tv_switch.setText("亮度地址");
                        break;
                    case "rgbww"://RGBW
                        ll_bright.setVisibility(View.GONE);
                        ll_colourtemp.setVisibility(View.GONE);
                        ll_rgb.setVisibility(View.VISIBLE);

                        ll_switchstatus.setVisibility(View.GONE);
                        ll_switch.setVisibility(View.GONE);
                        ll_switch_w.setVisibility(View.VISIBLE);
                        ll_switchstatus_w.setVisibility(View.VISIBLE);
                        ll_brightness_w.setVisibility(View.VISIBLE);
                        ll_brightnessstatus_w.setVisibility(View.VISIBLE);
                        break;
                    // Colour temperature shows the brightness and colour-temperature rows and the
                    // switch status row, but hides the shared address row, so edt_address is not
                    // used for this type.
                    case "colourtemp"://调色温
                        ll_bright.setVisibility(View.VISIBLE);
                        ll_colourtemp.setVisibility(View.VISIBLE);
                        ll_rgb.setVisibility(View.GONE);

                        ll_switch.setVisibility(View.GONE);
                        ll_switchstatus.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A fresh short id is generated for every new device; the field is disabled so the id
        // cannot be edited, and initData overwrites it when editing an existing device.
        edt_id.setText(UuidUtil.generateShortUuid());
        edt_id.setEnabled(false);
    }

    @Override
    void initData() {
        // The presence of a "device" extra is what separates edit mode from add mode.
        Serializable extra = getIntent().getSerializableExtra("device");
        if (extra != null) {
            // result code 202: editing an existing device
            edt_flag = RESULT_UPDATE;
            KNXDevice knxDevice = (KNXDevice) getIntent().getSerializableExtra("device");

            // attributes is set directly from the device, so save can rely on it even before the
            // spinner listener reacts to the setSelection below.
            attributes = knxDevice.attributes;

            edt_id.setEnabled(false);
            edt_id.setText(knxDevice.id);
            edt_name.setText(knxDevice.name);
            // Moves the spinner to the index of this type in typeValue, e.g. "rgb" selects 3; the
            // listener then shows the matching rows. An attributes value not in the list leaves
            // the spinner unchanged.
            switch (attributes) {
                case "switch":
                    sp_light.setSelection(0);
                    break;
                case "dimmer":
                    sp_light.setSelection(1);
                    break;
                case "rgbww":
                    sp_light.setSelection(2);
                    break;
                case "rgb":
                    sp_light.setSelection(3);
                    break;
                case "colourtemp":
                    sp_light.setSelection(4);
                    break;
            }

            // Every address field is filled whatever the type, so values stay in hidden rows and
            // reappear if the user switches back to that type before saving.
            edt_address.setText(knxDevice.address);
            edt_switchstatus.setText(knxDevice.switchstatus);
            edt_brightnessaddress.setText(knxDevice.brightnessaddress);
            edt_brightness_r.setText(knxDevice.brightness_r);
            edt_brightness_b.setText(knxDevice.brightness_b);
            edt_brightness_g.setText(knxDevice.brightness_g);
            edt_brightness_w.setText(knxDevice.brightness_w);
            edt_switch_r.setText(knxDevice.switch_r);
            edt_switch_g.setText(knxDevice.switch_g);
            edt_switch_b.setText(knxDevice.switch_b);
            edt_switch_w.setText(knxDevice.switch_w);
            edt_brightnessstatus_r.setText(knxDevice.brightnessstatus_r);
            edt_brightnessstatus_g.setText(knxDevice.brightnessstatus_g);
            edt_brightnessstatus_b.setText(knxDevice.brightnessstatus_b);
            edt_brightnessstatus_w.setText(knxDevice.brightnessstatus_w);
            edt_colourtempaddr.setText(knxDevice.colourtempaddr);
            edt_colourtempstatus.setText(knxDevice.colourtempstatus);
            edt_colourtemprange.setText(knxDevice.colourtemprange);
            edt_switchstatus_r.setText(knxDevice.switchstatus_r);
            edt_switchstatus_g.setText(knxDevice.switchstatus_g);
            edt_switchstatus_b.setText(knxDevice.switchstatus_b);
            edt_switchstatus_w.setText(knxDevice.switchstatus_w);
            edt_brightnessstatus.setText(knxDevice.brightnessstatus);
        } else {
            // result code 201: adding a new device
            edt_flag = RESULT_ADD;
        }
    }

    public void save(View view) {
        // A new KNXDevice is built from the form each time rather than changing the one passed in,
        // so the result holds only the fields of the current type.
        KNXDevice knxDevice = new KNXDevice();
        // The type is always "device"; the light kind is carried by attributes.
        knxDevice.type = "device";
        knxDevice.attributes = attributes;
        // Empty fields are skipped throughout save, so a blank input leaves that KNXDevice field
        // at whatever the new object starts with instead of setting it to an empty string.
        if (!TextUtils.isEmpty(edt_id.getText())) {
            knxDevice.id = edt_id.getText().toString();
        }
        if (!TextUtils.isEmpty(edt_name.getText())) {
            knxDevice.name = edt_name.getText().toString();
        }
        // Switch and dimmer share the address and switch status fields; only dimmer adds the
        // brightness status.
        if (attributes.equals("switch") || attributes.equals("dimmer")) {
            if (!TextUtils.isEmpty(edt_address.getText())) {
                knxDevice.address = edt_address.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_switchstatus.getText())) {
                knxDevice.switchstatus = edt_switchstatus.getText().toString();
            }
            if (attributes.equals("dimmer")) {
                if (!TextUtils.isEmpty(edt_brightnessstatus.getText())) {
                    knxDevice.brightnessstatus = edt_brightnessstatus.getText().toString();
                }
            }
        } else if (attributes.equals("colourtemp")) {
            // For colour temperature the shared edt_address row is hidden, so only status,
            // brightness and colour-temperature fields are read here.
            if (!TextUtils.isEmpty(edt_switchstatus.getText())) {
                knxDevice.switchstatus = edt_switchstatus.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_brightnessstatus.getText())) {
                knxDevice.brightnessstatus = edt_brightnessstatus.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_brightnessaddress.getText())) {
                knxDevice.brightnessaddress = edt_brightnessaddress.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_colourtempaddr.getText())) {
                knxDevice.colourtempaddr = edt_colourtempaddr.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_colourtempstatus.getText())) {
                knxDevice.colourtempstatus = edt_colourtempstatus.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_colourtemprange.getText())) {
                knxDevice.colourtemprange = edt_colourtemprange.getText().toString();
            }

        } else if (attributes.equals("rgbww") || attributes.equals("rgb")) {
            // RGB and RGBW share the R, G and B fields for switch, switch status, brightness and
            // brightness status; the W fields are added below for "rgbww" only.
            if (!TextUtils.isEmpty(edt_switch_r.getText())) {
                knxDevice.switch_r = edt_switch_r.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_switch_g.getText())) {
                knxDevice.switch_g = edt_switch_g.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_switch_b.getText())) {
                knxDevice.switch_b = edt_switch_b.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_switchstatus_r.getText())) {
                knxDevice.switchstatus_r = edt_switchstatus_r.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_switchstatus_g.getText())) {
                knxDevice.switchstatus_g = edt_switchstatus_g.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_switchstatus_b.getText())) {
                knxDevice.switchstatus_b = edt_switchstatus_b.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_brightness_r.getText())) {
                knxDevice.brightness_r = edt_brightness_r.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_brightness_g.getText())) {
                knxDevice.brightness_g = edt_brightness_g.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_brightness_b.getText())) {
                knxDevice.brightness_b = edt_brightness_b.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_brightnessstatus_r.getText())) {
                knxDevice.brightnessstatus_r = edt_brightnessstatus_r.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_brightnessstatus_g.getText())) {
                knxDevice.brightnessstatus_g = edt_brightnessstatus_g.getText().toString();
            }
            if (!TextUtils.isEmpty(edt_brightnessstatus_b.getText())) {
                knxDevice.brightnessstatus_b = edt_brightnessstatus_b.getText().toString();
            }
            // Only RGBW reads the white-channel fields; for "rgb" they stay unset even if they
            // still hold text from an earlier selection.
            if (attributes.equals("rgbww")) {
                if (!TextUtils.isEmpty(edt_switch_w.getText())) {
                    knxDevice.switch_w = edt_switch_w.getText().toString();
                }
                if (!TextUtils.isEmpty(edt_switchstatus_w.getText())) {
                    knxDevice.switchstatus_w = edt_switchstatus_w.getText().toString();
                }
                if (!TextUtils.isEmpty(edt_brightness_w.getText())) {
                    knxDevice.brightness_w = edt_brightness_w.getText().toString();
                }
                if (!TextUtils.isEmpty(edt_brightnessstatus_w.getText())) {
                    knxDevice.brightnessstatus_w = edt_brightnessstatus_w.getText().toString();
                }
            }

        }
        // The result uses the same "device" key that initData reads, so one key carries the device
        // both in and out.
        Intent intent = new Intent();
        intent.putExtra("device", knxDevice);
        // The caller tells an add from an update by the result code rather than by the device
        // contents; finish closes the screen right after, so save runs once per visit.
        setResult(edt_flag, intent);
        finish();
    }
}
