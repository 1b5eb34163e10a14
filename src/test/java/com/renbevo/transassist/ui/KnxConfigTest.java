/*
 * Drives KnxConfigAcitity under Robolectric against a StandIn child process whose temporary folder
 * holds the device's files. Each test writes, or leaves out, the INI file under Configuration,
 * opens the screen with the intent MainActivity's KNX button produces, and waits until the device
 * has printed the FTP request before letting the main looper run the download. Rooms and scenes
 * are read from the two RecyclerViews, a room's devices from the extra handed to DevicesActivity,
 * and uploads are checked by reading the file back from the folder. One device process serves the
 * whole class and is emptied before each test.
 */
package com.renbevo.transassist.ui;

import static com.renbevo.transassist.ui.EditorsTest.row;
import static com.renbevo.transassist.ui.EditorsTest.rows;
import static com.renbevo.transassist.ui.EditorsTest.type;
import static com.renbevo.transassist.ui.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevo.transassist.R;
import com.renbevo.transassist.bean.KNXDevice;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kknickkk.spider.Globals;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The KNX screen against the stand-in device, opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class KnxConfigTest {
    /**
     * Path relative to the device folder, used both for writing the starting file and for reading
     * what the screen uploaded.
     */
    private static final String CONFIG = "Configuration/knxdeviceConfig.ini";
    /**
     * The exact JSON the screen sends before each download; the device echoes it as a "message: "
     * line, which is how the wait below notices it.
     */
    private static final String FTP_REQUEST = "{\"action\":\"action.option.ftp\",\"flag\":1}";
    /**
     * One process for the whole class, started once and stopped once, so its printed lines build
     * up across tests.
     */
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
        // Deletes the files in userdata and Configuration so no test sees the configuration a
        // previous test wrote or uploaded.
        device.clear();
    }

    private static void writeConfig() throws Exception {
        // Rooms and devices are tied by the room key (bed1, kit1), not by the shown name, and
        // rooms are written kitchen first while the screen is expected to list bedroom first. The
        // [900] section has no wind line here; the upload test expects one to appear.
        device.write(CONFIG, "[900]\nname = 空调风速配置\ntype = wind\n\n"
                + "[kit1]\nname = kitchen\ntype = room\n\n"
                + "[bed1]\nname = bedroom\ntype = room\n\n"
                + "[sc1]\nname = leave\ntype = scene\nkey = 2\naddress = 7/0/2\npicpath = leave.png\n\n"
                + "[sc2]\nname = home\ntype = scene\nkey = 1\naddress = 7/0/1\npicpath = home.png\n\n"
                + "[ac1]\nname = aircon\ntype = device\nattributes = airconditioner\nroom = bed1\nonoff = 2/0/1\ns_aqi = 2/0/12\n\n"
                + "[led1]\nname = strip\ntype = device\nattributes = rgbww\nroom = bed1\nswitch_w = 3/0/4\nbrightnessstatus_w = 3/0/8\n\n"
                + "[sw1]\nname = lamp\ntype = device\nattributes = switch\nroom = kit1\naddress = 1/1/1\nswitchstatus = 1/1/2\n");
    }

    /** Opens the screen through MainActivity and waits until its FTP request reached the device. */
    @SuppressWarnings("unchecked")
    private static ActivityController<KnxConfigAcitity> open() {
        // Goes through MainActivity so the screen gets the same device extras a real user's tap
        // gives it.
        Intent intent = StandIn.openedFromMain(R.id.btn_knx);
        // A one-element array lets the lambda below hand the controller out, since a lambda can
        // only assign to an effectively final local through a container.
        ActivityController<KnxConfigAcitity>[] screen = new ActivityController[1];
        // setup() runs create, start and resume, and the FTP request is sent during it, so the
        // wait must wrap the whole call.
        afterFtpRequest(() -> screen[0] = Robolectric.buildActivity(KnxConfigAcitity.class, intent).setup());
        return screen[0];
    }

    /** Runs the action, waits until its FTP request reached the device, then lets the screen go on. */
    private static void afterFtpRequest(Runnable action) {
        // Counts earlier requests first, so a request from a previous open in the same test, still
        // in the printed lines, cannot satisfy the wait.
        long requests = device.printed.stream().filter(l -> l.equals("message: " + FTP_REQUEST)).count();
        action.run();
        // Only the count growing past the earlier one proves this action's request arrived.
        until("the FTP request", () -> device.printed.stream().filter(l -> l.equals("message: " + FTP_REQUEST)).count() > requests);
        // the screen schedules its download right after sending the request
        try {
            // Gives the screen's background thread time to post its download after the request;
            // without it the looper below could run before anything is queued.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Moves the paused main looper's clock forward two seconds so work posted with a delay
        // runs now rather than never.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static List<String> rooms(KnxConfigAcitity screen) {
        // Row texts in adapter order, so equality checks both names and their order.
        return rows((RecyclerView) screen.findViewById(R.id.rv_list));
    }

    private static List<String> scenes(KnxConfigAcitity screen) {
        return rows((RecyclerView) screen.findViewById(R.id.rv_list_scene));
    }

    private static void openedWith(KnxConfigAcitity screen, List<String> roomNames) {
        // Waits instead of asserting, because the lists fill only after the download finishes off
        // the main thread.
        until("the rooms " + roomNames, () -> rooms(screen).equals(roomNames));
    }

    private static PopupWindow popup() {
        // Always the most recently shown popup, so after a failed save it is still the same
        // window, and after a new menu click it is the new one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void fill(PopupWindow popup, int id, String text) {
        ((EditText) popup.getContentView().findViewById(id)).setText(text);
    }

    private static void save(PopupWindow popup) {
        // Save lives inside the popup's own view, not the activity, so it is found through the
        // content view.
        popup.getContentView().findViewById(R.id.btn_save).performClick();
    }

    @SuppressWarnings("unchecked")
    private static List<KNXDevice> devicesOfRoom(KnxConfigAcitity screen, int row) {
        // A short click on a room row starts DevicesActivity for a result instead of opening a
        // popup.
        row(screen.findViewById(R.id.rv_list), row).performClick();
        // Takes the next started-for-result intent, so each call needs its own click just before
        // it.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DevicesActivity.class.getName(), intent.getComponent().getClassName());
        // The devices reach the test only as this serialized extra; the activity itself is never
        // built here.
        return (List<KNXDevice>) intent.getSerializableExtra("devices");
    }

    @Test
    public void openReadsRoomsScenesAndDevicesFromTheDevice() throws Exception {
        writeConfig();
        try (ActivityController<KnxConfigAcitity> controller = open()) {
            KnxConfigAcitity screen = controller.get();
            // Bedroom comes first although kit1 was written first, so the screen is expected to
            // order rooms by name; scenes likewise show home before leave.
            openedWith(screen, List.of("bedroom", "kitchen"));
            assertEquals(List.of("home", "leave"), scenes(screen));
            List<KNXDevice> bedroom = devicesOfRoom(screen, 0);
            assertEquals(2, bedroom.size());
            // Device order in a room follows the file: ac1 before led1, so index 0 carries the
            // aircon's onoff and s_aqi addresses.
            assertEquals("2/0/1", bedroom.get(0).onoff);
            assertEquals("2/0/12", bedroom.get(0).s_aqi);
            assertEquals("3/0/4", bedroom.get(1).switch_w);
            assertEquals("3/0/8", bedroom.get(1).brightnessstatus_w);
            // Row 1 is the kitchen, whose only device sw1 keeps its switchstatus address.
            assertEquals("1/1/2", devicesOfRoom(screen, 1).get(0).switchstatus);
        }
    }

    @Test
    public void roomsAndScenesAreAddedEditedAndNeedAName() throws Exception {
        writeConfig();
        try (ActivityController<KnxConfigAcitity> controller = open()) {
            KnxConfigAcitity screen = controller.get();
            openedWith(screen, List.of("bedroom", "kitchen"));

            shadowOf(screen).clickMenuItem(R.id.action_addroom);
            // Saving with an empty name must show the toast and keep the popup open, so the same
            // popup can be filled and saved again.
            save(popup());
            assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
            assertTrue(popup().isShowing());
            fill(popup(), R.id.edt_room_name, "office");
            save(popup());
            // A valid name closes the popup and adds the room to the list.
            assertFalse(popup().isShowing());
            assertEquals(List.of("bedroom", "kitchen", "office"), rooms(screen));

            // A long click opens the edit popup prefilled with that row's name, here kitchen at
            // row 1.
            row(screen.findViewById(R.id.rv_list), 1).performLongClick();
            assertEquals("kitchen", ((EditText) popup().getContentView().findViewById(R.id.edt_room_name)).getText().toString());
            fill(popup(), R.id.edt_room_name, "attic");
            save(popup());
            // After the rename, attic sorts first and office stays in the list.
            assertEquals(List.of("attic", "bedroom", "office"), rooms(screen));
            // the renamed room keeps its id, and so its devices
            assertEquals("lamp", devicesOfRoom(screen, 0).get(0).name);

            shadowOf(screen).clickMenuItem(R.id.action_addscene);
            fill(popup(), R.id.edt_scene_name, "away");
            save(popup());
            // Row 0 is expected to be home here, its address 7/0/1 filling the popup; renaming it
            // to welcome yields the list asserted below.
            row(screen.findViewById(R.id.rv_list_scene), 0).performLongClick();
            assertEquals("7/0/1", ((EditText) popup().getContentView().findViewById(R.id.edt_scene_address)).getText().toString());
            fill(popup(), R.id.edt_scene_name, "welcome");
            save(popup());
            assertEquals(List.of("away", "leave", "welcome"), scenes(screen));
        }
    }

    @Test
    public void savedConfigurationReachesTheDeviceAndReadsBack() throws Exception {
        writeConfig();
        try (ActivityController<KnxConfigAcitity> controller = open()) {
            KnxConfigAcitity screen = controller.get();
            openedWith(screen, List.of("bedroom", "kitchen"));
            // the kitchen gets a curtain through DevicesActivity and CurtainActivity
            row(screen.findViewById(R.id.rv_list), 1).performClick();
            Intent roomIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
            try (ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class, roomIntent).setup()) {
                // Robolectric does not chain activities, so each step below is built from the
                // intent the previous one started and its result is passed back by hand.
                devices.get().addCurtain(null);
                Intent add = shadowOf(devices.get()).getNextStartedActivityForResult().intent;
                CurtainActivity curtain = Robolectric.buildActivity(CurtainActivity.class, add).setup().get();
                type(curtain, R.id.edt_name, "drape");
                type(curtain, R.id.edt_address, "5/0/1");
                // Saving sets CurtainActivity's result; the next line delivers it to
                // DevicesActivity as if the framework had.
                curtain.save(null);
                shadowOf(devices.get()).receiveResult(add, shadowOf(curtain).getResultCode(), shadowOf(curtain).getResultIntent());
                devices.get().save(null);
                // The room's new device list reaches the KNX screen only through this result.
                shadowOf(screen).receiveResult(roomIntent, shadowOf(devices.get()).getResultCode(), shadowOf(devices.get()).getResultIntent());
            }
            // Deleting the old file first makes the file's existence below prove that this upload
            // wrote it.
            device.file(CONFIG).delete();
            screen.saveUpload(null);
            // Waits for both the file and the success toast, since the file can appear before the
            // screen reports success.
            until("the upload", () -> device.file(CONFIG).exists() && ShadowToast.showedToast("上传成功！"));
        }
        String uploaded = device.read(CONFIG);
        // The upload adds a wind line to the [900] section that the written file lacked, and keeps
        // that section first.
        assertTrue(uploaded, uploaded.startsWith("[900]\nname = 空调风速配置\ntype = wind\nwind = 1,3,5\n"));
        assertTrue(uploaded, uploaded.contains("[sw1]\nname = lamp\ntype = device\nattributes = switch\nroom = kit1\naddress = 1/1/1\nswitchstatus = 1/1/2\n"));
        // The curtain is stored under the kitchen's key kit1 with the address typed in
        // CurtainActivity.
        assertTrue(uploaded, uploaded.contains("attributes = curtain\nroom = kit1\naddress = 5/0/1\n"));

        // Reopening downloads the uploaded file, so these checks prove the saved form reads back
        // the same.
        try (ActivityController<KnxConfigAcitity> controller = open()) {
            KnxConfigAcitity screen = controller.get();
            openedWith(screen, List.of("bedroom", "kitchen"));
            assertEquals(List.of("home", "leave"), scenes(screen));
            List<KNXDevice> kitchen = devicesOfRoom(screen, 1);
            // The new curtain is appended after the kitchen's existing lamp.
            assertEquals(List.of("lamp", "drape"), kitchen.stream().map(d -> d.name).collect(java.util.stream.Collectors.toList()));
            assertEquals("5/0/1", kitchen.get(1).address);
            // An address the screen never edited survives the save and reload.
            assertEquals("2/0/12", devicesOfRoom(screen, 0).get(0).s_aqi);
        }
    }

    @Test
    public void aDeviceWithoutConfigurationGetsTheNewOne() throws Exception {
        // The device has no configuration after clearing; the screen still opens, since open waits
        // only for the FTP request, not for a file.
        try (ActivityController<KnxConfigAcitity> controller = open()) {
            KnxConfigAcitity screen = controller.get();
            shadowOf(screen).clickMenuItem(R.id.action_addroom);
            fill(popup(), R.id.edt_room_name, "hall");
            save(popup());
            screen.saveUpload(null);
            until("the upload", () -> device.file(CONFIG).exists() && ShadowToast.showedToast("上传成功！"));
        }
        // A room added to an empty screen becomes a new room section in the uploaded file.
        assertTrue(device.read(CONFIG).contains("name = hall\ntype = room\n"));
    }

    @Test
    public void backupFromTheDeviceIsKeptAndLoadsFromTheList() throws Exception {
        writeConfig();
        try (ActivityController<KnxConfigAcitity> controller = open()) {
            KnxConfigAcitity screen = controller.get();
            openedWith(screen, List.of("bedroom", "kitchen"));
            // Changing the device's file after opening lets the test tell the backup, which holds
            // "other", from what the screen shows.
            device.write(CONFIG, "[o1]\nname = other\ntype = room\n");
            // This menu item sends the same FTP request, so the same wait applies before the
            // download runs.
            afterFtpRequest(() -> shadowOf(screen).clickMenuItem(R.id.action_loadftp));
            // The backup is named after the device, hall, in the app's download folder.
            File backup = new File(screen.getExternalFilesDir(null), Globals.downloadFolder + "/hall.ini");
            until("the backup", backup::exists);
            // Taking a backup does not change the rooms already shown.
            assertEquals(List.of("bedroom", "kitchen"), rooms(screen));

            shadowOf(screen).clickMenuItem(R.id.action_load);
            // Runs the queued fragment transaction that shows the file list tagged "file".
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = (RecyclerView) screen.getSupportFragmentManager().findFragmentByTag("file").getView();
            assertEquals(List.of("hall.ini"), rows(list));
            row(list, 0).performClick();
            // the file is read off the main thread; the lists shown change only on it
            CountDownLatch read = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
            // the file read queued by the click has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
            assertTrue(read.await(20, TimeUnit.SECONDS));
            // The read is done but the main looper has not run, so the list still holds the two
            // old rooms; the wait below then lets the update through.
            assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter().getItemCount());
            openedWith(screen, List.of("other"));
        }
    }

    @Test
    public void rebootReachesTheDevice() {
        try (ActivityController<KnxConfigAcitity> controller = open()) {
            // The view argument is not used by the test, so null stands for the button.
            controller.get().reboot(null);
            until("the reboot request", () -> device.received("{\"action\":\"action.request.reboot\"}"));
        }
    }
}
