/*
 * Checks the launch screen. With location granted, it asks to turn Bluetooth on and asks again
 * after each refusal. About two seconds after Bluetooth is on, it opens the connecting screen and
 * finishes, having reset the pages preference to "intro" and the interval value to "1". Without
 * location it stays open and starts nothing.
 */
package chois.xpointer.xelfiedslr.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;

import chois.xpointer.xelfiedslr.ScreensTestBase;
import chois.xpointer.xelfiedslr.bluetooth.ConnectingActivity;

import host.Start;

import org.junit.Test;

public class IntroTest extends ScreensTestBase {

    private Activity launch() throws Exception {
        // Launched through the package's launch intent, so the test also checks that Intro is the
        // launcher screen.
        return Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void grantedLaunchAsksForBluetoothUntilAllowedThenOpensConnectingWithKeysReset() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // freshProcess turned Bluetooth on, so it is turned off here.
        BluetoothAdapter.getDefaultAdapter().disable();
        SharedPreferences pref = app.getSharedPreferences("introPass", 0);
        pref.edit().putString("pages", "IR_Bulb").putString("tempIndex_interval_dValue", "30").commit();

        Activity intro = launch();
        assertTrue(intro instanceof Intro);
        Intent ask = shadowOf(intro).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(intro).receiveResult(ask, Activity.RESULT_CANCELED, null);
        ask = shadowOf(intro).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(intro).receiveResult(ask, Activity.RESULT_OK, null);
        idle(1900);
        // The connecting screen is not started by 1.9 s after the OK, but is by 2.1 s.
        assertNull(nextScreen(intro));
        idle(200);
        assertEquals(ConnectingActivity.class.getName(), nextScreen(intro));
        assertTrue(intro.isFinishing());
        assertEquals("intro", pref.getString("pages", null));
        assertEquals("1", pref.getString("tempIndex_interval_dValue", null));
    }

    @Test
    public void bluetoothAlreadyOnGoesStraightToConnecting() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity intro = launch();
        // No enable request is made when Bluetooth is already on.
        assertNull(shadowOf(intro).getNextStartedActivityForResult());
        idle(2100);
        assertEquals(ConnectingActivity.class.getName(), nextScreen(intro));
    }

    @Test
    public void deniedLocationKeepsIntroOpen() throws Exception {
        // No permission is granted in this test, so location counts as denied.
        Activity intro = launch();
        idle(3000);
        assertNull(shadowOf(intro).getNextStartedActivityForResult());
        assertNull(nextScreen(intro));
        assertFalse(intro.isFinishing());
    }
}
