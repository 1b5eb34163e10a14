/*
 * Form screen for adding or editing an air-conditioner device. BaseActivity first runs initView,
 * which binds the fields and fills the locked id with a fresh short uuid. It then runs initData,
 * which chooses add or update from the presence of a device extra and, when updating, copies that
 * device's values into the form. save builds a new KNXDevice from the form and finishes with it as
 * the result, using the stored add/update code.
 */
package com.renbevo.transassist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renbevo.transassist.R;
import com.renbevo.transassist.bean.KNXDevice;
import com.renbevo.transassist.utils.UuidUtil;

public class AirConditionActivity extends BaseActivity {

    /**
     * Starts as TYPE_AIR and is replaced by the edited device's own value; every saved device
     * carries it.
     */
    private String attributes; //空调

    private EditText edt_id;
    private EditText edt_name;
    private EditText edt_onoff;
    private EditText edt_mode;
    private EditText edt_temp;
    private EditText edt_wind;
    private EditText edt_s_onoff;
    private EditText edt_s_mode;
    private EditText edt_s_wind;
    private EditText edt_s_temp;
    private EditText edt_s_sensor;
    private EditText edt_s_pm25;
    private EditText edt_s_humidity;
    private EditText edt_s_aqi;

    /**
     * Set in initData to RESULT_ADD (201) or RESULT_UPDATE (202) and returned as the result code
     * from save.
     */
    private int edt_flag;  //区分操作，201表示添加，202表示修改

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates; the parent sets the layout and calls initView before initData.
        super.onCreate(savedInstanceState);
    }

    @Override
    int contentViewId() {
        return R.layout.activity_aircondition;
    }

    @Override
    void initView() {
        edt_id = findViewById(R.id.edt_id);
        edt_name = findViewById(R.id.edt_name);
        edt_onoff = findViewById(R.id.edt_onoff);
        edt_temp = findViewById(R.id.edt_temp);
        edt_mode = findViewById(R.id.edt_mode);
        edt_wind = findViewById(R.id.edt_wind);
        edt_s_onoff = findViewById(R.id.edt_s_onoff);
        edt_s_mode = findViewById(R.id.edt_s_mode);
        edt_s_wind = findViewById(R.id.edt_s_wind);
        edt_s_temp = findViewById(R.id.edt_s_temp);
        edt_s_sensor = findViewById(R.id.edt_s_sensor);
        edt_s_pm25 = findViewById(R.id.edt_s_pm25);
        edt_s_humidity = findViewById(R.id.edt_s_humidity);
        edt_s_aqi = findViewById(R.id.edt_s_aqi);
        // Ids are generated, not typed; on the update path initData overwrites this with the
        // existing id.
        edt_id.setText(UuidUtil.generateShortUuid());
        edt_id.setEnabled(false);
    }

    @Override
    void initData() {
        attributes = KNXDevice.TYPE_AIR;
        // Presence of the extra, not its contents, selects update mode.
        if(getIntent().getSerializableExtra("device")!=null){
            edt_flag= RESULT_UPDATE;
            KNXDevice device = (KNXDevice) getIntent().getSerializableExtra("device");
            // Keeps whatever kind the edited device had instead of forcing TYPE_AIR.
            attributes = device.attributes;
            edt_id.setEnabled(false);
            edt_id.setText(device.id);
            edt_name.setText(device.name);
            edt_onoff.setText(device.onoff);
            edt_temp.setText(device.temp);
            edt_mode.setText(device.mode);
            edt_wind.setText(device.wind);
            edt_s_onoff.setText(device.s_onoff);
            edt_s_mode.setText(device.s_mode);
            edt_s_wind.setText(device.s_wind);
            edt_s_temp.setText(device.s_temp);
            edt_s_sensor.setText(device.s_sensor);
            edt_s_pm25.setText(device.s_pm25);
            edt_s_humidity.setText(device.s_humidity);
            edt_s_aqi.setText(device.s_aqi);
        } else {
            edt_flag= RESULT_ADD;
        }

    }

    public void save(View view) {
        // A fresh object, so only fields present on this form reach the result; other values on
        // the edited device are not copied over.
        KNXDevice knxDevice = new KNXDevice();
        knxDevice.type="device";
        knxDevice.attributes = attributes;
        // Each field is copied only when non-empty, leaving blanks as null, e.g. an empty humidity
        // box leaves s_humidity null rather than "".
        if(!TextUtils.isEmpty(edt_id.getText()))
            knxDevice.id = edt_id.getText().toString();
        if(!TextUtils.isEmpty(edt_name.getText()))
            knxDevice.name = edt_name.getText().toString();
        if(!TextUtils.isEmpty(edt_onoff.getText()))
            knxDevice.onoff = edt_onoff.getText().toString();
        if(!TextUtils.isEmpty(edt_temp.getText()))
            knxDevice.temp = edt_temp.getText().toString();
        if(!TextUtils.isEmpty(edt_mode.getText()))
            knxDevice.mode = edt_mode.getText().toString();
        if(!TextUtils.isEmpty(edt_wind.getText()))
            knxDevice.wind = edt_wind.getText().toString();
        if(!TextUtils.isEmpty(edt_s_onoff.getText()))
            knxDevice.s_onoff = edt_s_onoff.getText().toString();
        if(!TextUtils.isEmpty(edt_s_mode.getText()))
            knxDevice.s_mode = edt_s_mode.getText().toString();
        if(!TextUtils.isEmpty(edt_s_wind.getText()))
            knxDevice.s_wind = edt_s_wind.getText().toString();
        if(!TextUtils.isEmpty(edt_s_temp.getText()))
            knxDevice.s_temp = edt_s_temp.getText().toString();
        if(!TextUtils.isEmpty(edt_s_sensor.getText()))
            knxDevice.s_sensor = edt_s_sensor.getText().toString();
        if(!TextUtils.isEmpty(edt_s_pm25.getText()))
            knxDevice.s_pm25 = edt_s_pm25.getText().toString();
        if(!TextUtils.isEmpty(edt_s_humidity.getText()))
            knxDevice.s_humidity = edt_s_humidity.getText().toString();
        if(!TextUtils.isEmpty(edt_s_aqi.getText()))
            knxDevice.s_aqi = edt_s_aqi.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("device", knxDevice);
        // The caller tells the outcome apart by result code, e.g. 201 after the screen was opened
        // without a device.
        setResult(edt_flag, intent);
        finish();
    }
}
