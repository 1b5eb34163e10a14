/*
 * Runs DevicesActivity and the three device editors under Robolectric and passes results between
 * them by hand, as the system would. The helpers type into and read views, pick a spinner entry
 * and read list rows, idling the main looper where spinner callbacks or list layouts would
 * otherwise still be queued. The tests cover the add, edit and save round trip for a room, how the
 * light editor's rows follow its kind, and how the curtain kind follows its spinner.
 */
package com.renbevo.transassist.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevo.transassist.R;
import com.renbevo.transassist.bean.KNXDevice;
import com.renbevo.transassist.bean.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** DevicesActivity and the three device editors, joined as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The idle runs the selection callback the Spinner posts, so whatever the editor does on a new
     * selection has happened when select returns.
     */
    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows' texts, as the list shows them after the next layout. */
    static List<String> rows(RecyclerView list) {
        // Idling first lets a layout pending after notifyDataSetChanged place the rows, so the
        // count and texts match what is shown.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The cast relies on each row's root view being the TextView itself.
            names.add(((TextView) row(list, i)).getText().toString());
        }
        return names;
    }

    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition gives null for a row not yet laid out, so the idle is
        // what makes the row available.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Activity> T editor(Class<T> type, Intent intent) {
        // setup drives the editor through create, start, post-create, resume and visible, so its
        // views and spinners are ready.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the editor's answer back to the screen that started it, as Android does. */
    private static void answer(Activity caller, Intent request, Activity editor) {
        // Robolectric matches the request intent to the request code the caller used and calls the
        // caller's onActivityResult with the editor's result code and intent.
        shadowOf(caller).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void devicesAreAddedEditedAndReturnedForTheirRoom() {
        Room room = new Room();
        room.id = "room1";
        room.name = "客厅";
        KNXDevice lamp = new KNXDevice();
        lamp.id = "lamp1";
        lamp.name = "lamp";
        lamp.attributes = KNXDevice.TYPE_SWITCH;
        lamp.address = "1/1/1";
        lamp.room = "room1";
        ArrayList<KNXDevice> devices = new ArrayList<>();
        devices.add(lamp);
        Intent start = new Intent().putExtra("room", room).putExtra("devices", devices);
        try (ActivityController<DevicesActivity> controller = Robolectric.buildActivity(DevicesActivity.class, start).setup()) {
            DevicesActivity activity = controller.get();
            RecyclerView list = activity.findViewById(R.id.rv_devices);
            assertEquals(List.of("lamp"), rows(list));

            // add an air conditioner: the twelve fields go in and come back, empty ones stay null
            activity.addAirCondition(null);
            // Only the intent is kept; answer finds the request code again from it.
            Intent addIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
            AirConditionActivity air = editor(AirConditionActivity.class, addIntent);
            assertFalse(air.findViewById(R.id.edt_id).isEnabled());
            type(air, R.id.edt_name, "aircon");
            // Eleven address fields get 2/0/0 to 2/0/10 in this order, so the first and last ones
            // checked below, onoff and s_humidity, hold 2/0/0 and 2/0/10.
            int[] ids = {R.id.edt_onoff, R.id.edt_mode, R.id.edt_temp, R.id.edt_wind, R.id.edt_s_onoff, R.id.edt_s_mode,
                    R.id.edt_s_wind, R.id.edt_s_temp, R.id.edt_s_sensor, R.id.edt_s_pm25, R.id.edt_s_humidity};
            for (int i = 0; i < ids.length; i++) {
                type(air, ids[i], "2/0/" + i);
            }
            air.save(null);
            assertEquals(BaseActivity.RESULT_ADD, shadowOf(air).getResultCode());
            KNXDevice ac = (KNXDevice) shadowOf(air).getResultIntent().getSerializableExtra("device");
            assertEquals(KNXDevice.TYPE_AIR, ac.attributes);
            assertEquals("2/0/0", ac.onoff);
            assertEquals("2/0/10", ac.s_humidity);
            assertNull(ac.s_aqi);
            answer(activity, addIntent, air);
            assertEquals(List.of("lamp", "aircon"), rows(list));

            // a click on the lamp opens the light editor on it; the saved lamp replaces it
            row(list, 0).performClick();
            // The lamp's switch kind has no case of its own in editorOf, so the click starts
            // LightActivity.
            Intent editIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(LightActivity.class.getName(), editIntent.getComponent().getClassName());
            LightActivity light = editor(LightActivity.class, editIntent);
            // The editor shows the passed device's id and address, so the edit starts from its
            // stored values.
            assertEquals("lamp1", text(light, R.id.edt_id));
            assertEquals("1/1/1", text(light, R.id.edt_address));
            type(light, R.id.edt_name, "ceiling lamp");
            light.save(null);
            // An editor opened with a device answers RESULT_UPDATE, which makes DevicesActivity
            // replace the entry with the same id instead of appending, so the renamed lamp stays
            // first.
            assertEquals(BaseActivity.RESULT_UPDATE, shadowOf(light).getResultCode());
            answer(activity, editIntent, light);
            assertEquals(List.of("ceiling lamp", "aircon"), rows(list));

            activity.save(null);
            // The list comes back under result code 201, the value of RESULT_ADD.
            assertEquals(201, shadowOf(activity).getResultCode());
            @SuppressWarnings("unchecked")
            List<KNXDevice> result = (List<KNXDevice>) shadowOf(activity).getResultIntent().getSerializableExtra("devices");
            assertEquals(2, result.size());
            // The first entry is the edited lamp with its id and address kept, and both entries
            // carry the room's id, which onActivityResult sets on every returned device.
            assertEquals("lamp1", result.get(0).id);
            assertEquals("1/1/1", result.get(0).address);
            assertEquals("room1", result.get(0).room);
            assertEquals("room1", result.get(1).room);
        }
    }

    @Test
    public void eachLightKindShowsAndSavesItsOwnRows() {
        LightActivity light = editor(LightActivity.class, new Intent());
        // Spinner positions are the light kinds in the editor's order; position 1 changes the
        // tv_switch label and adds the status and brightness rows to the switch row.
        select(light, R.id.sp_light, 1);
        assertEquals("亮度地址", text(light, R.id.tv_switch));
        assertVisible(light, R.id.ll_switch, R.id.ll_switchstatus, R.id.ll_bright);
        assertGone(light, R.id.ll_colourtemp, R.id.ll_rgb);
        // Back at position 0 the label returns and the brightness, colour-temperature and RGB rows
        // hide again.
        select(light, R.id.sp_light, 0);
        assertEquals("开关地址", text(light, R.id.tv_switch));
        assertGone(light, R.id.ll_bright, R.id.ll_colourtemp, R.id.ll_rgb);
        // Position 4 replaces the switch row with brightness and colour temperature and keeps the
        // status row.
        select(light, R.id.sp_light, 4);
        assertVisible(light, R.id.ll_bright, R.id.ll_colourtemp, R.id.ll_switchstatus);
        assertGone(light, R.id.ll_switch, R.id.ll_rgb);

        // rgb hides and drops the white channel that rgbww shows and keeps
        type(light, R.id.edt_switch_r, "3/0/1");
        type(light, R.id.edt_switch_w, "3/0/4");
        type(light, R.id.edt_brightnessstatus_w, "3/0/8");
        // The plain address is typed too; the rgb save below returns it as null, like the white
        // switch.
        type(light, R.id.edt_address, "3/0/9");
        // Position 2 is rgbww, as the reopened rgbww device below confirms: it shows the RGB block
        // with its white-channel rows and hides the switch rows.
        select(light, R.id.sp_light, 2);
        assertVisible(light, R.id.ll_rgb, R.id.ll_switch_w, R.id.ll_brightnessstatus_w);
        assertGone(light, R.id.ll_switch, R.id.ll_switchstatus);
        select(light, R.id.sp_light, 3);
        assertVisible(light, R.id.ll_rgb);
        assertGone(light, R.id.ll_switch_w, R.id.ll_switchstatus_w, R.id.ll_brightness_w, R.id.ll_brightnessstatus_w);
        // Saved at position 3 the kind is rgb, and only the fields its rows show are kept, so the
        // red switch survives.
        light.save(null);
        assertEquals(BaseActivity.RESULT_ADD, shadowOf(light).getResultCode());
        KNXDevice rgb = (KNXDevice) shadowOf(light).getResultIntent().getSerializableExtra("device");
        assertEquals(KNXDevice.TYPE_RGB, rgb.attributes);
        assertEquals("3/0/1", rgb.switch_r);
        assertNull(rgb.switch_w);
        assertNull(rgb.address);

        // An rgbww device opens with the spinner on position 2 and its white rows visible, and
        // saving it unchanged keeps its white addresses.
        Intent edit = new Intent().putExtra("device", rgbww());
        LightActivity editing = editor(LightActivity.class, edit);
        assertEquals(2, ((Spinner) editing.findViewById(R.id.sp_light)).getSelectedItemPosition());
        assertVisible(editing, R.id.ll_switch_w);
        editing.save(null);
        KNXDevice saved = (KNXDevice) shadowOf(editing).getResultIntent().getSerializableExtra("device");
        assertEquals("4/0/4", saved.switch_w);
        assertEquals("4/0/8", saved.brightnessstatus_w);
    }

    private static KNXDevice rgbww() {
        KNXDevice device = new KNXDevice();
        device.id = "led1";
        device.attributes = KNXDevice.TYPE_RGBWW;
        device.switch_r = "4/0/1";
        device.switch_w = "4/0/4";
        device.brightnessstatus_w = "4/0/8";
        return device;
    }

    @Test
    public void curtainKindFollowsItsSpinner() {
        CurtainActivity curtain = editor(CurtainActivity.class, new Intent());
        // Position 1 is the roller kind, as the saved attributes confirm.
        select(curtain, R.id.sp_curtain, 1);
        type(curtain, R.id.edt_name, "blind");
        type(curtain, R.id.edt_address, "5/0/1");
        type(curtain, R.id.edt_status, "5/0/2");
        curtain.save(null);
        assertEquals(BaseActivity.RESULT_ADD, shadowOf(curtain).getResultCode());
        KNXDevice roller = (KNXDevice) shadowOf(curtain).getResultIntent().getSerializableExtra("device");
        assertEquals(KNXDevice.TYPE_ROLLER, roller.attributes);
        assertEquals("5/0/1", roller.address);
        assertEquals("5/0/2", roller.status);

        // Reopening the roller selects position 1 from its attributes; moving to 0 and saving
        // keeps the id, changes the kind to curtain and answers RESULT_UPDATE.
        CurtainActivity editing = editor(CurtainActivity.class, new Intent().putExtra("device", roller));
        assertEquals(1, ((Spinner) editing.findViewById(R.id.sp_curtain)).getSelectedItemPosition());
        select(editing, R.id.sp_curtain, 0);
        editing.save(null);
        assertEquals(BaseActivity.RESULT_UPDATE, shadowOf(editing).getResultCode());
        KNXDevice saved = (KNXDevice) shadowOf(editing).getResultIntent().getSerializableExtra("device");
        assertEquals(KNXDevice.TYPE_CURTAIN, saved.attributes);
        assertEquals(roller.id, saved.id);
    }

    private static void assertVisible(Activity activity, int... ids) {
        for (int id : ids) {
            // The resource entry name is the failure message, so a failing check names the row.
            assertEquals(activity.getResources().getResourceEntryName(id), View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    private static void assertGone(Activity activity, int... ids) {
        for (int id : ids) {
            // Only GONE passes; a row left INVISIBLE fails the check.
            assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, activity.findViewById(id).getVisibility());
        }
    }
}
