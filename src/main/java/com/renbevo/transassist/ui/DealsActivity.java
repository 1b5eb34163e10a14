/*
 * Start-up screen that collects the dealer's name, address, tel and phone numbers. On creation it
 * reads the IsFirstStart preference; when that is true it opens MainActivity and closes itself.
 * Otherwise the user fills the form, and saveDealers stores the four values, sets the flag and
 * moves on. The flag therefore means the form has already been completed.
 */
package com.renbevo.transassist.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.renbevo.transassist.R;
import com.renbevo.transassist.utils.PreferencesUtil;

public class DealsActivity extends AppCompatActivity {

    private boolean isNoFirstStart;
    private Context mContext;
    private EditText edt_dealer;
    private EditText edt_address;
    private EditText edt_tel;
    private EditText edt_phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealers);
        mContext = this;
        // Despite the name, a stored true marks that the dealer details were already saved.
        isNoFirstStart = PreferencesUtil.getBoolean(this, "IsFirstStart");
        if (isNoFirstStart) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            // finish only schedules closing, so the title and view setup below still run.
            finish();
        }

        setTitle("代理商信息");

        initView();

    }

    private void initView(){
        edt_dealer = findViewById(R.id.edt_dealer);
        edt_address = findViewById(R.id.edt_address);
        edt_tel = findViewById(R.id.edt_tel);
        edt_phone = findViewById(R.id.edt_phone);
    }

    public void saveDealers(View view){
        String dealer_name = edt_dealer.getText().toString();
        String dealer_address = edt_address.getText().toString();
        String dealer_tel = edt_tel.getText().toString();
        String dealer_phone = edt_phone.getText().toString();
        // Checks run in field order and stop at the first empty value; every snackbar is anchored
        // on the dealer field.
        if (TextUtils.isEmpty(dealer_name)) {
            Snackbar.make(edt_dealer, "代理商不能为空", Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(dealer_address)) {
            Snackbar.make(edt_dealer, "地址不能为空", Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(dealer_tel)) {
            Snackbar.make(edt_dealer, "电话不能为空", Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(dealer_phone)) {
            Snackbar.make(edt_dealer, "手机不能为空", Snackbar.LENGTH_LONG).show();
            return;
        }

        // The values are written before the flag, so the flag is set only after all four strings
        // have been written.
        PreferencesUtil.putString(mContext, "dealer_name", dealer_name);
        PreferencesUtil.putString(mContext, "dealer_address", dealer_address);
        PreferencesUtil.putString(mContext, "dealer_tel", dealer_tel);
        PreferencesUtil.putString(mContext, "dealer_phone", dealer_phone);
        PreferencesUtil.putBoolean(this, "IsFirstStart", true);
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
