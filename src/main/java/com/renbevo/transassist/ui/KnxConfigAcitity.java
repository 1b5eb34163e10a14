/*
 * Edits a device's KNX configuration as an INI file. Rooms, scenes and devices are held in three
 * lists, and the rooms and scenes are shown in two RecyclerViews. All of it is exchanged with the
 * device over FTP. On creation the activity sends an FTP JSON command over the socket, waits,
 * downloads knxdeviceConfig.ini and parses it in GetInfoTask, whose onPostExecute replaces the
 * lists. Rooms and scenes are added or edited in popup views, and a room's devices are edited in
 * DevicesActivity, whose result is merged back into deviceList. saveUpload writes all lists into a
 * fresh local INI and uploads it after the same socket command, while a menu action can instead
 * download the file as a backup named after the device, which the load menu can parse later.
 */
package com.renbevo.transassist.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.renbevo.transassist.Global;
import com.renbevo.transassist.R;
import com.renbevo.transassist.adpter.CommonAdapter;
import com.renbevo.transassist.adpter.MultiItemTypeAdapter;
import com.renbevo.transassist.adpter.base.ViewHolder;
import com.renbevo.transassist.bean.Device;
import com.renbevo.transassist.bean.KNXDevice;
import com.renbevo.transassist.bean.Room;
import com.renbevo.transassist.bean.Scene;
import com.renbevo.transassist.interfaces.IOnRoomSavedListener;
import com.renbevo.transassist.interfaces.IOnSceneSavedListener;
import com.renbevo.transassist.ui.dialog.SimpleListDialog;
import com.renbevo.transassist.ui.popupview.RoomView;
import com.renbevo.transassist.ui.popupview.SceneView;
import com.renbevo.transassist.utils.CommonUtils;
import com.renbevo.transassist.utils.FtpUtil;
import com.renbevo.transassist.utils.IniEditor;
import com.renbevo.transassist.utils.SocketUtils;
import com.renbevo.transassist.utils.Uri2PathUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.kknickkk.spider.Globals;

/**
 * Implements both saved listeners so the add-room and add-scene menu actions can pass this
 * activity to the popup views. Edits of existing entries use separate anonymous listeners that
 * replace an entry by id instead of appending it.
 */
public class KnxConfigAcitity extends BaseActivity implements IOnRoomSavedListener, IOnSceneSavedListener {

    /**
     * Request code for the document picker; onActivityResult parses the picked file only when this
     * code comes back with RESULT_OK.
     */
    private static final int READ_REQUEST_CODE_UPLOAD = 66;
    /**
     * roomList and sceneList back the two adapters and are only changed in place after initData,
     * because the adapters hold these same list objects; assigning new lists would leave the views
     * showing the old ones.
     */
    private List<Room> roomList;
    private List<Scene> sceneList;
    private CommonAdapter<Room> commonAdapter;
    private CommonAdapter<Scene> commonAdapterScene;
    private RecyclerView mBottomRecyView, mSceneRecyView;
    private ConstraintLayout cl_main;
    private IniEditor mIniEditor;
    /**
     * All devices of every room in one list with no adapter of its own; getRoomDevices filters out
     * one room's share and onActivityResult writes that share back.
     */
    private Vector<KNXDevice> deviceList;
    private Device mDevice;
    /**
     * With 0 a successful download is parsed into the lists; with 1 it is renamed into a backup
     * named after the device. It is set to 0 only in onCreate and to 1 by the FTP backup menu
     * action, so after that action every later download in this activity is also kept as a backup.
     */
    private int flagBackUp = 0;
    /**
     * Local INI that saveUpload rewrites before each upload; only its path is fixed by initFile.
     */
    private File configFile;

