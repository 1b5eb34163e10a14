/*
 * Drives the start-up screens through Robolectric: DealsActivity is filled in field by field and
 * saved, and MainActivity is given a name and IP before its buttons are clicked. Results are read
 * from the "transassist" shared preferences, from the snackbar text and from the intents the
 * activity started. The first test writes the dealer on its first launch and then expects a second
 * launch in the same test to skip the form, so that step depends on the save before it.
 */
package com.renbevo.transassist.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;



import com.renbevo.transassist.R;
import com.renbevo.transassist.bean.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's start: the dealer form on a first start, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Mode 0 is MODE_PRIVATE; the assertions expect DealsActivity to write its dealer_* keys into
     * this store.
     */
    private static SharedPreferences preferences() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("transassist", 0);
    }

    /**
     * Idles the main looper first so that a snackbar posted by the handler is attached before the
     * lookup; gives null when no snackbar view is present.
     */
    static String snackbarText(android.app.Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Throws ClassCastException if the id does not belong to an EditText.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void firstStartSavesTheDealerAndOpensMain() {
        try (ActivityController<DealsActivity> controller = Robolectric.buildActivity(DealsActivity.class).setup()) {
            DealsActivity activity = controller.get();
            // The form is shown only because no dealer is stored yet.
            assertNotNull(activity.findViewById(R.id.edt_dealer));
            type(activity, R.id.edt_dealer, "Dealer Ltd");
            type(activity, R.id.edt_address, "1 Road");
            type(activity, R.id.edt_phone, "13800000000");
            // Calls the save handler directly with a null view instead of clicking, so this works
            // only while the handler ignores its argument.
            activity.saveDealers(null);
            // With edt_tel still empty, the save must show this snackbar, write no preference and
            // start no activity.
            assertEquals("电话不能为空", snackbarText(activity));
            assertTrue(preferences().getAll().isEmpty());
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Once edt_tel is filled, all four fields are stored under dealer_* keys, MainActivity
            // is started and the form finishes.
            type(activity, R.id.edt_tel, "010-1234");
            activity.saveDealers(null);
            assertEquals("Dealer Ltd", preferences().getString("dealer_name", null));
            assertEquals("1 Road", preferences().getString("dealer_address", null));
            assertEquals("010-1234", preferences().getString("dealer_tel", null));
            assertEquals("13800000000", preferences().getString("dealer_phone", null));
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        // With the dealer now saved, a fresh launch must forward straight to MainActivity and
        // finish without waiting for input.
        try (ActivityController<DealsActivity> later = Robolectric.buildActivity(DealsActivity.class).setup()) {
            assertEquals(MainActivity.class.getName(), shadowOf(later.get()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(later.get().isFinishing());
        }
    }

    @Test
    public void mainOpensEachScreenWithTheDevice() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            type(activity, R.id.edt_name, "hall");
            activity.findViewById(R.id.btn_knx).performClick();
            // getNextStartedActivity consumes the intent it returns, so each later check sees only
            // the intent from the click just before it.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("IP不能为空", snackbarText(activity));

            type(activity, R.id.edt_ip, "127.0.0.1");
            activity.findViewById(R.id.btn_knx).performClick();
            assertOpened(shadowOf(activity).getNextStartedActivity(), KnxConfigAcitity.class);
            // The name and IP typed earlier still apply, so the M100 button must pass the same
            // Device.
            activity.findViewById(R.id.btn_m100).performClick();
            assertOpened(shadowOf(activity).getNextStartedActivity(), M100ConfigureActivity.class);
        }
    }

    /**
     * Fails with a NullPointerException rather than an assertion error if no component or "device"
     * extra is present.
     */
    private static void assertOpened(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Device device = (Device) intent.getSerializableExtra("device");
        assertEquals("hall", device.name);
        assertEquals("127.0.0.1", device.ip);
    }
}
