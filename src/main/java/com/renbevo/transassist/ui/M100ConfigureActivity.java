/*
 * Edits a device's KNX configuration on screen and moves it as manufacturer.ini to and from the
 * device over SSH. On start it connects, lists /userdata and, when the listing event arrives,
 * downloads manufacturer.ini; GetInfoTask then parses the KNX section and fills the switch, radio
 * buttons and address fields, turning stored hex values back into addresses. saveUpload goes the
 * other way: it rebuilds the whole file from fixed values, saved dealer preferences and the
 * fields, saves it, keeps a timestamped copy and reconnects so onMsgEvent uploads it. The fields
 * flagUpOrDown and flagbackup are set before a connection and read later in onMsgEvent, choosing
 * between download and upload and between showing a download or renaming it. reboot sends a JSON
 * request over a separate socket, and onDestroy closes both kinds of connection.
 */
package com.renbevo.transassist.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jcraft.jsch.Session;
import com.renbevo.transassist.Global;
import com.renbevo.transassist.R;
import com.renbevo.transassist.adpter.MultiItemTypeAdapter;
import com.renbevo.transassist.bean.Device;
import com.renbevo.transassist.bean.EventBusMessage;
import com.renbevo.transassist.ui.dialog.SimpleListDialog;
import com.renbevo.transassist.utils.CommonUtils;
import com.renbevo.transassist.utils.FileUtil;
import com.renbevo.transassist.utils.IniEditor;
import com.renbevo.transassist.utils.PreferencesUtil;
import com.renbevo.transassist.utils.SocketUtils;
import com.renbevo.transassist.utils.StringUtils;
import com.renbevo.transassist.utils.Uri2PathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.kknickkk.spider.Globals;
import org.kknickkk.spider.Tasks.ConnectTask;
import org.kknickkk.spider.Tasks.DownloadTask2;
import org.kknickkk.spider.Tasks.GetFilesTask2;
import org.kknickkk.spider.Tasks.UploadTask;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy; the SSH tasks report back
 * through onMsgEvent, so every step after a file listing depends on that registration being
 * active.
 */
public class M100ConfigureActivity extends AppCompatActivity {

    /**
     * Sent by load and matched in onActivityResult; a result with any other code is ignored there.
     */
    private static final int READ_REQUEST_CODE_UPLOAD = 66;
    /**
     * Replaced by a fresh IniEditor on every saveUpload, so nothing from an earlier save carries
     * over; set to null in onDestroy.
     */
    private IniEditor mIniEditor;
    /**
     * Result of the latest connection attempt, written only on the main thread; null after a
     * failed or skipped attempt.
     */
    Session session;
    /**
     * Each connect call replaces this with a new ConnectTask, and its worker thread keeps its own
     * reference in a local, so a later call does not change which task an earlier thread waits on.
     */
    ConnectTask connectTask;
    /**
     * Checking either gateway button, by hand or from GetInfoTask, fires the rg_gateway listener,
     * which rewrites gate.
     */
    private RadioButton rb_gate_485;
    private RadioButton rb_gate_knx;

    /**
     * Checking either transmission button fires the rg_trans listener, which rewrites trans.
     */
    private RadioButton rb_trans_485;
    private RadioButton rb_trans_knx;
    private RadioGroup rg_gateway;
    private RadioGroup rg_trans;

    /**
     * These fields hold group addresses in the form the user types; GetInfoTask fills them through
     * StringUtils.translateHEXToAddress and saveUpload writes them back through
     * translateAddressToHEX.
     */
    private EditText edt_address_play;
    private EditText edt_address_playstatus;
    private EditText edt_address_volume;
    private EditText edt_address_volumestatus;
    private EditText edt_address_relativevolume;
    private EditText edt_address_volumecontrol;

    private EditText edt_address_playmode;
    private EditText edt_address_playmodestatus;
    private EditText edt_address_preornext;
    private EditText edt_address_mute;
    private EditText edt_address_mutestatus;
    private EditText edt_address_songtitle;
    private EditText edt_address_artist;
    private EditText edt_address_album;

    private EditText edt_address_group;
    private EditText edt_address_groupstatus;
    private EditText edt_address_time;
    private EditText edt_address_date;
    private EditText edt_address_slave;
    private EditText edt_address_slavestatus;

    /**
     * Target folder for the copies that saveUpload makes after each successful save.
     */
    private File backupDir;
    private Context mContext;
    /**
     * Read from the "device" extra; its ip is used by every SSH connection and its name by the
     * backup file names.
     */
    private Device mDevice;
    /**
     * Used in two file names: the saved copy "<deviceName>-<time>" in backupDir and the renamed
     * download "<deviceName>.ini".
     */
    private String deviceName;

