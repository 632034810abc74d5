/*
 * Scans for Bluetooth LE dongles through the BleSingletonGoogleApi singleton, lists the named
 * ones, connects to the one tapped (or reconnects to the last one chosen), and opens the next
 * screen once the link and its characteristics are ready. onCreate registers this activity as the
 * singleton's callback, builds the views and starts BLE on a worker thread; onResume starts the
 * scan. Each scan result is handed to checkRegisteredDevice on the main thread, which appends new
 * MAC addresses to four parallel lists that the tap handler indexes by row position. Disconnects,
 * failed taps and the refresh button all stop scanning, clear the lists, refresh the adapter and
 * scan again. The "introPass" preferences carry the entry page, the last chosen address and the
 * target screen.
 */
package chois.xpointer.xelfiedslr.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import chois.xpointer.xelfiedslr.BulbActivity;
import chois.xpointer.xelfiedslr.R;
import chois.xpointer.xelfiedslr.TimeLapseActivity;
import chois.xpointer.xelfiedslr.WirelessReleaseActivity;
import chois.xpointer.xelfiedslr.help.ConnectingHelpActivity;
import chois.xpointer.xelfiedslr.setting.MyItem;
import chois.xpointer.xelfiedslr.setting.MyListAdapter;

import java.util.ArrayList;

public class ConnectingActivity extends Activity implements BluetoothGattCallbackInterface {

    private String TAG = "ConnectingActivity";

    /**
     * True only when the "page" preference read "Intro" as init ran; checkRegisteredDevice
     * auto-reconnects only while this is set.
     */
    boolean isHome = false;
    /**
     * Set when the help screen is opened; onResume then empties the device lists before scanning
     * again.
     */
    boolean isGoHelp = false;
    LinearLayout layout_devicelist;
    /**
     * Holds the most recent row built in checkRegisteredDevice.
     */
    private MyItem item;
    private LinearLayout layout_disconnected;
    ListView list_device;

    SharedPreferences pref;
    SharedPreferences.Editor edit;

    private boolean isFocusActivity;
    /**
     * Shown while a connection is attempted; the BLE callbacks change its message and cancel it.
     */
    private ProgressDialog bluetoothConnectingDialog = null;

    /**
     * Index i of dongleList, macList, connectCheckList and, once its delayed add has run, list all
     * describe the same device, because checkRegisteredDevice appends to all four in one step. The
     * ListView row position is used directly as that index.
     */
    private ArrayList<BluetoothDevice> dongleList;
    private ArrayList<MyItem> list;
    private ArrayList<String> macList;
    /**
     * Gets 1 for every entry added or seen again; the tap handler also sets every entry to 1.
     */
    private ArrayList<Integer> connectCheckList;
    private TextView txt_connected;
    private MyListAdapter myAdapter;

