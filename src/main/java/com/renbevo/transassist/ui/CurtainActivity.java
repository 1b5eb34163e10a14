/*
 * Form screen for adding or editing a curtain-type device, with the kind chosen in a spinner.
 * BaseActivity runs initView, which builds the spinner entries and a fresh id, then initData,
 * which loads an incoming device extra if present. The spinner listener keeps attributes in step
 * with the chosen kind. save packs the form into a new KNXDevice returned to the caller with
 * RESULT_ADD or RESULT_UPDATE.
 */
package com.renbevo.transassist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.renbevo.transassist.R;
import com.renbevo.transassist.adpter.SpinnerAdapter;
import com.renbevo.transassist.bean.KNXDevice;
import com.renbevo.transassist.bean.SpType;
import com.renbevo.transassist.utils.UuidUtil;

import java.util.ArrayList;
import java.util.List;

public class CurtainActivity extends BaseActivity {
    private String attributes; //curtain/roller
    private Spinner sp_curtain;
    private EditText edt_id;
    private EditText edt_name;
    private EditText edt_address;
    private EditText edt_status;

    private List<SpType> spTypes;
    private SpinnerAdapter spinnerAdapter;
    /**
     * Parallel arrays: index i of typeName is the label shown and index i of typeValue is the
     * stored attributes value, so both must keep the same length and order.
     */
    private String[] typeName={"横向","卷帘"};
    private String[] typeValue={"curtain","roller"};

    private int edt_flag;  //区分操作，201表示添加，202表示修改

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    int contentViewId() {
        return R.layout.activity_curtain;
    }

    @Override
    void initView() {
        sp_curtain = findViewById(R.id.sp_curtain);
        edt_id = findViewById(R.id.edt_id);
        edt_name = findViewById(R.id.edt_name);
        edt_address = findViewById(R.id.edt_address);
        edt_status = findViewById(R.id.edt_status);
        spTypes=new ArrayList<>();
        for(int i=0;i<typeName.length;i++){
            SpType spType=new SpType();
            spType.name=typeName[i];
            spType.value=typeValue[i];
            spTypes.add(spType);
        }
        spinnerAdapter = new SpinnerAdapter(mContext, spTypes);
        sp_curtain.setAdapter(spinnerAdapter);
        sp_curtain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into spTypes, e.g. choosing position 1 sets
                // attributes to "roller".
                attributes = spTypes.get(position).value;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The new id is shown but locked; editing an existing device replaces it with that
        // device's id.
        edt_id.setText(UuidUtil.generateShortUuid());
        edt_id.setEnabled(false);
    }

    @Override
    void initData() {
        // A device extra means editing; otherwise the form starts as an addition.
        if(getIntent().getSerializableExtra("device")!=null){
            edt_flag= RESULT_UPDATE;
            KNXDevice device = (KNXDevice) getIntent().getSerializableExtra("device");
            attributes = device.attributes;
            edt_id.setEnabled(false);
            edt_id.setText(device.id);
            edt_name.setText(device.name);
            // Reverse of the spinner mapping: curtain selects position 0 and roller position 1;
            // any other value leaves the selection unchanged.
            switch (attributes){
                case KNXDevice.TYPE_CURTAIN:
                    sp_curtain.setSelection(0);
                    break;
                case KNXDevice.TYPE_ROLLER:
                    sp_curtain.setSelection(1);
                    break;
            }
            edt_address.setText(device.address);
            edt_status.setText(device.status);
        } else {
            edt_flag= RESULT_ADD;
        }
    }

    public void save(View view) {
        KNXDevice knxDevice = new KNXDevice();
        knxDevice.type="device";
        knxDevice.attributes = attributes;
        if(!TextUtils.isEmpty(edt_id.getText()))
            knxDevice.id = edt_id.getText().toString();
        if(!TextUtils.isEmpty(edt_name.getText()))
            knxDevice.name = edt_name.getText().toString();
        // Address and status are copied only for the two curtain kinds, and blank fields stay null
        // rather than empty strings.
        if(attributes.equals(KNXDevice.TYPE_CURTAIN) || attributes.equals(KNXDevice.TYPE_ROLLER)) {
            if(!TextUtils.isEmpty(edt_address.getText()))
                knxDevice.address = edt_address.getText().toString();
            if(!TextUtils.isEmpty(edt_status.getText()))
                knxDevice.status = edt_status.getText().toString();
        }
        Intent intent = new Intent();
        intent.putExtra("device", knxDevice);
        // The result code tells the caller which operation happened, e.g. 202 when the screen was
        // opened with a device.
        setResult(edt_flag, intent);
        finish();
    }
}