    /**
     * Request code for DevicesActivity, although onActivityResult recognises that result by its
     * RESULT_ADD result code and not by this value.
     */
    public static final int ADDDEVICE = 1088;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device must arrive as a Serializable extra under "device"; its ip is read right away
        // and its ip and name are used later for FTP and backup naming, so a missing extra fails
        // here.
        mDevice = (Device) getIntent().getSerializableExtra("device");
        initFile();
        // Shared with reboot and connectFtp, which open the socket to this address when it is not
        // yet connected.
        Global.curDeviceIp = mDevice.ip;
        flagBackUp = 0;
        // Starts the first download: the FTP command after a one-second sleep, then the download
        // one more second later, about two seconds in all before the transfer begins.
        connectFtp(true);
    }

    @Override
    protected void initView() {

        // initData sets adapters on the views looked up here, so this must have run before
        // initData.
        cl_main = findViewById(R.id.cl_main);
        mBottomRecyView = findViewById(R.id.rv_list);
        mSceneRecyView = findViewById(R.id.rv_list_scene);
        mBottomRecyView.setLayoutManager(new LinearLayoutManager(mContext));
        mSceneRecyView.setLayoutManager(new LinearLayoutManager(mContext));

    }

    @Override
    protected void initData() {
        // The lists are created before the adapters, which are handed these exact list objects.
        roomList = new ArrayList<>();
        sceneList = new ArrayList<>();
        deviceList = new Vector<>();

        // Both adapters use the same one-text-row item layout and show only the name.
        commonAdapter = new CommonAdapter<Room>(mContext, R.layout.item_listdialog, roomList) {
            @Override
            protected void convert(ViewHolder holder, Room s, int position) {
                holder.setText(R.id.tv_text, s.name);
            }
        };

        mBottomRecyView.setAdapter(commonAdapter);

        commonAdapterScene = new CommonAdapter<Scene>(mContext, R.layout.item_listdialog, sceneList) {
            @Override
            protected void convert(ViewHolder holder, Scene s, int position) {
                holder.setText(R.id.tv_text, s.name);
            }
        };

        mSceneRecyView.setAdapter(commonAdapterScene);


        // A tap opens DevicesActivity for this room with only that room's devices; when deviceList
        // is empty the devices extra is left out entirely.
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent();
                intent.putExtra("room", roomList.get(position));
                if(deviceList!=null && deviceList.size()>0){
                    // getRoomDevices returns an ArrayList, which is what makes the Serializable
                    // cast hold.
                    intent.putExtra("devices", (Serializable) getRoomDevices(roomList.get(position).id,deviceList));
                }
                intent.setClass(mContext, DevicesActivity.class);
                startActivityForResult(intent, ADDDEVICE);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Editing uses its own listener instead of this activity's onRoomSaved, which
                // would append the edited room as a second entry.
                RoomView roomView = new RoomView(mContext, new IOnRoomSavedListener() {
                    @Override
                    public void onRoomSaved(Room room) {
                        // Finds the entry with the same id, drops it and appends the edited copy,
                        // and the sort below puts it back in order. If no id matches, the list is
                        // unchanged and only re-sorted.
                        for(int i=0;i<roomList.size();i++){
                            if(room.id.equals(roomList.get(i).id)){
                                roomList.remove(i);
                                roomList.add(room);
                                break;
                            }
                        }

                        Collections.sort(roomList);
                        commonAdapter.notifyDataSetChanged();
                    }
                });
                roomView.setRoom(roomList.get(position));
                roomView.showAtLocation(cl_main, Gravity.BOTTOM, 0, 0);
                return false;
            }
        });

        // Scenes have no tap action; only a long click opens the editor.
        commonAdapterScene.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                SceneView sceneView = new SceneView(mContext, new IOnSceneSavedListener() {
                    @Override
                    public void onSceneSaved(Scene scene) {

                        // Same replace-by-id and then sort as for rooms.
                        for(int i=0;i<sceneList.size();i++){
                            if(scene.id.equals(sceneList.get(i).id)){
                                sceneList.remove(i);
                                sceneList.add(scene);
                                break;
                            }
                        }

                        Collections.sort(sceneList);
                        commonAdapterScene.notifyDataSetChanged();
                    }
                });


                sceneView.setScene(sceneList.get(position));
                sceneView.showAtLocation(cl_main, Gravity.BOTTOM, 0, 0);

                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_knxconfig, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_addroom) {

            // Passing this makes a new room arrive in onRoomSaved, which appends it without
            // sorting.
            RoomView roomView = new RoomView(mContext, this);
            roomView.showAtLocation(cl_main, Gravity.BOTTOM, 0, 0);
            return true;
        }

        if (id == R.id.action_addscene) {
            SceneView sceneView = new SceneView(mContext, this);
            sceneView.showAtLocation(cl_main, Gravity.BOTTOM, 0, 0);
            return true;
        }

        // Lists every file name in the download folder, which holds both downloaded configs and
        // the backups renamed by downloadFile, and parses the chosen one.
        if (id == R.id.action_load) {
            String path = getPath();
            File file = new File(path);
            if (file.exists()) {
                final String[] list = file.list();
                SimpleListDialog simpleListDialog = new SimpleListDialog(list);
                simpleListDialog.show(getSupportFragmentManager(), "file");
                simpleListDialog.setListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        String getfilepath = list[position];
                        // On success the parse replaces the current rooms, scenes and devices, so
                        // edits not yet uploaded are dropped.
                        new GetInfoTask().execute(getPath() + "/" + getfilepath);
                        simpleListDialog.dismiss();
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
            } else {
                // getPath above creates the folder, so this branch shows only when that creation
                // failed.
                Snackbar.make(mBottomRecyView, "没有找到备份", Snackbar.LENGTH_LONG).show();
            }
            return true;
        }

        if (id == R.id.action_loadftp) {
            // Marks this and all later downloads as backups, then starts the same download path as
            // onCreate.
            flagBackUp = 1;
            connectFtp(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRoomSaved(Room room) {
        roomList.add(room);
        commonAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSceneSaved(Scene scene) {
        sceneList.add(scene);
        commonAdapterScene.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Checked apart from requestCode. The returned list is taken as the full device set of one
        // room, whose id is read from the first returned device.
        if (resultCode == RESULT_ADD) {
            List<KNXDevice> devices = (List<KNXDevice> ) resultData.getSerializableExtra("devices");

            // A null or empty list changes nothing, so the room's old devices stay.
            if(devices!=null && devices.size()>0){
                String roomid = devices.get(0).room;

                // Replace all devices of the returned room with the edited ones
                for(int i=0;i<deviceList.size();i++){
                    // i-- re-checks the index the removal shifted the next element into; without
                    // it, two adjacent devices of the same room would leave the second one behind.
                    if(roomid.equals(deviceList.get(i).room)){
                        deviceList.remove(i);
                        i--;
                    }
                }

                // Example: deviceList [a(r1), b(r2), c(r1)] and returned [a2, d] for r1. The loop
                // removes a at 0, steps back so b is checked next, then removes c, leaving [b],
                // and addAll gives [b, a2, d].
                deviceList.addAll(devices);
            }

        }

        // The picked document's name goes into Globals.fileUpName, and its file-system path,
        // resolved by Uri2PathUtil, is parsed like a downloaded config.
        if (requestCode == READ_REQUEST_CODE_UPLOAD && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                Globals.fileUpName = getFileName(uri);
                final String path = Uri2PathUtil.getRealPathFromUri(mContext, uri);
                Log.d("UPLOAD", "got: " + path);
                Log.d("UPLOAD", "filename: " + Globals.fileUpName);
                new GetInfoTask().execute(path);
            }
        }
    }

    /**
     * Takes the decoded last path segment and keeps what follows its last slash, so a segment
     * "primary:Download/home.ini" gives "home.ini". Returns null when the URI has no path segment.
     */
    public String getFileName(Uri uri) {
        String result = uri.getLastPathSegment();
        if (result != null) {
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }

        return result;

    }

    /**
     * Returns a new list of the devices whose room equals roomid, in deviceList order, and leaves
     * the source list unchanged.
     */
    private List<KNXDevice> getRoomDevices(String roomid, List<KNXDevice> deviceList) {
        List<KNXDevice> devices = new ArrayList<>();
        for (KNXDevice device:deviceList) {
            if(roomid.equals(device.room)) devices.add(device);
        }
        return devices;
    }

    private void initFile(){
        File file = mContext.getExternalFilesDir("knxdeviceConfig/");
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only the path is fixed here; saveUpload deletes and recreates the file itself.
        configFile = new File(mContext.getExternalFilesDir("knxdeviceConfig/").getAbsolutePath()+File.separator+"knxdeviceConfig.ini");
    }

    /**
     * Rebuilds the whole INI from the current lists rather than patching it. The old file is
     * deleted and recreated empty so the load below starts with no sections, and the result is
     * uploaded at the end.
     */
    public void saveUpload(View view) {
        try {
            if(configFile.exists()) configFile.delete();
            configFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A fresh editor each time, so sections from an earlier save cannot carry into this one.
        mIniEditor = new IniEditor();
        try {
            mIniEditor.load(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }



        // Two fixed sections are written before any room, scene or device, with constant values
        // that do not depend on the lists.
        mIniEditor.addSection("900");
        mIniEditor.set("900", "name", "空调风速配置");
        mIniEditor.set("900", "type", "wind");
        mIniEditor.set("900", "wind", "1,3,5");

        mIniEditor.addSection("901");
        mIniEditor.set("901", "name", "空调模式配置");
        mIniEditor.set("901", "type", "mode");
        mIniEditor.set("901", "wind", "1,2,0,7");


        //保存房间

        if (roomList != null && roomList.size() > 0) {
            // Each entry becomes a section named by its id with a type key. GetInfoTask reads type
            // back to choose the list, so the type strings here and in GetInfoTask must match.
            for (Room room : roomList) {
                mIniEditor.addSection(room.id);
                mIniEditor.set(room.id, "name", room.name);
                mIniEditor.set(room.id, "type", "room");
            }
        }

        //保存场景
        if (sceneList != null && sceneList.size() > 0) {
            for (Scene scene : sceneList) {
                mIniEditor.addSection(scene.id);
                mIniEditor.set(scene.id, "name", scene.name);
                mIniEditor.set(scene.id, "type", "scene");
                mIniEditor.set(scene.id, "key", scene.key);
                mIniEditor.set(scene.id, "address", scene.address);
                mIniEditor.set(scene.id, "picpath", scene.picpath);
            }
        }



        // Every device gets name, type, attributes and room, and the further keys depend on
        // attributes. roller and curtain share one case, and an attributes value with no case gets
        // only the common keys.
        if (deviceList != null && deviceList.size() > 0) {
            for (KNXDevice device : deviceList) {
                String attr = device.attributes;
                mIniEditor.addSection(device.id);
                mIniEditor.set(device.id, "name", device.name);
                mIniEditor.set(device.id, "type", "device");
                mIniEditor.set(device.id, "attributes", attr);
                mIniEditor.set(device.id, "room", device.room);

                // GetInfoTask reads address, status, switchstatus and brightnessstatus for every
                // device and the rest per attributes value, which covers each key written in these
                // cases.
                switch (attr) {
                    case "airconditioner":
                        mIniEditor.set(device.id, "onoff", device.onoff);
                        mIniEditor.set(device.id, "temp", device.temp);
                        mIniEditor.set(device.id, "mode", device.mode);
                        mIniEditor.set(device.id, "wind", device.wind);
                        mIniEditor.set(device.id, "s_onoff", device.s_onoff);
                        mIniEditor.set(device.id, "s_wind", device.s_wind);
                        mIniEditor.set(device.id, "s_mode", device.s_mode);
                        mIniEditor.set(device.id, "s_temp", device.s_temp);
                        mIniEditor.set(device.id, "s_sensor", device.s_sensor);
                        mIniEditor.set(device.id, "s_pm25", device.s_pm25);
                        mIniEditor.set(device.id, "s_humidity", device.s_humidity);
                        mIniEditor.set(device.id, "s_aqi", device.s_aqi);
                        break;
                    case "colourtemp":
                        mIniEditor.set(device.id, "switchstatus", device.switchstatus);
                        mIniEditor.set(device.id, "brightnessaddress", device.brightnessaddress);
                        mIniEditor.set(device.id, "brightnessstatus", device.brightnessstatus);
                        mIniEditor.set(device.id, "colourtempaddr", device.colourtempaddr);
                        mIniEditor.set(device.id, "colourtempstatus", device.colourtempstatus);
                        mIniEditor.set(device.id, "colourtemprange", device.colourtemprange);
                        break;
                    case "roller":
                    case "curtain":
                        mIniEditor.set(device.id, "address", device.address);
                        mIniEditor.set(device.id, "status", device.status);
                        break;
                    case "rgb":
                        mIniEditor.set(device.id, "switch_r", device.switch_r);
                        mIniEditor.set(device.id, "switch_g", device.switch_g);
                        mIniEditor.set(device.id, "switch_b", device.switch_b);
                        mIniEditor.set(device.id, "switchstatus_r", device.switchstatus_r);
                        mIniEditor.set(device.id, "switchstatus_g", device.switchstatus_g);
                        mIniEditor.set(device.id, "switchstatus_b", device.switchstatus_b);
                        mIniEditor.set(device.id, "brightness_r", device.brightness_r);
                        mIniEditor.set(device.id, "brightness_g", device.brightness_g);
                        mIniEditor.set(device.id, "brightness_b", device.brightness_b);
                        mIniEditor.set(device.id, "brightnessstatus_r", device.brightnessstatus_r);
                        mIniEditor.set(device.id, "brightnessstatus_g", device.brightnessstatus_g);
                        mIniEditor.set(device.id, "brightnessstatus_b", device.brightnessstatus_b);
                        break;
                    case "rgbww":
                        mIniEditor.set(device.id, "switch_r", device.switch_r);
                        mIniEditor.set(device.id, "switch_g", device.switch_g);
                        mIniEditor.set(device.id, "switch_b", device.switch_b);
                        mIniEditor.set(device.id, "switch_w", device.switch_w);
                        mIniEditor.set(device.id, "switchstatus_r", device.switchstatus_r);
                        mIniEditor.set(device.id, "switchstatus_g", device.switchstatus_g);
                        mIniEditor.set(device.id, "switchstatus_b", device.switchstatus_b);
                        mIniEditor.set(device.id, "switchstatus_w", device.switchstatus_w);
                        mIniEditor.set(device.id, "brightness_r", device.brightness_r);
                        mIniEditor.set(device.id, "brightness_g", device.brightness_g);
                        mIniEditor.set(device.id, "brightness_b", device.brightness_b);
                        mIniEditor.set(device.id, "brightness_w", device.brightness_w);
                        mIniEditor.set(device.id, "brightnessstatus_r", device.brightnessstatus_r);
                        mIniEditor.set(device.id, "brightnessstatus_g", device.brightnessstatus_g);
                        mIniEditor.set(device.id, "brightnessstatus_b", device.brightnessstatus_b);
                        mIniEditor.set(device.id, "brightnessstatus_w", device.brightnessstatus_w);
                        break;
                    case "dimmer":
                        mIniEditor.set(device.id, "address", device.address);
                        mIniEditor.set(device.id, "switchstatus", device.switchstatus);
                        mIniEditor.set(device.id, "brightnessstatus", device.brightnessstatus);
                        break;

                    case "switch":
                        mIniEditor.set(device.id, "address", device.address);
                        mIniEditor.set(device.id, "switchstatus", device.switchstatus);
                        break;
                }
            }
        }
        try {
            // An IOException here is printed and the upload below still starts.
            mIniEditor.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // false selects the upload branch of connectFtp, which sends the FTP command and then runs
        // uploadFile on its worker thread.
        connectFtp(false);

    }

    private void load() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        File file = mContext.getExternalFilesDir("knxdeviceConfig/");

        Uri datauri = Uri.fromFile(file.getParentFile());
        intent.setDataAndType(datauri, "file/*.txt");
        intent.setType("*/*");

        startActivityForResult(intent, READ_REQUEST_CODE_UPLOAD);
    }

    /**
     * Opens the socket if needed, then sends the reboot request from a worker thread after a
     * one-second pause. The toast shows at once, before the request is sent.
     */
    public void reboot(View view) {
        if(!SocketUtils.getInstance().isConnected() && !TextUtils.isEmpty(Global.curDeviceIp)){
            SocketUtils.initEasySocket(Global.curDeviceIp);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action","action.request.reboot");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SocketUtils.sendMessage(jsonObject.toString());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        Toast.makeText(this, "设备重启中", Toast.LENGTH_SHORT).show();
    }

    @Override
    int contentViewId() {
        return R.layout.activity_knxconfig;
    }

    /**
     * Download and upload both begin with the same JSON command, action "action.option.ftp" with
     * flag 1, sent over the socket from a new thread after a one-second pause.
     */
    private void connectFtp(final boolean isdownload){
        if(!SocketUtils.getInstance().isConnected() && !TextUtils.isEmpty(Global.curDeviceIp)){
            SocketUtils.initEasySocket(Global.curDeviceIp);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("action", "action.option.ftp");
                    jsonObject.put("flag", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SocketUtils.sendMessage(jsonObject.toString());
                // For a download, the handler runs downloadFile on the main thread one second
                // later. For an upload, uploadFile runs right here on the worker thread, which is
                // why it prepares a looper.
                if(isdownload) okHandler.sendEmptyMessageDelayed(1,1000L);
                else uploadFile();
            }
        }).start();
    }

    /**
     * Bound to the main looper. Any message, whatever its what value, starts the download and then
     * stops the socket, and stop runs as soon as downloadFile has started its thread, not when the
     * transfer ends.
     */
    Handler okHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            downloadFile();
            SocketUtils.stop();
        }
    };

    /**
     * Sets Globals.currentPath to Configuration/ and passes it as the remote folder. The FTP
     * connect and transfer run on their own thread, so this returns at once.
     */
    private void downloadFile() {
        Globals.currentPath = "Configuration/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!FtpUtil.getInstance().ftpConnect(mDevice.ip, "deviceuser", "<FTP_PASSWORD>", 2221)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "连接设备失败，请确认FTP已打开", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // The file lands in getPath() under its remote name. With flagBackUp 0 it is
                // parsed into the lists; otherwise it is renamed to the device name plus .ini in
                // the same folder, where the load menu lists it.
                if (FtpUtil.getInstance().downloadFile(Globals.currentPath, "knxdeviceConfig.ini", getPath())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "下载成功！", Toast.LENGTH_LONG).show();
                        }
                    });

                    if(flagBackUp==0) new GetInfoTask().execute(getPath() + File.separator+"knxdeviceConfig.ini");
                    else new File(getPath() + File.separator+"knxdeviceConfig.ini").renameTo(new File(getPath() + "/" + File.separator + mDevice.name+".ini"));
                }
            }
        }).start();
    }

    /**
     * Returns the download folder under the app's external files directory, creating it first.
     * Downloads, backups and the load menu all go through this path.
     */
    private String getPath() {
        final File path = mContext.getExternalFilesDir(null);
        // Use the application-specific directory.
        final File dir = new File(path + "/" + Globals.downloadFolder);
        // Make sure the path directory exists.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * AsyncTask instances run only once, so each call site creates a new task for each file; the
     * single execute argument is the file path.
     */
    class GetInfoTask extends AsyncTask<String, String, Void> {

        /**
         * Set only after every section was read, so it stays false for a missing file or an
         * IOException, and onPostExecute then shows the failure message.
         */
        private boolean isReadSuceess = false;
        // Filled off the main thread; onPostExecute puts them into the lists that the screen shows.
        private final List<Room> rooms = new ArrayList<>();
        private final List<Scene> scenes = new ArrayList<>();
        private final List<KNXDevice> devices = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params) {
            // Each parse has its own editor, and saveUpload builds its own, so parse and save do not
            // share state.
            IniEditor iniEditor = new IniEditor();
            File file = new File(params[0]);
            // A missing file returns here with isReadSuceess still false.
            if (!file.exists()) {
                return null;
            }
            try {
                iniEditor.load(file);
                List<String> keys = iniEditor.sectionNames();

                // The lists are replaced only in onPostExecute and only after the whole file was
                // read, so a load IOException leaves the old entries.
                for (String key : keys) {
                    // Collects the section's keys into a map; get gives null for a key the section
                    // lacks, so absent fields stay null on the objects.
                    Map<String, String> mapMode = CommonUtils.getAttachedParams(iniEditor, key);
                    String name = mapMode.get("name");
                    String type = mapMode.get("type");

                    // Sections with no type or an unknown type are skipped. The 900 and 901
                    // sections that saveUpload writes have types wind and mode, so they are
                    // skipped here and rewritten on every save.
                    if(type == null) continue;
                    //房间
                    if (type.equals("room")) {
                        Room room = new Room();
                        room.name = name;
                        // The section name becomes the id, matching how saveUpload names sections.
                        room.id = key;
                        rooms.add(room);

                    }

                    //场景
                    else if (type.equals("scene")) {
                        Scene scene = new Scene();
                        scene.id = key;
                        scene.name = name;
                        scene.address = mapMode.get("address");
                        scene.picpath = mapMode.get("picpath");
                        scene.key = mapMode.get("key");
                        scenes.add(scene);
                    }

                    //设备
                    else if (type.equals("device")) {
                        KNXDevice device = new KNXDevice();
                        device.id = key;
                        device.name = name;
                        device.room = mapMode.get("room");

                        String attribute = mapMode.get("attributes");
                        device.attributes = attribute;
                        // These four are read for every device because several attributes types
                        // share them.
                        device.address = mapMode.get("address");
                        device.status = mapMode.get("status");
                        device.switchstatus = mapMode.get("switchstatus");
                        device.brightnessstatus = mapMode.get("brightnessstatus");

                        if (attribute.equals("airconditioner")) {
                            device.onoff = mapMode.get("onoff");
                            device.temp = mapMode.get("temp");
                            device.mode = mapMode.get("mode");
                            device.wind = mapMode.get("wind");
                            device.s_onoff = mapMode.get("s_onoff");
                            device.s_mode = mapMode.get("s_mode");
                            device.s_wind = mapMode.get("s_wind");
                            device.s_temp = mapMode.get("s_temp");
                            device.s_sensor = mapMode.get("s_sensor");
                            device.s_pm25 = mapMode.get("s_pm25");
                            device.s_humidity = mapMode.get("s_humidity");
                            device.s_aqi = mapMode.get("s_aqi");

                        } else if (attribute.equals("rgbww")) {
                            device.switch_r = mapMode.get("switch_r");
                            device.switch_g = mapMode.get("switch_g");
                            device.switch_b = mapMode.get("switch_b");
                            device.switch_w = mapMode.get("switch_w");
                            device.brightness_r = mapMode.get("brightness_r");
                            device.brightness_g = mapMode.get("brightness_g");
                            device.brightness_b = mapMode.get("brightness_b");
                            device.brightness_w = mapMode.get("brightness_w");
                            device.brightnessstatus_r = mapMode.get("brightnessstatus_r");
                            device.brightnessstatus_g = mapMode.get("brightnessstatus_g");
                            device.brightnessstatus_b = mapMode.get("brightnessstatus_b");
                            device.brightnessstatus_w = mapMode.get("brightnessstatus_w");
                            device.switchstatus_r = mapMode.get("switchstatus_r");
                            device.switchstatus_g = mapMode.get("switchstatus_g");
                            device.switchstatus_b = mapMode.get("switchstatus_b");
                            device.switchstatus_w = mapMode.get("switchstatus_w");

                        } else if (attribute.equals("rgb")) {

                            device.switch_r = mapMode.get("switch_r");
                            device.switch_g = mapMode.get("switch_g");
                            device.switch_b = mapMode.get("switch_b");
                            device.brightness_r = mapMode.get("brightness_r");
                            device.brightness_g = mapMode.get("brightness_g");
                            device.brightness_b = mapMode.get("brightness_b");
                            device.brightnessstatus_r = mapMode.get("brightnessstatus_r");
                            device.brightnessstatus_g = mapMode.get("brightnessstatus_g");
                            device.brightnessstatus_b = mapMode.get("brightnessstatus_b");
                            device.switchstatus_r = mapMode.get("switchstatus_r");
                            device.switchstatus_g = mapMode.get("switchstatus_g");
                            device.switchstatus_b = mapMode.get("switchstatus_b");
                        }
                        else if (attribute.equals("colourtemp")) {
                            device.brightnessaddress = mapMode.get("brightnessaddress");
                            device.colourtempaddr = mapMode.get("colourtempaddr");
                            device.colourtempstatus = mapMode.get("colourtempstatus");
                            device.colourtemprange = mapMode.get("colourtemprange");

                        }
                        // Devices with any attributes value are kept, including values that have
                        // no branch above.
                        devices.add(device);
                    }
                }
                isReadSuceess = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The lists and their adapters change only on success.
            if (isReadSuceess) {
                // Clearing and refilling keeps the list objects the adapters hold.
                roomList.clear();
                roomList.addAll(rooms);
                sceneList.clear();
                sceneList.addAll(scenes);
                deviceList.clear();
                deviceList.addAll(devices);

                // Rooms and scenes are sorted by their own ordering, while devices keep the order
                // of the file.
                Collections.sort(roomList);
                Collections.sort(sceneList);
                commonAdapter.notifyDataSetChanged();
                commonAdapterScene.notifyDataSetChanged();
                Snackbar.make(mBottomRecyView, "读取成功", Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(mBottomRecyView, "读取失败", Snackbar.LENGTH_LONG).show();
            }
        }
    }


    private void uploadFile(){
        Globals.currentPath = "Configuration/";
        // This runs on the connectFtp worker thread. Looper.prepare gives that thread a looper for
        // the dialog, and loop() keeps the thread running until the dialog is dismissed. prepare
        // throws on a thread that already has a looper, but each connectFtp call starts a new thread.
        Looper.prepare();
        // The spinner stays up while the transfer runs on yet another thread, and only dismissing
        // it ends the loop below.
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Uploading");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Quitting this looper ends the Looper.loop call at the end of uploadFile, so the
                // connectFtp worker thread can finish.
                Looper.myLooper().quit();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!FtpUtil.getInstance().ftpConnect(mDevice.ip, "deviceuser", "<FTP_PASSWORD>", 2221)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "连接设备失败，请确认FTP已打开", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // This resolves to the same file saveUpload wrote to configFile.
                String localpath = mContext.getExternalFilesDir(null).getAbsolutePath()+ "/knxdeviceConfig/" + "/knxdeviceConfig.ini";
                // Sends the local file as knxdeviceConfig.ini after Globals.currentPath was set to
                // Configuration/ above.
                if (FtpUtil.getInstance().ftpUpload(localpath, "knxdeviceConfig.ini")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "上传成功！", Toast.LENGTH_LONG).show();
                            // The FTP session is logged out only when the upload succeeds.
                            mProgressDialog.dismiss();
                        }
                    });
                    FtpUtil.getInstance().logout();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "上传失败！", Toast.LENGTH_LONG).show();
                            // The failure branch also dismisses the dialog, so the loop ends
                            // whether or not the upload succeeds.
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }
        }).start();
        // Blocks here and runs this thread's messages until onDismiss quits the looper.
        Looper.loop();
    }

    @Override
    protected void onDestroy() {
        // Closes the socket and the FTP session when the activity goes away.
        SocketUtils.stop();
        FtpUtil.getInstance().logout();
        EventBus.getDefault().unregister(this);
        mIniEditor = null;
        super.onDestroy();
    }
}
