/*
 * Base for the screen tests: before each test it clears the app's static state, turns Bluetooth on
 * and makes a new dongle, and it offers helpers that drive the app as a user would. connectTo runs
 * the whole path from the connecting screen's list to the chosen capture screen. The press, fling
 * and idle helpers let posted work and timers run, and assertLastFrame checks written frames
 * against the dongle's frame list.
 */
package chois.xpointer.xelfiedslr;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ListView;

import chois.xpointer.xelfiedslr.bluetooth.BleSingletonGoogleApi;
import chois.xpointer.xelfiedslr.bluetooth.ConnectingActivity;

import host.Start;
import host.XelfieDongle;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app's screens under Robolectric with Bluetooth on and the dongle stand-in in range.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreensTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made anew in freshProcess, so frames and links never carry over between tests.
     */
    protected XelfieDongle dongle;

    /** Robolectric keeps the app's static fields from test to test; a new process has them cleared. */
    @Before
    public void freshProcess() {
        clear(BleSingletonGoogleApi.class, null, "bluetoothGatt", "connectedDevice", "multiByteCharacteristic");
        clear(BleSingletonGoogleApi.class, false, "isConnectedState");
        clear(WirelessReleaseActivity.class, false, "checkFirst");
        clear(TimeLapseActivity.class, false, "isShootStart", "isShootCheck", "isCounting", "checkFirst");
        clear(BulbActivity.class, false, "isShoot_bulb", "isShootcheck", "isCounting", "checkFirst");
        BluetoothAdapter.getDefaultAdapter().enable();
        // Its name, Xelfie-D, is the row text the connecting tests expect.
        dongle = new XelfieDongle("00:11:22:33:44:55", "Xelfie-D");
    }

    private static void clear(Class<?> type, Object value, String... fields) {
        for (String field : fields) {
            ReflectionHelpers.setStaticField(type, field, value);
        }
    }

    protected Activity open(Class<? extends Activity> screen) throws Exception {
        return Start.open(new Intent(app, screen));
    }

    /** Opens the connecting screen and lets it find the dongle. */
    protected ConnectingActivity findDongle() throws Exception {
        ConnectingActivity connecting = (ConnectingActivity) open(ConnectingActivity.class);
        dongle.advertise();
        idle(1000);
        return connecting;
    }

    /** Finds the dongle, taps it and opens the capture screen that "pages" names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T connectTo(String pages) throws Exception {
        // commit writes synchronously, so the value is stored before the connecting screen reads
        // it; "intro", "IR_time" and "IR_Bulb" lead to the wireless, time-lapse and bulb screens.
        app.getSharedPreferences("introPass", 0).edit().putString("pages", pages).commit();
        ConnectingActivity connecting = findDongle();
        tapRow(connecting, 0);
        // The connection is accepted only after this wait, and the capture screen is started
        // within the following 1100 ms.
        idle(450);
        dongle.acceptConnection();
        idle(1100);
        // The cast is unchecked, so T must match the screen that pages leads to.
        return (T) Start.open(shadowOf(connecting).getNextStartedActivity());
    }

    protected static void tapRow(Activity connecting, int position) {
        ListView list = connecting.findViewById(R.id.list_ip);
        // The adapter builds the row view itself, and the position also serves as the id, as
        // MyListAdapter.getItemId returns.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the view and lets a frame pass. */
    protected static void press(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(20);
    }

    /** A quick horizontal swipe on the screen's background; a negative distance goes left. */
    protected static void fling(Activity screen, float distance) {
        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 500, 0));
        // The events are 10 ms apart; with -300 the finger goes from x 400 through 250 to 100.
        screen.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400 + distance / 2, 500, 0));
        screen.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 400 + distance, 500, 0));
    }

    protected static String nextScreen(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so a second call sees the next
        // intent or null.
        return next == null ? null : next.getComponent().getClassName();
    }

    protected static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    protected void assertLastFrame(int... bytes) {
        // Bytes that are not given stay zero, so a call with six values checks all eight bytes.
        byte[] expected = new byte[8];
        for (int i = 0; i < bytes.length; i++) {
            expected[i] = (byte) bytes[i];
        }
        assertArrayEquals(expected, dongle.frames.get(dongle.frames.size() - 1));
    }

    protected static void idle(long millis) {
        Start.idle(millis);
    }
}