    private LinearLayout devicelist_layout;
    /**
     * Address of the most recent tap-initiated connect request.
     */
    protected String mAddress;
    protected int selectedItemPos;
    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * addList posts through this handler and clearList cancels everything pending on it, which is
     * how a queued row add is dropped. It is static, so that cancel also covers posts made by any
     * other instance.
     */
    static Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setdevice);
        // The singleton must hold this activity as its callback before scanning starts, so that
        // scan and connection events reach the methods below.
        BleSingletonGoogleApi.getInstance().initBleSingleton(this, this);
        BleSingletonGoogleApi.getInstance().setBluetoothGattCallbackInterface(this);
        // init runs before the scan begins, because checkRegisteredDevice needs the lists and pref
        // it creates.
        init();
        initBleAndScan();

    }


    private void init() {

        // "page" is read before it is written here in "introPass": checkRegisteredDevice()
        // auto-reconnects only when this screen came from Intro.
        pref = this.getSharedPreferences("introPass", Activity.MODE_PRIVATE);
        edit = pref.edit();
        isHome = pref.getString("page", "").equals("Intro");
        edit.putString("page", "connecting");
        // commit writes synchronously, so "page" reads "connecting" before any other screen looks
        // at it.
        edit.commit();

        // Set spinner/dialog for when connecting with our Xelfie Bluetooth 4.0 module.
        bluetoothConnectingDialog = new ProgressDialog(this);
        bluetoothConnectingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With outside taps ignored, the dialog stays up until a callback or the error path
        // cancels it.
        bluetoothConnectingDialog.setCanceledOnTouchOutside(false);

        // The adapter is bound to list, so rows appear only after addList's delayed add and a
        // later notifyDataSetChanged.
        list_device = (ListView) findViewById(R.id.list_ip);

        connectCheckList = new ArrayList<>();
        macList = new ArrayList<>();
        dongleList = new ArrayList<>();
        list = new ArrayList<>();
        myAdapter = new MyListAdapter(this, R.layout.my_devicelist, list);
        layout_devicelist = (LinearLayout) findViewById(R.id.devicelist_lyaout);
        layout_disconnected = (LinearLayout) findViewById(R.id.layout_disconnected);
        txt_connected = (TextView) findViewById(R.id.txt_connected);
        list_device.setAdapter(myAdapter);
        list_device.setDivider(new ColorDrawable(Color.TRANSPARENT)); // Set divider line between the list layout items to be transparent
        list_device.setDividerHeight(20); // Set divider line between the list layout items to have hieght size as 20 pixels
        list_device.setOnItemClickListener(deviceClickListener);


    }


    /**
     * startBle runs on a new thread rather than the main thread. bluetoothAdapter stays null until
     * that thread reaches its assignment, and the refresh button and error path read it.
     */
    public void initBleAndScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "initBleAndScan is running Thread name : " + Thread.currentThread().getName());
                initBleApi18();
            }
        }).start();
    }


    private void initBleApi18() {
        // A failure is only logged; the adapter is still fetched from the singleton.
        if (!BleSingletonGoogleApi.getInstance().startBle(this)) {
            Log.e(TAG, "startBle() failed");
        }
        bluetoothAdapter = BleSingletonGoogleApi.getInstance().getBluetoothAdapter();

    }


    /**
     * Checks if device API is 18 or 19
     *
     * @return true - if API is 18 or 19
     */
    public static boolean checkDeviceApi18() {
        // SDK_INT 18 (JELLY_BEAN_MR2) or 19 (KITKAT) yields true; for example, 21 yields false.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) ? true : false;
    }


    /**
     * Checks if the intended Bluetooth 4.0 device (in our case, Xelfie dongle) is bluetooth-connected.
     *
     * @return true - if connected
     */
    public static boolean isBluetoothConnected() {
        return BleSingletonGoogleApi.getInstance().isConnected();
    }


    /**
     * Handles the help icon and the refresh background; other view ids fall through unchanged.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.img_help_bt: {
                isGoHelp = true;
                Intent intent_done = new Intent(this, ConnectingHelpActivity.class);
                startActivity(intent_done);
                break;
            }
            case R.id.ptr_bg: {

                // Scanning is stopped before the lists are cleared, and it is restarted only after
                // the clear, the adapter refresh and the panel check have been queued.
                BleSingletonGoogleApi.getInstance().scan(false);
                if (bluetoothAdapter.isEnabled()) {
                    Log.i(TAG, "onRefresh");
                    clearList(list);
                    connectCheckList.clear();
                    macList.clear();
                    dongleList.clear();
                    refreshAdapter();

                    // After 200 ms, the "disconnected" panel is shown if dongleList is still
                    // empty; otherwise the "connected" text is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dongleList.size() == 0) {
                                layout_disconnected.setVisibility(View.VISIBLE);
                                txt_connected.setVisibility(View.GONE);
                            } else {
                                layout_disconnected.setVisibility(View.GONE);
                                txt_connected.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 200);
                    BleSingletonGoogleApi.getInstance().scanAgain(true);
                }


                break;
            }
        }
    }


    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            // The row position indexes macList and dongleList. This matches the tapped row because
            // rows are added in the same order as those lists.
            selectedItemPos = position;

            for (int i = 0; i < macList.size(); i++) {
                connectCheckList.set(i, 1);
            }

            try {
                bluetoothConnectingDialog.setMessage(getResources().getString(R.string.auto_connecting_xelfie));
                bluetoothConnectingDialog.show();
                // An out-of-range position or any other exception here is routed to the catch
                // block instead of connecting.
                String address = macList.get(position);
                Log.i(TAG, "request connect to " + dongleList.get(position).getName());
                mAddress = address;
                BleSingletonGoogleApi.getInstance().connect(mAddress);
                Log.i(TAG, "request connect to : " + address);
                // Saved so that checkRegisteredDevice can reconnect to this address automatically
                // on a later visit from Intro.
                edit.putString("selectedItemAddress", address);
                edit.commit();
            } catch (Exception e) {
                Handler delay1 = new Handler(getMainLooper());
                delay1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothConnectingDialog.setMessage("Error. Please Retry. ");
                        bluetoothConnectingDialog.show();
                    }
                }, 0);
                Handler delay = new Handler(getMainLooper());
                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothConnectingDialog.cancel();
                        BleSingletonGoogleApi.getInstance().scan(false);
                        if (bluetoothAdapter.isEnabled()) {
                            Log.i(TAG, "onRefresh");
                            clearList(list);
                            connectCheckList.clear();
                            macList.clear();
                            dongleList.clear();
                            refreshAdapter();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (dongleList.size() == 0) {
                                        layout_disconnected.setVisibility(View.VISIBLE);
                                        txt_connected.setVisibility(View.GONE);
                                    } else {
                                        layout_disconnected.setVisibility(View.GONE);
                                        txt_connected.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 200);
                            BleSingletonGoogleApi.getInstance().scanAgain(true);
                        }
                    }
                }, 1500);
            }


        }
    };


    /**
     * The add is posted 200 ms later on the main thread, so list briefly has fewer entries than
     * macList and dongleList. clearList() drops an add that is still pending.
     */
    private void addList(final ArrayList<MyItem> list, final MyItem item) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after the post, unless clearList has removed it first.
                list.add(item);
            }
        }, 200);
    }


    /**
     * The clear runs on the UI thread, immediately if the caller is already there. Callers clear
     * the other three lists directly, right after calling this.
     */
    private void clearList(final ArrayList<MyItem> list) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A null token removes every pending callback and message on mHandler, so no
                // queued addList can re-insert a row after the clear.
                mHandler.removeCallbacksAndMessages(null);
                list.clear();
            }
        });

    }


    /**
     * notifyDataSetChanged is posted with the same 200 ms delay as addList. In
     * checkRegisteredDevice the add is queued first, so the new row is in the list when the
     * adapter refreshes.
     */
    private synchronized void refreshAdapter() {
        Handler delayStart = new Handler(Looper.getMainLooper());
        delayStart.postDelayed(new Runnable() {
            @Override
            public void run() {
                myAdapter.notifyDataSetChanged();
            }
        }, 200);
    }


    /**
     * Registration results need no action on this screen.
     */
    @Override
    public void onAppRegisteredInvokedWithSuccess() {
    }


    @Override
    public void onAppRegisteredInvokedWithFailure() {
    }


    @Override
    public void onScanResultInvoked(final BluetoothDevice device) {
        Log.d(TAG, "----> onScanResultInvoked.");

        // Devices with a null or empty name are skipped, so they never get a row.
        if (device.getName() == null || device.getName().equals("")) {
            Log.d(TAG, "----> device name is null.");
        } else {
            // The 500 ms post moves checkRegisteredDevice onto the main thread, where the lists
            // and views are changed.
            Handler delay = new Handler(Looper.getMainLooper());
            delay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkRegisteredDevice(device);
                }
            }, 500);
        }
    }


    /**
     * Adds a device once per MAC address. For example, a second result for an address already at
     * index 2 only sets connectCheckList[2] to 1 and returns. A new address is appended to all
     * four lists.
     */
    private void checkRegisteredDevice(BluetoothDevice device) {
        Log.d(TAG, "----> checkRegisteredDevice.");
        String macAddr = device.getAddress();
        for (int i = 0; i < macList.size(); i++) {
            if (macList.get(i).equals(macAddr)) {
                connectCheckList.set(i, 1); // The bluetooth dongle with this macAddr is in the list
                return;
            }
        }

        // The bluetooth dongle with this macAddr is not in the list yet.
        item = new MyItem(device.getName());
        addList(list, item);
        macList.add(macAddr);
        dongleList.add(device);
        connectCheckList.add(1);
        refreshAdapter();

        // After 200 ms, the adapter is refreshed again and the panels are switched. Because an
        // entry was just appended, dongleList is non-empty unless a clear ran in between.
        Handler delay2 = new Handler(Looper.getMainLooper());
        delay2.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
                if (dongleList.size() == 0) {
                    layout_disconnected.setVisibility(View.VISIBLE);
                    txt_connected.setVisibility(View.GONE);
                } else {
                    layout_disconnected.setVisibility(View.GONE);
                    txt_connected.setVisibility(View.VISIBLE);
                }
            }
        }, 200);

        // If the newly listed address is the one last chosen, reconnect without a tap, but only
        // when this screen came from Intro.
        final String selectedAddress = pref.getString("selectedItemAddress", null);
        if (selectedAddress != null) {
            if (selectedAddress.equals(macAddr)) {

                // isHome is read when this runnable runs, 200 ms later, rather than when the
                // device was listed.
                Handler delay = new Handler(Looper.getMainLooper());
                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isHome) {
                            bluetoothConnectingDialog.setMessage(getResources().getString(R.string.auto_connecting_xelfie));
                            bluetoothConnectingDialog.show();
                            BleSingletonGoogleApi.getInstance().connect(selectedAddress);
                        }
                    }
                }, 200);

            }
        }


    }


    @Override
    public void onConnectionStateChangeInvokedBecauseOfDisconnection(final BluetoothDevice device) {

        // Scanning is restarted first; the 800 ms step below stops it again before clearing and
        // calls scanAgain.
        BleSingletonGoogleApi.getInstance().scan(true);

        // A delay of 00 is zero ms; it only moves the message update onto the main thread.
        Handler delay = new Handler(getMainLooper());
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothConnectingDialog.setMessage(getResources().getString(R.string.disconnected_xelfie));
            }
        }, 00);


        // The device may be null, in which case the log shows a null name.
        String device_Name = null;
        if (device != null) {
            device_Name = device.getName();
        }
        Log.d(TAG, "onConnectionStateChangeInvokedBecauseOfDisconnection: disconnected with " + device_Name);

        // Timeline: the "disconnected" text appears at 0 ms, the dialog is cancelled and the lists
        // cleared at 800 ms, and the panel check runs at about 1000 ms.
        Handler delay1 = new Handler(getMainLooper());
        delay1.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothConnectingDialog.cancel();
                BleSingletonGoogleApi.getInstance().scan(false);
                Log.i(TAG, "onRefresh");
                clearList(list);
                connectCheckList.clear();
                macList.clear();
                dongleList.clear();
                refreshAdapter();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dongleList.size() == 0) {
                            layout_disconnected.setVisibility(View.VISIBLE);
                            txt_connected.setVisibility(View.GONE);
                        } else {
                            layout_disconnected.setVisibility(View.GONE);
                            txt_connected.setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);
                BleSingletonGoogleApi.getInstance().scanAgain(true);

            }
        }, 800);


    }


    /**
     * At 0 ms the "connected" text is shown and notifications are enabled on
     * multiByteCharacteristic. At 1000 ms the dialog closes, and the next screen opens only if the
     * link is still up.
     */
    @Override
    public void onConnectAndFoundCharacteristics() {
        // Update text in spinner dialog for ui / ux.
        Handler delay1 = new Handler(getMainLooper());
        delay1.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothConnectingDialog.setMessage(getResources().getString(R.string.connected_xelfie));
                BleSingletonGoogleApi.getInstance().setCharacteristicNotification(BleSingletonGoogleApi.multiByteCharacteristic, true);
            }
        }, 00);

        Handler delay2 = new Handler(getMainLooper());
        delay2.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothConnectingDialog.cancel();

                if (BleSingletonGoogleApi.getInstance().isConnected()) {

                    BleSingletonGoogleApi.getInstance().scan(false);
                    // "IR_wireless", and "intro" (also the default when the key is missing), open
                    // WirelessReleaseActivity. "IR_time" opens TimeLapseActivity, and "IR_Bulb"
                    // opens BulbActivity.
                    String pages = pref.getString("pages", "intro");
                    Intent intent_measure = null;
                    if (pages.equals("IR_wireless")) {
                        intent_measure = new Intent(ConnectingActivity.this, WirelessReleaseActivity.class);
                    } else if (pages.equals("intro")) {
                        intent_measure = new Intent(ConnectingActivity.this, WirelessReleaseActivity.class);
                    }

                    if (pages.equals("IR_time")) {
                        intent_measure = new Intent(ConnectingActivity.this, TimeLapseActivity.class);
                    }
                    if (pages.equals("IR_Bulb")) {
                        intent_measure = new Intent(ConnectingActivity.this, BulbActivity.class);
                    }

                    startActivity(intent_measure);
                    // The activity finishes after starting the next screen, so Back does not
                    // return to this one.
                    finish();
                }
            }
        }, 1000);
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
        isFocusActivity = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        isFocusActivity = true;
        Log.i(TAG, "onResume()--fresh");

        // Returning from help discards the old results before the delayed scan below refills the
        // lists.
        if (isGoHelp) {
            clearList(list);
            connectCheckList.clear();
            macList.clear();
            dongleList.clear();
            refreshAdapter();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dongleList.size() == 0) {
                        layout_disconnected.setVisibility(View.VISIBLE);
                        txt_connected.setVisibility(View.GONE);
                    } else {
                        layout_disconnected.setVisibility(View.GONE);
                        txt_connected.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
        }
        refreshAdapter();
        // The scan restarts 500 ms after resume, after the adapter refresh posted at 200 ms.
        Handler delay = new Handler(Looper.getMainLooper());
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleSingletonGoogleApi.getInstance().scan(true);
            }
        }, 500);


    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause().");
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop().");
        isFocusActivity = false;
        Thread.interrupted();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        // Scanning is stopped and the dialog dismissed, so neither outlives the activity.
        BleSingletonGoogleApi.getInstance().scan(false);
        bluetoothConnectingDialog.cancel();

        finish();

    }


}
