/*
 * The start: runs the app under Robolectric, its host here, as a phone would. The manifest's
 * launcher activity comes up, the user grants location and allows Bluetooth when asked, and the
 * Xelfie dongle stand-in is powered on nearby. Each screen that comes up is printed, and for the
 * connecting screen the device names it lists.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import chois.xpointer.xelfiedslr.R;
import chois.xpointer.xelfiedslr.bluetooth.BleSingletonGoogleApi;
import chois.xpointer.xelfiedslr.bluetooth.ConnectingActivity;
import chois.xpointer.xelfiedslr.setting.MyItem;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        JUnitCore.main(Start.class.getName());
    }

    @Test
    public void phone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        XelfieDongle dongle = new XelfieDongle("00:11:22:33:44:55", "Xelfie-D");

        Activity intro = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent askBluetooth = shadowOf(intro).getNextStartedActivityForResult().intent;
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(intro).receiveResult(askBluetooth, Activity.RESULT_OK, null);
        idle(2000);

        Activity connecting = open(shadowOf(intro).getNextStartedActivity());
        dongle.advertise();
        idle(1000);
        ListView list = connecting.findViewById(R.id.list_ip);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  lists " + ((MyItem) list.getItemAtPosition(i)).getName());
        }
    }

    /**
     * Brings up the activity that the intent names, as the system does, and prints it. Frames come
     * at a display's pace, not all at once, so a running animation lets time go on. A connecting
     * screen sets Bluetooth up on a thread of its own and scans 500 ms after it shows:
     * both are waited for.
     */
    public static Activity open(Intent intent) throws Exception {
        ShadowChoreographer.setPaused(true);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("screen: " + screen.getSimpleName());
        if (activity instanceof ConnectingActivity) {
            for (int i = 0; i < 400 && BleSingletonGoogleApi.getInstance().getBluetoothAdapter() != BluetoothAdapter.getDefaultAdapter(); i++) {
                Thread.sleep(5);
            }
            idle(600);
        }
        return activity;
    }

    /**
     * Lets the app's main thread run for the given time, a millisecond at a time: a longer step
     * jumps to its end as soon as a frame is pending, and tasks posted on the way come late.
     */
    public static void idle(long millis) {
        for (long i = 0; i < millis; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
