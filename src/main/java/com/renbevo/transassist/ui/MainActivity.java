/*
 * Collects a device name and IP and opens one of two configuration screens for it; both buttons go
 * through openConfig, which refuses an empty IP and otherwise passes a new Device carrying the
 * trimmed IP and the name as typed.
 */
package com.renbevo.transassist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.renbevo.transassist.R;
import com.renbevo.transassist.bean.Device;

/**
 * Names the device to configure by its name and IP, and opens its KNX or M100 screen with that
 * Device as the "device" extra.
 */
public class MainActivity extends AppCompatActivity {

    private EditText edt_name;
    private EditText edt_ip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        edt_name = findViewById(R.id.edt_name);
        edt_ip = findViewById(R.id.edt_ip);
    }

    public void openKnx(View view) {
        openConfig(KnxConfigAcitity.class);
    }

    public void openM100(View view) {
        openConfig(M100ConfigureActivity.class);
    }

    private void openConfig(Class<?> screen) {
        // Only the IP is trimmed and checked; the name may be empty and keeps any spaces typed.
        String ip = edt_ip.getText().toString().trim();
        if (TextUtils.isEmpty(ip)) {
            // The snackbar is anchored on the IP field and the screen stays open so the value can
            // be corrected.
            Snackbar.make(edt_ip, "IP不能为空", Snackbar.LENGTH_LONG).show();
            return;
        }
        Device device = new Device();
        device.name = edt_name.getText().toString();
        device.ip = ip;
        Intent intent = new Intent(this, screen);
        intent.putExtra("device", device);
        startActivity(intent);
    }
}
