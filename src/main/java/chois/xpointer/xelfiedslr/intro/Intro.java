/*
 * Runs the app's start screen: it asks for fine-location permission, and once that is granted it
 * resets the shared "introPass" preferences to their defaults. It then makes sure Bluetooth is on,
 * asking again each time the user cancels, and drops any existing BLE connection through the
 * BleSingletonGoogleApi singleton. After a 2-second delay it opens ConnectingActivity and closes
 * itself. The preference keys written here are the ones the wheel picker popups read back as their
 * starting state.
 */
package chois.xpointer.xelfiedslr.intro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import chois.xpointer.xelfiedslr.R;
import chois.xpointer.xelfiedslr.bluetooth.BleSingletonGoogleApi;
import chois.xpointer.xelfiedslr.bluetooth.ConnectingActivity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

public class Intro extends Activity {

    private final String TAG = Intro.class.getSimpleName();

    /**
     * Request code for the enable-Bluetooth dialog; onActivityResult only logs the request code
     * and branches on the result code alone.
     */
    private final int REQUEST_ENABLE_BT = 0;
    /**
     * Static and filled in by Init, so it is set only after the permission has been granted.
     */
    private static BluetoothAdapter mAdapter;
    SharedPreferences.Editor edit;
    SharedPreferences pref;

    boolean isBTConnecting;

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro);

        // Same preference file the picker popups open, so the defaults written in Init become
        // their starting values.
        pref = getSharedPreferences("introPass", Activity.MODE_PRIVATE);
        // The editor is kept as a field because Init writes through it later, from the permission
        // callback.
        edit = pref.edit();

        // Init runs only from the granted callback; on denial the activity just stays on the intro
        // layout.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Init();
                System.out.println("asdasd");
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                System.out.println("qwe");
            }
        };
        // check() starts the permission request; the listener callbacks arrive later, after
        // onCreate has returned.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("")
                .setPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }

    /**
     * Writes the default preferences first and then branches on whether Bluetooth is on, so the
     * defaults are in place whichever path reaches splash.
     */
    private void Init() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();

        // The defaults match the popups' fallbacks, for example "tempIndex_interval_dValue" "1"
        // with index 0, which is the first day-wheel entry. The false "changedcheck" flags make
        // the popups reset their wheels to index 0.
        edit.putString("page", "Intro");
        edit.putString("pages", "intro");
        edit.putBoolean("changedcheck", false);
        edit.putBoolean("changedcheck_bulb", false);
        edit.putString("bulbIndex_interval_yValue", "1");
        edit.putInt("bulbIndex_intervaly", 0);
        edit.putString("bulb_interval", "0");
        edit.putString("temp_interval", "0");
        edit.putInt("tempIndex_intervaly", 0);
        edit.putInt("tempIndex_intervalm", 0);
        edit.putInt("tempIndex_intervald", 0);
        edit.putString("tempIndex_interval_yValue", "0");
        edit.putString("tempIndex_interval_mValue", "0");
        edit.putString("tempIndex_interval_dValue", "1");
        edit.putString("set_interval_data_min", "-");
        edit.putInt("Xelfie2_Page", 0);


        // commit() writes synchronously, so the defaults are stored before any later activity
        // reads them.
        edit.commit();

        // A disabled adapter raises the system enable dialog, and the flow resumes in
        // onActivityResult. An enabled one goes straight on to splash.
        if (!mAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            BleSingletonGoogleApi.getInstance().disconnectIfAny();
            splash();
        }
    }

    /**
     * RESULT_OK continues to splash, while RESULT_CANCELED shows the dialog again, so the screen
     * cannot move on until Bluetooth is on. Any other result code is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            BleSingletonGoogleApi.getInstance().disconnectIfAny();
            splash();
        } else if (resultCode == RESULT_CANCELED) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        Log.w("bluetooth", "resultCode : " + resultCode);
        Log.w("bluetooth", "requeseCode : " + requestCode);

    }

    /**
     * The Handler is created on the thread that calls splash, which here is the UI thread. The
     * delayed empty message fires handleMessage after 2000 ms; it starts ConnectingActivity and
     * finishes Intro, so Back does not return to the start screen.
     */
    public void splash() {
        Handler hd = new Handler() {
            public void handleMessage(Message msg) {
                Intent intent_connect = new Intent(Intro.this, ConnectingActivity.class);
                startActivity(intent_connect);
                finish();
            }
        };
        hd.sendEmptyMessageDelayed(0, 2000);
    }
}
