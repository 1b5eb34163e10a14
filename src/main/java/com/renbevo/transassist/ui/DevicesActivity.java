/*
 * Edits the device list of one room. initData copies the passed devices into its own list and
 * shows their names; a click opens the editor matching the device's attributes, and the add
 * buttons open an editor with no device. onActivityResult stamps each returned device with the
 * room's id and either appends it or replaces the entry with the same id, and save hands the whole
 * list back.
 */
package com.renbevo.transassist.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevo.transassist.R;
import com.renbevo.transassist.adpter.CommonAdapter;
import com.renbevo.transassist.adpter.MultiItemTypeAdapter;
import com.renbevo.transassist.adpter.base.ViewHolder;
import com.renbevo.transassist.bean.KNXDevice;
import com.renbevo.transassist.bean.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of one room ("room" extra, its devices under "devices"). Devices are added and
 * edited in the editor screens; save returns them all with result code 201 under "devices".
 */
public class DevicesActivity extends BaseActivity {

    private Room mRoom;
    private ArrayList<KNXDevice> devices;
    private RecyclerView rv_devices;
    private CommonAdapter<KNXDevice> commonAdapter;

    @Override
    int contentViewId() {
        return R.layout.activity_devices;
    }

    @Override
    void initView() {
        rv_devices = findViewById(R.id.rv_devices);
        rv_devices.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    @SuppressWarnings("unchecked")
    void initData() {
        // The room extra is required: its name becomes the title and its id is given to every
        // device that comes back from an editor.
        mRoom = (Room) getIntent().getSerializableExtra("room");
        setTitle(mRoom.name);
        devices = new ArrayList<>();
        // The devices extra may be missing, which starts the room with an empty list.
        List<KNXDevice> roomDevices = (List<KNXDevice>) getIntent().getSerializableExtra("devices");
        if (roomDevices != null) {
            devices.addAll(roomDevices);
        }
        commonAdapter = new CommonAdapter<KNXDevice>(mContext, R.layout.item_listdialog, devices) {
            @Override
            protected void convert(ViewHolder holder, KNXDevice device, int position) {
                holder.setText(R.id.tv_text, device.name);
            }
        };
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position is the adapter position at click time, which is also the index in
                // devices because the adapter shows that same list.
                KNXDevice device = devices.get(position);
                Intent intent = new Intent(mContext, editorOf(device.attributes));
                intent.putExtra("device", device);
                startActivityForResult(intent, REQUEST_UPDATE);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        rv_devices.setAdapter(commonAdapter);
    }

    /**
     * Air devices go to AirConditionActivity, both curtain and roller kinds to CurtainActivity,
     * and any other attributes value falls to LightActivity.
     */
    private Class<?> editorOf(String attributes) {
        switch (attributes) {
            case KNXDevice.TYPE_AIR:
                return AirConditionActivity.class;
            case KNXDevice.TYPE_CURTAIN:
            case KNXDevice.TYPE_ROLLER:
                return CurtainActivity.class;
            default:
                return LightActivity.class;
        }
    }

    public void addLight(View view) {
        startActivityForResult(new Intent(mContext, LightActivity.class), REQUEST_ADD);
    }

    public void addAirCondition(View view) {
        startActivityForResult(new Intent(mContext, AirConditionActivity.class), REQUEST_ADD);
    }

    public void addCurtain(View view) {
        startActivityForResult(new Intent(mContext, CurtainActivity.class), REQUEST_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than add or update, including a cancelled editor that returns no data,
        // leave the list untouched.
        if (data == null || (resultCode != RESULT_ADD && resultCode != RESULT_UPDATE)) {
            return;
        }
        // The editors return the device without its room.
        KNXDevice device = (KNXDevice) data.getSerializableExtra("device");
        device.room = mRoom.id;
        if (resultCode == RESULT_ADD) {
            devices.add(device);
        } else {
            // Replaces every entry with the returned device's id; if none matches, the update is
            // dropped rather than added.
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).id.equals(device.id)) {
                    devices.set(i, device);
                }
            }
        }
        // notifyDataSetChanged redraws all rows, which covers both the appended and the replaced
        // case.
        commonAdapter.notifyDataSetChanged();
    }

    public void save(View view) {
        Intent intent = new Intent();
        intent.putExtra("devices", devices);
        // KnxConfigAcitity takes result code 201 as a room's device list.
        setResult(RESULT_ADD, intent);
        finish();
    }
}