    private Switch swt_knx;
    /**
     * Holds "knx" or "485" from the gateway radio group, or whatever knxgetway value GetInfoTask
     * last read; saveUpload writes it as knxgetway.
     */
    private String gate = "";
    /**
     * saveUpload turns this into the two transmission flags: "knx" gives KnxTransmissionTCP=1,
     * "485" gives KnxTransmission485=1, and the initial empty value gives 0 for both.
     */
    private String trans = "";
    private LinearLayout ll_transmission;
    private File configFile;

    /**
     * Read by onMsgEvent when a download finishes: 0 shows the file in the fields, any other value
     * renames it. Only onCreate sets 0 and only the action_loadsftp menu sets 1.
     */
    private int flagbackup = 0; //0是恢复 1是备份
    /**
     * Written by connectUpOrDown on each call and reset in onDestroy.
     */
    private int flagUpOrDown = 0;//0为从设备下载manufacturer.ini  1为上传manufacturer.ini

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m100configure);
        mDevice = (Device) getIntent().getSerializableExtra("device");
        if (mDevice != null) {
            deviceName = mDevice.name;
            // reboot later reads this IP to open its socket when none is connected.
            Global.curDeviceIp = mDevice.ip;
        }
        mContext = this;
        setTitle("配置");
        mIniEditor = new IniEditor();
        // Registration must come before connectUpOrDown, or the listing and download events of
        // this first connection would not reach onMsgEvent.
        EventBus.getDefault().register(this);
        // Views are bound before any connection starts because GetInfoTask and the snackbars write
        // to them as soon as a download ends.
        initView();
        // Sets configFile and backupDir, which saveUpload and the upload path in onMsgEvent need.
        initFile();
        // With flagbackup 0 and direction 0, the first connection downloads manufacturer.ini and
        // shows its values.
        flagbackup = 0;
        connectUpOrDown(mDevice,0);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_m100config, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_load reads a file already on the phone; action_loadsftp fetches one from the
        // device and stores it under the device name.
        int id = item.getItemId();
        if (id == R.id.action_load){
            // Same folder where downloads land and where onMsgEvent renames a fetched file to
            // "<deviceName>.ini", so fetched backups appear in this list.
            String path =mContext.getExternalFilesDir(null).getAbsolutePath() + "/" + Globals.downloadFolder + '/';
            final File fileDirectory = new File(path);
            if (fileDirectory.exists()) {
                // Names of the folder's entries; the tapped position indexes this same array, so
                // the path passed on is folder plus that name.
                final String[] list = fileDirectory.list();
                final SimpleListDialog simpleListDialog = new SimpleListDialog(list);
                simpleListDialog.show(getSupportFragmentManager(),"file");
                simpleListDialog.setListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        String fileName = list[position];
                        // Parsing runs off the main thread; the result, success or failure, is
                        // shown by GetInfoTask itself.
                        new GetInfoTask().execute(path + fileName);
                        simpleListDialog.dismiss();
                    }
                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
            } else {
                Snackbar.make(edt_address_album,"没有找到备份",Snackbar.LENGTH_LONG).show();
            }
            return true;
        }
        // Downloads manufacturer.ini again, but flagbackup 1 makes onMsgEvent rename it to
        // "<deviceName>.ini" instead of showing it.
        if (id == R.id.action_loadsftp){
            flagbackup = 1;
            connectUpOrDown(mDevice,0);
        }
        // action_loadsftp also ends here, returning the default handling result.
        return super.onOptionsItemSelected(item);
    }
    /**
     * 选择本地配置文件
     */
    private void load() {
        // The chosen document comes back to onActivityResult under READ_REQUEST_CODE_UPLOAD.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Uri uri =Uri.fromFile(mContext.getExternalFilesDir("m100backupfile/").getParentFile());
        intent.setDataAndType(uri,"file/*.txt");
        intent.setType("*/*");
        startActivityForResult(intent, READ_REQUEST_CODE_UPLOAD);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == READ_REQUEST_CODE_UPLOAD && resultCode == RESULT_OK) {
            Uri returnUri;
            if (resultData != null) {
                returnUri = resultData.getData();
                // get the file name
                Globals.fileUpName = getFileName(returnUri);
                // The content URI is turned into a file path because GetInfoTask opens the file
                // with java.io.File.
                String selectedFileUri = Uri2PathUtil.getRealPathFromUri(mContext, returnUri);
                Log.d("UPLOAD", "got: " + selectedFileUri);
                Log.d("UPLOAD", "filename: " + Globals.fileUpName);
                new GetInfoTask().execute(selectedFileUri);
            }
        }
    }
    public String getFileName(Uri uri) {
        // Keeps only the text after the last slash: a last segment "primary:Download/a.ini" gives
        // "a.ini", a segment with no slash is returned as is, and null stays null.
        String result = uri.getLastPathSegment();
        if (result != null) {
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
    class GetInfoTask extends AsyncTask<String, String, String> {
        /**
         * Every field starts empty; a key missing from the file turns its field into null through
         * Map.get, and onPostExecute skips null and empty alike with TextUtils.isEmpty, leaving
         * that view as it was.
         */
        String actived = "";
        String KnxTransmission485 = "";
        String KnxTransmissionTCP= "";
        String Play = "";
        String Play_status = "";
        String Volume = "";
        String Volume_status = "";
        String Relativevolume = "";
        String volumecontrol = "";
        String Playmode = "";
        String Playmode_status = "";
        String NextOrPrevious = "";
        String Mute = "";
        String Mute_status = "";
        String Songtitle = "";
        String Artist = "";
        String Album = "";
        String Playlist = "";
        String Groupcontrol = "";
        String Groupcontrol_status = "";
        String Time = "";
        String Date = "";
        String slave = "";
        String slavestatus = "";
        // The gateway starts as the screen's own and is put back into gate in onPostExecute.
        String gateway = gate;
        /**
         * Becomes true only when the file exists and IniEditor.load returns without an
         * IOException.
         */
        boolean loaded = false;
        @Override
        protected String doInBackground(String... strings) {
            // Only the first path is used; a missing file skips parsing and leaves loaded false.
            File file =new File(strings[0]);
            IniEditor iniEditor = new IniEditor();
            if (file.exists()) {
                try {
                    iniEditor.load(file);
                    List<String> sections = iniEditor.sectionNames();
                    for (String section : sections) {
                        // Keys are looked up in lower case, so "Play_status" is read as
                        // "play_status".
                        Map<String, String> attachedParams = CommonUtils.getAttachedParams(iniEditor, section);
                        // The comparison is exact, so only a section named "knx" is read and all
                        // other sections are skipped.
                        if (section.equals("knx")) {
                            actived = attachedParams.get("activated");
                            KnxTransmission485 = attachedParams.get("KnxTransmission485".toLowerCase());
                            KnxTransmissionTCP = attachedParams.get("KnxTransmissionTCP".toLowerCase());
                            // onPostExecute puts this into the activity's gate field. A loaded
                            // file therefore sets the gateway that saveUpload writes, even if no
                            // radio button is touched. A file without this key leaves gate null.
                            gateway = attachedParams.get("knxgetway".toLowerCase());
                            Play = attachedParams.get("Play".toLowerCase());
                            Play_status = attachedParams.get("Play_status".toLowerCase());
                            Volume = attachedParams.get("Volume".toLowerCase());
                            Volume_status = attachedParams.get("Volume_status".toLowerCase());
                            Relativevolume = attachedParams.get("Relativevolume".toLowerCase());
                            volumecontrol = attachedParams.get("volumecontrol".toLowerCase());
                            Playmode = attachedParams.get("Playmode".toLowerCase());
                            Playmode_status = attachedParams.get("Playmode_status".toLowerCase());
                            NextOrPrevious = attachedParams.get("NextOrPrevious".toLowerCase());
                            Mute = attachedParams.get("Mute".toLowerCase());
                            Mute_status = attachedParams.get("Mute_status".toLowerCase());
                            Songtitle = attachedParams.get("Songtitle".toLowerCase());
                            Artist = attachedParams.get("Artist".toLowerCase());
                            Album = attachedParams.get("Album".toLowerCase());
                            Groupcontrol = attachedParams.get("Groupcontrol".toLowerCase());
                            Groupcontrol_status = attachedParams.get("Groupcontrol_status".toLowerCase());
                            Time = attachedParams.get("Time".toLowerCase());
                            Date = attachedParams.get("Date".toLowerCase());
                            slave = attachedParams.get("slavemode".toLowerCase());
                            slavestatus = attachedParams.get("slavemodestatus".toLowerCase());

                        }
                    }
                    loaded = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The results travel to onPostExecute through the fields, not through the return
            // value.
            return null;
        }
        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            gate = gateway;
            // Only the value "1" changes the switch, and only to checked; "0" or a missing key
            // leaves its current state.
            if (!TextUtils.isEmpty(actived) && actived.equals("1")) {
                swt_knx.setChecked(true);
            }
           // If both flags are "1", the later setChecked on rb_trans_knx wins, since a RadioGroup
           // keeps one button checked; each setChecked also fires the rg_trans listener, which
           // updates trans.
           if (!TextUtils.isEmpty(KnxTransmission485)&& KnxTransmission485.equals("1")){
               rb_trans_485.setChecked(true);
           }
           if (!TextUtils.isEmpty(KnxTransmissionTCP)&& KnxTransmissionTCP.equals("1")){
               rb_trans_knx.setChecked(true);
           }
           // Any gateway value other than "knx" or "485" checks no button but still stays in gate.
           if (!TextUtils.isEmpty(gate) && gate.equals("knx")){
               rb_gate_knx.setChecked(true);
           }
           else if (!TextUtils.isEmpty(gate) && gate.equals("485")){
               rb_gate_485.setChecked(true);
           }
           // Each address is converted only when present, so a partial file fills just its own
           // fields.
           if (!TextUtils.isEmpty(Play)){
               edt_address_play.setText(StringUtils.translateHEXToAddress(Play));
           }
           if (!TextUtils.isEmpty(Play_status)){
               edt_address_playstatus.setText(StringUtils.translateHEXToAddress(Play_status));
           }
           if (!TextUtils.isEmpty(Volume)){
               edt_address_volume.setText(StringUtils.translateHEXToAddress(Volume));
           }
           if (!TextUtils.isEmpty(Volume_status)){
               edt_address_volumestatus.setText(StringUtils.translateHEXToAddress(Volume_status));
           }
           if (!TextUtils.isEmpty(Relativevolume)){
               edt_address_relativevolume.setText(StringUtils.translateHEXToAddress(Relativevolume));
           }
           if (!TextUtils.isEmpty(volumecontrol)){
               edt_address_volumecontrol.setText(StringUtils.translateHEXToAddress(volumecontrol));
           }
           if (!TextUtils.isEmpty(Playmode)){
               edt_address_playmode.setText(StringUtils.translateHEXToAddress(Playmode));
           }
           if (!TextUtils.isEmpty(Playmode_status)){
               edt_address_playmodestatus.setText(StringUtils.translateHEXToAddress(Playmode_status));
           }
           if (!TextUtils.isEmpty(NextOrPrevious)){
               edt_address_preornext.setText(StringUtils.translateHEXToAddress(NextOrPrevious));
           }
           if (!TextUtils.isEmpty(Mute)){
               edt_address_mute.setText(StringUtils.translateHEXToAddress(Mute));
           }
           if (!TextUtils.isEmpty(Mute_status)){
               edt_address_mutestatus.setText(StringUtils.translateHEXToAddress(Mute_status));
           }
           if (!TextUtils.isEmpty(Songtitle)){
               edt_address_songtitle.setText(StringUtils.translateHEXToAddress(Songtitle));
           }
           if (!TextUtils.isEmpty(Artist)){
               edt_address_artist.setText(StringUtils.translateHEXToAddress(Artist));
           }
           if (!TextUtils.isEmpty(Album)){
               edt_address_album.setText(StringUtils.translateHEXToAddress(Album));
           }
           if (!TextUtils.isEmpty(Groupcontrol)){
               edt_address_group.setText(StringUtils.translateHEXToAddress(Groupcontrol));
           }
           if (!TextUtils.isEmpty(Groupcontrol_status)){
               edt_address_groupstatus.setText(StringUtils.translateHEXToAddress(Groupcontrol_status));
           }
           if (!TextUtils.isEmpty(Time)){
               edt_address_time.setText(StringUtils.translateHEXToAddress(Time));
           }
           if (!TextUtils.isEmpty(Date)){
               edt_address_date.setText(StringUtils.translateHEXToAddress(Date));
           }
           if (!TextUtils.isEmpty(slave)){
               edt_address_slave.setText(StringUtils.translateHEXToAddress(slave));
           }
           if (!TextUtils.isEmpty(slavestatus)){
               edt_address_slavestatus.setText(StringUtils.translateHEXToAddress(slavestatus));
           }
           // Success is shown only when the file existed and was read.
           Snackbar.make(edt_address_album,loaded ? "加载成功" : "加载失败",Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * configFile is <external files>/m100file/manufacturer.ini, the file that saveUpload writes
     * and onMsgEvent uploads. backupDir is the m100backupfile directory that receives timestamped
     * copies.
     */
    private void initFile() {
        // Files for the device config and its backups live in the app's own external files area.
        File file = mContext.getExternalFilesDir("m100file/");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Fixed name, since onMsgEvent uploads under "manufacturer.ini" and downloads the same
        // name.
        configFile = new File(mContext.getExternalFilesDir("m100file/").getAbsolutePath() + File.separator + "manufacturer.ini");
        backupDir = mContext.getExternalFilesDir("m100backupfile/");
        if (!backupDir.exists()) {
            try {
                backupDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private void initView() {
        // Binds every view that GetInfoTask, saveUpload and the snackbars use, and wires the two
        // radio groups.
        swt_knx = findViewById(R.id.swt_knx);
        rg_trans = findViewById(R.id.rg_trans);
        rg_gateway = findViewById(R.id.rg_gateway);

        rb_trans_knx = findViewById(R.id.rb_trans_knx);
        rb_trans_485 = findViewById(R.id.rb_trans_485);
        rb_gate_485 = findViewById(R.id.rb_gate_485);
        rb_gate_knx = findViewById(R.id.rb_gate_knx);

        edt_address_play =  findViewById(R.id.edt_address_play);
        edt_address_playstatus =  findViewById(R.id.edt_address_playstatus);
        edt_address_volume =  findViewById(R.id.edt_address_volume);
        edt_address_volumestatus=  findViewById(R.id.edt_address_volumestatus);
        edt_address_relativevolume=  findViewById(R.id.edt_address_relativevolume);
        edt_address_volumecontrol=  findViewById(R.id.edt_address_volumecontrol);
        edt_address_playmodestatus=  findViewById(R.id.edt_address_playmodestatus);
        edt_address_preornext=  findViewById(R.id.edt_address_preornext);
        edt_address_playmode=  findViewById(R.id.edt_address_playmode);
        edt_address_mute=  findViewById(R.id.edt_address_mute);
        edt_address_mutestatus=  findViewById(R.id.edt_address_mutestatus);
        edt_address_songtitle=  findViewById(R.id.edt_address_songtitle);
        edt_address_artist=  findViewById(R.id.edt_address_artist);
        edt_address_album=  findViewById(R.id.edt_address_album);
        edt_address_group=  findViewById(R.id.edt_address_group);
        edt_address_groupstatus=  findViewById(R.id.edt_address_groupstatus);
        edt_address_time=  findViewById(R.id.edt_address_time);
        edt_address_date=  findViewById(R.id.edt_address_date);
        edt_address_slave=  findViewById(R.id.edt_address_slave);

        edt_address_slavestatus=  findViewById(R.id.edt_address_slavestatus);
        ll_transmission = findViewById(R.id.ll_transmission);

        // trans changes only through this listener, so a value read by GetInfoTask reaches
        // saveUpload only by checking a radio button.
        rg_trans.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.rb_trans_knx:
                        trans = "knx";
                        break;
                    case R.id.rb_trans_485:
                        trans = "485";
                        break;
                }
            }
        });

        // An unknown id leaves gate unchanged, because the switch has no default branch.
        rg_gateway.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.rb_gate_knx:
                        gate = "knx";
                        break;
                    case R.id.rb_gate_485:
                        gate = "485";
                        break;
                }
            }
        });
    }
    /**
     * Takes a View so its signature fits an android:onClick handler; it throws
     * UnsupportedEncodingException only if the "utf-8" charset is not found.
     */
    public void saveUpload(View view) throws UnsupportedEncodingException {
        try {
            // Deleting and recreating the file makes IniEditor.load start from an empty file, so
            // the whole file is rebuilt from the screen each time.
            if (configFile.exists()) {
                configFile.delete();
            }
            configFile.createNewFile();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        mIniEditor = new IniEditor();
        try {
            mIniEditor.load(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mIniEditor != null) {
            // The manufacturer and hardware sections always get the same fixed values; only the
            // Dealers and KNX sections vary.
            mIniEditor.addSection("manufacturer");
            mIniEditor.set("manufacturer", "manufacturer", "ExampleCo");
            mIniEditor.set("manufacturer", "name",new String("Example Company Ltd.".getBytes(), "utf-8"));
            mIniEditor.set("manufacturer", "address",new String("1 Example Road, Example City".getBytes(), "utf-8"));
            mIniEditor.set("manufacturer", "tel", "000-00000000");
            mIniEditor.set("manufacturer", "tcpport", "60001");
            mIniEditor.addSection("hardware");
            mIniEditor.set("hardware", "KnxHWAddress", "ttyS3");
            mIniEditor.set("hardware", "RS485HWAddress", "ttyS0");
            mIniEditor.addSection("Dealers");
            // Dealer details come from saved preferences, not from this screen.
            mIniEditor.set("Dealers", "name",  PreferencesUtil.getString(mContext, "dealer_name"));
            mIniEditor.set("Dealers", "address", PreferencesUtil.getString(mContext, "dealer_address"));
            mIniEditor.set("Dealers", "tel", PreferencesUtil.getString(mContext, "dealer_tel"));
            mIniEditor.set("Dealers", "phone", PreferencesUtil.getString(mContext, "dealer_phone"));
            mIniEditor.addSection("KNX");
            // Worked case: switch on and trans "485" give Activated=1, KnxTransmissionTCP=0 and
            // KnxTransmission485=1.
            String act = swt_knx.isChecked() ? "1" : "0";
            String KnxTransmissionTCP = trans.equals("knx")? "1" : "0" ;
            String KnxTransmission485 = trans.equals("485")? "1" : "0";
            // Editable is read now and converted with toString only after the required-field
            // check.
            Editable edt_play =  edt_address_play.getText();
            Editable edt_playstatus=  edt_address_playstatus.getText();
            Editable edt_volume=  edt_address_volume.getText();
            Editable edt_volumestatus=  edt_address_volumestatus.getText();
            Editable edt_relativevolume=  edt_address_relativevolume.getText();
            Editable edt_volumecontrol=  edt_address_volumecontrol.getText();
            Editable edt_playmode=  edt_address_playmode.getText();
            Editable edt_playmodestatus=  edt_address_playmodestatus.getText();
            Editable edt_preornext=  edt_address_preornext.getText();
            Editable edt_mute=  edt_address_mute.getText();
            Editable edt_mutestatus=  edt_address_mutestatus.getText();
            Editable edt_songtitle=  edt_address_songtitle.getText();
            Editable edt_artist=  edt_address_artist.getText();
            Editable edt_album=  edt_address_album.getText();
            Editable edt_group=  edt_address_group.getText();
            Editable edt_groupstatus=  edt_address_groupstatus.getText();
            Editable edt_time=  edt_address_time.getText();
            Editable edt_date=  edt_address_date.getText();
            Editable edt_slave=  edt_address_slave.getText();
            Editable edt_slavestatus=  edt_address_slavestatus.getText();

            // Only the first ten addresses are required. The ten after Mute may be empty and are
            // still converted and written. On this early return nothing is saved, but configFile
            // has already been emptied above.
            if ( TextUtils.isEmpty(edt_play)||
                    TextUtils.isEmpty(edt_playstatus)||
                    TextUtils.isEmpty(edt_volume)||
                    TextUtils.isEmpty(edt_volumestatus)||
                    TextUtils.isEmpty(edt_relativevolume)||
                    TextUtils.isEmpty(edt_volumecontrol)||
                    TextUtils.isEmpty(edt_playmode)||
                    TextUtils.isEmpty(edt_playmodestatus)||
                    TextUtils.isEmpty(edt_preornext)||
                    TextUtils.isEmpty(edt_mute)
                    ){
                Snackbar.make(edt_address_album,"请填写完整",Snackbar.LENGTH_LONG).show();
                return;
            }
            // An address that fails to convert stops the save: nothing is written, backed up or
            // uploaded.
            try {
                mIniEditor.set("KNX", "Activated", act);
                mIniEditor.set("KNX", "KnxTransmissionTCP", KnxTransmissionTCP);
                mIniEditor.set("KNX", "KnxTransmission485", KnxTransmission485);
                // gate may be empty or null here when neither a radio button nor a loaded file has
                // set a value.
                mIniEditor.set("KNX", "knxgetway", gate);

                // translateAddressToHEX runs on each field in turn; an exception from any of them
                // lands in the catch below and skips everything after it.
                mIniEditor.set("KNX", "play", StringUtils.translateAddressToHEX(edt_play.toString()));
                mIniEditor.set("KNX", "play_status", StringUtils.translateAddressToHEX(edt_playstatus.toString()));
                mIniEditor.set("KNX", "Volume", StringUtils.translateAddressToHEX(edt_volume.toString()));
                mIniEditor.set("KNX", "Volume_status", StringUtils.translateAddressToHEX(edt_volumestatus.toString()));
                mIniEditor.set("KNX", "Relativevolume", StringUtils.translateAddressToHEX(edt_relativevolume.toString()));
                mIniEditor.set("KNX", "volumecontrol", StringUtils.translateAddressToHEX(edt_volumecontrol.toString()));
                mIniEditor.set("KNX", "Playmode", StringUtils.translateAddressToHEX(edt_playmode.toString()));
                mIniEditor.set("KNX", "Playmode_status", StringUtils.translateAddressToHEX(edt_playmodestatus.toString()));
                mIniEditor.set("KNX", "NextOrPrevious", StringUtils.translateAddressToHEX(edt_preornext.toString()));
                mIniEditor.set("KNX", "Mute", StringUtils.translateAddressToHEX(edt_mute.toString()));
                mIniEditor.set("KNX", "Mute_status", StringUtils.translateAddressToHEX(edt_mutestatus.toString()));
                mIniEditor.set("KNX", "Songtitle", StringUtils.translateAddressToHEX(edt_songtitle.toString()));
                mIniEditor.set("KNX", "Artist", StringUtils.translateAddressToHEX(edt_artist.toString()));
                mIniEditor.set("KNX", "Album", StringUtils.translateAddressToHEX(edt_album.toString()));
                mIniEditor.set("KNX", "Groupcontrol", StringUtils.translateAddressToHEX(edt_group.toString()));
                mIniEditor.set("KNX", "Groupcontrol_status", StringUtils.translateAddressToHEX(edt_groupstatus.toString()));
                mIniEditor.set("KNX", "Time", StringUtils.translateAddressToHEX(edt_time.toString()));
                mIniEditor.set("KNX", "Date", StringUtils.translateAddressToHEX(edt_date.toString()));
                mIniEditor.set("KNX", "slavemode", StringUtils.translateAddressToHEX(edt_slave.toString()));
                mIniEditor.set("KNX", "slavemodestatus", StringUtils.translateAddressToHEX(edt_slavestatus.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(edt_address_album,"地址格式错误",Snackbar.LENGTH_LONG).show();
                return;
            }
            // The pattern yyyyMMdd HH:mm:ss gives the backup name deviceName, a dash and this
            // time, so each save adds a new file.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            String time =df. format(new Date());// new Date()为获取当前系统时间
            // The upload is started only after save and copy both succeed; an IOException from
            // either skips saveConnection.
            try {
                mIniEditor.save(configFile);
                Snackbar.make(edt_address_album,"保存成功",Snackbar.LENGTH_LONG).show();
                // The copy is made from the just-saved configFile, so it matches what is uploaded.
                FileUtil.copyFile(configFile.getAbsolutePath(), backupDir.getAbsolutePath() + File.separator + deviceName + "-" + time);//备份文件

                //上传到设备
                saveConnection(mDevice);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Opens an SSH connection to check that the device is reachable and publishes it as
     * Globals.session. connectUpOrDown with 1 then connects again, lists /userdata and leads
     * onMsgEvent to upload configFile.
     */
    public void saveConnection(final Device device) {
        // An empty ip creates no task, and the worker thread then reports a failed connection.
        String ip = device.ip;
        String user = "root";
        String pw = "PASSWORD_PLACEHOLDER";
        int port = 22;
        Globals.currentPath = "/userdata";
        if( ! ip.equals("") ){
            connectTask = new ConnectTask(this);
            // Arguments go in the order user, ip, port as text ("22"), two "0" values, password
            // and an empty string, as ConnectTask takes them.
            connectTask.execute(user, ip, port+"", "0", "0", pw, "");
        }
        // Without an IP there is no task, and so no session.
        final ConnectTask task = ip.equals("") ? null : connectTask;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Session connected = null;
                try {
                    // get() waits on this worker thread until ConnectTask finishes, so the screen
                    // is never held. The session is null when the connection fails.
                    connected = task == null ? null : task.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final Session result = connected;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        session = result;
                        if(session == null)
                            Snackbar.make(edt_address_play,"Could not connect",Snackbar.LENGTH_LONG).show();
                        if (session !=null) {
                            // Publishing the session in Globals lets the SSH tasks and onDestroy
                            // reach it.
                            Globals.session = session;
                            task.cancel(true);
                            Log.d("REGISTER ACTIVITY", "launching Folder activity");
                            // A second connection is made in the upload direction; its listing
                            // event makes onMsgEvent upload configFile.
                            connectUpOrDown(device,1);
                        } else {
                            Snackbar.make(edt_address_play,"验证失败,确认设备是否在线",Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }
    /**
     * The direction is stored before connecting because onMsgEvent reads flagUpOrDown when the
     * file-list event arrives. A worker thread waits for the connection attempt to end, and the
     * listing of Globals.currentPath only starts on the main thread with a live session.
     */
    private void connectUpOrDown(Device device,int status) {
        flagUpOrDown = status;
        String ip = device.ip;
        String user = "root";
        String pw = "PASSWORD_PLACEHOLDER";
        int port = 22;
        // GetFilesTask2 lists this path and UploadTask gets it as its target, so both work in
        // /userdata.
        Globals.currentPath = "/userdata";
        if( ! ip.equals("") ){
            connectTask = new ConnectTask(this);
            connectTask.execute(user, ip, port+"", "0", "0", pw, "");
        }
        final ConnectTask task = ip.equals("") ? null : connectTask;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Session connected = null;
                try {
                    connected = task == null ? null : task.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final Session result = connected;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Overwrites the session from any earlier attempt, including with null.
                        session = result;
                        if(session == null)
                            Snackbar.make(edt_address_play,"Could not connect",Snackbar.LENGTH_LONG).show();
                        if (session !=null) {
                            // Runs only with a live session; onMsgEvent acts on the ACTION_GETFILE
                            // event that follows.
                            new GetFilesTask2().execute(Globals.currentPath);//获取文件列表
                        }
                    }
                });
            }
        }).start();
    }
    //上传文件 下载文件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(EventBusMessage event) throws IOException {
        String actionName = event.getActionName();
        if("ACTION_GETFILE".equals(actionName)){
            // The direction was stored by the connectUpOrDown call that led to this listing.
            if (flagUpOrDown==0) {
                // ACTION_DOWNLOADED below then reads the copy from <external
                // files>/<downloadFolder>/manufacturer.ini.
                new DownloadTask2(mContext).execute("manufacturer.ini");
            } else if(flagUpOrDown==1) {
                // The whole file is read into memory and handed over through Globals.fileUpBytes,
                // which must be set before UploadTask starts.
                FileInputStream in = new FileInputStream(configFile);
                Globals.fileUpBytes = readBytes(in);
                in.close();
                //创建进度条
                ProgressDialog m_Dialog = new ProgressDialog(this);
                m_Dialog.setMessage("Uploading: ");
                m_Dialog.setIndeterminate(true);
                m_Dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                m_Dialog.setCancelable(false);
                Globals.mProgressDialogUpload = m_Dialog;
                // A fixed name, so the device copy is always manufacturer.ini whatever file was
                // picked earlier.
                Globals.fileUpName = "manufacturer.ini";
                new UploadTask(this).execute(Globals.currentPath);
            }
        } else if("ACTION_DOWNLOADED".equals(actionName)){

            File file = mContext.getExternalFilesDir(null);
            // Same folder that action_load lists, so a renamed file can be loaded later from that
            // menu.
            final String absolutePath = file + "/" + Globals.downloadFolder + "/manufacturer.ini";
            // flagbackup 0 shows the downloaded values; it is 0 after onCreate and stays 1 once
            // action_loadsftp has run.
            if (flagbackup==0) {//获取后数据显示
                new GetInfoTask().execute(absolutePath);
            } else {//获取后重命名
                // Only the downloaded copy is renamed to "<deviceName>.ini", in the same folder
                // that the action_load menu lists. The locally saved manufacturer.ini is left alone.
                new File(absolutePath).renameTo(new File(file + "/" + Globals.downloadFolder + "/" + deviceName+".ini"));
            }
        }
    }
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // Reads until read returns -1; a 2500-byte file can arrive as 1024, 1024 and 452 bytes,
        // and writing only len bytes keeps stale buffer bytes out. The caller closes the stream.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    public void reboot(View view) {
        // A socket is opened only when none is connected and an IP is known; with no IP the
        // message is still sent.
        if (!SocketUtils.getInstance().isConnected() && !TextUtils.isEmpty(Global.curDeviceIp)) {
            SocketUtils.initEasySocket(Global.curDeviceIp);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait of one second happens on a worker thread, after any socket start
                    // above, so the main thread is never held.
                    Thread.sleep(1000);
                    JSONObject json = new JSONObject();
                    try {
                        // Sends {"action":"action.request.reboot"} as a single JSON text message.
                        json.put("action", "action.request.reboot");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SocketUtils.sendMessage(json.toString());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // The toast is shown at once, before the message is sent, and does not report whether it
        // arrived.
        Toast.makeText(this, "设备重启中", Toast.LENGTH_SHORT).show();
    }
    //停止连接
    @Override
    protected void onDestroy() {
        // Stops the reboot socket as well as the SSH connection below.
        SocketUtils.stop();
        // Channel and session are shared through Globals, so closing them here ends them for any
        // other code using Globals.
        if (Globals.channel != null) Globals.channel.disconnect();
        if (Globals.session != null) Globals.session.disconnect();
        flagUpOrDown = 0;
        // Must pair with the register call in onCreate so events stop reaching the destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        mIniEditor = null;
        super.onDestroy();
    }
}
