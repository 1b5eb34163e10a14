/*
 * Drives M100ConfigureActivity under Robolectric against a StandIn device process whose folder
 * holds userdata/manufacturer.ini. The device file stores each group address as four hex digits
 * and the form shows three-part addresses, as the asserted pairs 0A03 and 1/2/3, 0A0C and 1/2/12
 * show. Tests check that opening fills the form, that saving validates the fields before writing a
 * local backup and uploading, that an upload reads back, that a downloaded backup restores the
 * form, that opening does not block on the connection, and that reboot reaches the device. Unlike
 * the KNX tests, opening here does not wait for an FTP request; each check waits on the form or
 * the device file instead.
 */
package com.renbevo.transassist.ui;

import static com.renbevo.transassist.ui.EditorsTest.row;
import static com.renbevo.transassist.ui.EditorsTest.rows;
import static com.renbevo.transassist.ui.EditorsTest.text;
import static com.renbevo.transassist.ui.EditorsTest.type;
import static com.renbevo.transassist.ui.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevo.transassist.R;
import com.renbevo.transassist.bean.Device;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kknickkk.spider.Globals;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

/** The M100 screen against the stand-in device, opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class M100ConfigureTest {
    /**
     * Relative to the device folder; cleared before each test, so a test that skips writeFile
     * starts with no file.
     */
    private static final String FILE = "userdata/manufacturer.ini";
    private static StandIn device;

    @BeforeClass
    public static void startDevice() throws Exception {
        device = new StandIn();
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        device.close();
    }

    @Before
    public void emptyDevice() {
        device.clear();
    }

    private static void writeFile() throws Exception {
        // play, Mute and slavemodestatus are given; no volume address, so that field should stay
        // empty on opening.
        device.write(FILE, "[manufacturer]\ntcpport = 60001\n\n[KNX]\nActivated = 1\nKnxTransmissionTCP = 0\nKnxTransmission485 = 1\n"
                + "knxgetway = knx\nplay = 0A03\nMute = 0A0C\nslavemodestatus = FFFF\n");
    }

    private static ActivityController<M100ConfigureActivity> open() {
        Intent intent = StandIn.openedFromMain(R.id.btn_m100);
        // No FTP wait here; the form is checked by polling its fields instead.
        return Robolectric.buildActivity(M100ConfigureActivity.class, intent).setup();
    }

    private static boolean checked(M100ConfigureActivity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void openFillsTheFormFromTheDevice() throws Exception {
        writeFile();
        try (ActivityController<M100ConfigureActivity> controller = open()) {
            M100ConfigureActivity screen = controller.get();
            // The read is asynchronous, so the first field is awaited before the others are
            // asserted directly.
            until("the form", () -> text(screen, R.id.edt_address_play).equals("1/2/3"));
            assertEquals("1/2/12", text(screen, R.id.edt_address_mute));
            // FFFF shows as 31/7/255 in the form.
            assertEquals("31/7/255", text(screen, R.id.edt_address_slavestatus));
            assertEquals("", text(screen, R.id.edt_address_volume));
            // Activated = 1, KnxTransmission485 = 1 and knxgetway = knx pick the switch and the
            // two radio buttons.
            assertTrue(checked(screen, R.id.swt_knx));
            assertTrue(checked(screen, R.id.rb_trans_485));
            assertTrue(checked(screen, R.id.rb_gate_knx));
        }
    }

    @Test
    public void saveNeedsTheFirstTenAddressesThenReachesTheDevice() throws Exception {
        // Dealer details are saved first on their own screen; the upload later carries them as a
        // [dealers] section.
        try (ActivityController<DealsActivity> dealer = Robolectric.buildActivity(DealsActivity.class).setup()) {
            type(dealer.get(), R.id.edt_dealer, "Dealer Ltd");
            type(dealer.get(), R.id.edt_address, "1 Road");
            type(dealer.get(), R.id.edt_tel, "010-1234");
            type(dealer.get(), R.id.edt_phone, "13800000000");
            dealer.get().saveDealers(null);
        }
        try (ActivityController<M100ConfigureActivity> controller = open()) {
            M100ConfigureActivity screen = controller.get();
            // Nine of the required addresses; mute, left empty, is the tenth, so the first save
            // must be refused.
            int[] required = {R.id.edt_address_play, R.id.edt_address_playstatus, R.id.edt_address_volume,
                    R.id.edt_address_volumestatus, R.id.edt_address_relativevolume, R.id.edt_address_volumecontrol,
                    R.id.edt_address_playmode, R.id.edt_address_playmodestatus, R.id.edt_address_preornext};
            for (int i = 0; i < required.length; i++) {
                // Fills 1/2/0 up to 1/2/8, so play gets 1/2/0.
                type(screen, required[i], "1/2/" + i);
            }
            screen.saveUpload(null);
            assertEquals("请填写完整", StartTest.snackbarText(screen));
            // A refused save uploads nothing.
            assertFalse(device.file(FILE).exists());

            // A two-part address fails the format check, and no backup file is written for it.
            type(screen, R.id.edt_address_mute, "1/9");
            screen.saveUpload(null);
            assertEquals("地址格式错误", StartTest.snackbarText(screen));
            assertEquals(0, screen.getExternalFilesDir("m100backupfile/").listFiles().length);

            type(screen, R.id.edt_address_mute, "1/2/9");
            // date is not required, but when given it is saved like the others.
            type(screen, R.id.edt_address_date, "1/3/0");
            // With no file on the device the switch starts unchecked; this click turns it on,
            // giving activated = 1 below.
            screen.findViewById(R.id.swt_knx).performClick();
            screen.findViewById(R.id.rb_trans_knx).performClick();
            screen.findViewById(R.id.rb_gate_485).performClick();
            screen.saveUpload(null);
            // Waits for a non-empty file and the upload dialog to close, so the file is complete
            // before it is read.
            until("the upload", () -> device.file(FILE).exists() && device.file(FILE).length() > 0 && !Globals.mProgressDialogUpload.isShowing());
            File[] backups = screen.getExternalFilesDir("m100backupfile/").listFiles();
            assertEquals(1, backups.length);
            // The local backup is named after the device, hall, followed by a dash.
            assertTrue(backups[0].getName().startsWith("hall-"));
        }
        String saved = device.read(FILE);
        assertTrue(saved, saved.contains("[dealers]\nname = Dealer Ltd\naddress = 1 Road\ntel = 010-1234\nphone = 13800000000\n"));
        // Keys are written in lower case, and the radios give tcp 1, 485 0, gateway 485; play
        // 1/2/0 becomes 0A00.
        assertTrue(saved, saved.contains("[knx]\nactivated = 1\nknxtransmissiontcp = 1\nknxtransmission485 = 0\nknxgetway = 485\nplay = 0A00\n"));
        // mute 1/2/9 becomes 0A09, and an empty status field still writes its key with no value.
        assertTrue(saved, saved.contains("mute = 0A09\nmute_status = \n"));
        // date 1/3/0 becomes 0B00.
        assertTrue(saved, saved.contains("date = 0B00\n"));

        try (ActivityController<M100ConfigureActivity> controller = open()) {
            M100ConfigureActivity screen = controller.get();
            // Reopening downloads the uploaded file, so the form must show the saved values again.
            until("the form", () -> text(screen, R.id.edt_address_mute).equals("1/2/9"));
            assertEquals("1/3/0", text(screen, R.id.edt_address_date));
            assertTrue(checked(screen, R.id.rb_trans_knx));
            assertTrue(checked(screen, R.id.rb_gate_485));
        }
    }

    @Test
    public void backupFromTheDeviceIsKeptAndLoadsFromTheList() throws Exception {
        writeFile();
        try (ActivityController<M100ConfigureActivity> controller = open()) {
            M100ConfigureActivity screen = controller.get();
            until("the form", () -> text(screen, R.id.edt_address_play).equals("1/2/3"));
            // Downloads the device file as a backup named hall.ini in the download folder.
            shadowOf(screen).clickMenuItem(R.id.action_loadsftp);
            File backup = new File(screen.getExternalFilesDir(null), Globals.downloadFolder + "/hall.ini");
            until("the backup", backup::exists);

            // Clearing play makes the restore visible: the field is filled again only by loading
            // the backup.
            type(screen, R.id.edt_address_play, "");
            shadowOf(screen).clickMenuItem(R.id.action_load);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = (RecyclerView) screen.getSupportFragmentManager().findFragmentByTag("file").getView();
            assertEquals(List.of("hall.ini"), rows(list));
            row(list, 0).performClick();
            until("the form", () -> text(screen, R.id.edt_address_play).equals("1/2/3"));
        }
    }

    private static ActivityController<M100ConfigureActivity> openFor(String ip) {
        // Builds the device extra directly, bypassing MainActivity, so any IP, including an empty
        // one, can be given.
        Device unreached = new Device();
        unreached.name = "hall";
        unreached.ip = ip;
        return Robolectric.buildActivity(M100ConfigureActivity.class, new Intent().putExtra("device", unreached)).setup();
    }

    /** A device that takes the connection but never answers, and one with no IP. */
    @Test
    public void openDoesNotWaitForTheConnection() throws Exception {
        // Resets the shared session and channel in Globals so the screen must open a new
        // connection instead of reusing one from an earlier test.
        Globals.session = null;
        Globals.channel = null;
        // This socket accepts the connection into its backlog but never reads or answers.
        try (ServerSocket silent = new ServerSocket(22, 50, InetAddress.getByName("127.0.0.2"));
             ActivityController<M100ConfigureActivity> controller = openFor("127.0.0.2")) {
            // the screen is up while the device has not answered yet
            assertNull(StartTest.snackbarText(controller.get()));
            // Closing the listening socket makes the pending connection fail, which the screen
            // should report.
            silent.close();
            until("the failed connect", () -> "Could not connect".equals(StartTest.snackbarText(controller.get())));
        }
        // An empty IP must also end in the failure message rather than hang.
        try (ActivityController<M100ConfigureActivity> controller = openFor("")) {
            until("the failed connect", () -> "Could not connect".equals(StartTest.snackbarText(controller.get())));
        }
    }

    @Test
    public void rebootReachesTheDevice() {
        try (ActivityController<M100ConfigureActivity> controller = open()) {
            controller.get().reboot(null);
            until("the reboot request", () -> device.received("{\"action\":\"action.request.reboot\"}"));
        }
    }
}
