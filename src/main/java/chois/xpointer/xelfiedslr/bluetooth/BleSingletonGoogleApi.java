/*
 * Keeps one shared Bluetooth Low Energy session in static fields. startBle stores the manager and
 * adapter, scan passes devices whose names match a pattern to the registered listener, and connect
 * opens a GATT client after a 400 ms delay. The GATT callback starts service discovery once
 * connected, finds a characteristic starting 0000acc2 inside a service starting 0000acc0, stores
 * it as the write target, enables its notifications and tells the listener. SendData writes to
 * that characteristic, and incoming notifications are routed by page_number to one of three
 * screens. initBleSingleton and startBle must run before connect or scan, which use the context
 * and adapter they set.
 */
package chois.xpointer.xelfiedslr.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import chois.xpointer.xelfiedslr.BulbActivity;
import chois.xpointer.xelfiedslr.TimeLapseActivity;
import chois.xpointer.xelfiedslr.WirelessReleaseActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * BLE 블루투스 통신 관련 처리 싱글톤 클래스
 */
public class BleSingletonGoogleApi {
	private final static String TAG = "BleSingletonGoogleApi";
	/**
	 * Built at class load with no Looper argument, so the thread that first touches this class
	 * must have a Looper; connect's delayed task runs on that thread.
	 */
	static Handler mHandler = new Handler();
	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile BleSingletonGoogleApi uniqueInstance = null;

	/**
	 * These match the platform's profile states 0, 1 and 2, and are compared directly with
	 * newState in onConnectionStateChange.
	 */
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Standard Client Characteristic Configuration descriptor, written to tell the peripheral to
	 * start or stop notifications.
	 */
	protected final static UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static BluetoothManager bluetoothManager = null;
	private static BluetoothAdapter bluetoothAdapter = null;
	private static BluetoothDevice connectedDevice = null;
	private static BluetoothGatt bluetoothGatt = null;

	/**
	 * Discovery sets only multiByteCharacteristic, and disconnect, isConnected and close clear all
	 * three together.
	 */
	public static BluetoothGattCharacteristic oneByteCharacteristic = null;
	static BluetoothGattCharacteristic multiByteCharacteristic = null;
	private static BluetoothGattCharacteristic batteryCharacteristic = null;
	public static Context mMainContext;
	public static byte ConsumerData[] = null;
	public static byte TestData[] = null;
	public static boolean isDataReceive;
	static String connectAddress;
	static boolean stateStart = false;
	/**
	 * Chooses which screen receives notifications: 0 wireless release, 1 time lapse, 2 bulb; any
	 * other value routes nowhere.
	 */
	public static int page_number = 0;

	private static int mConnectionState = STATE_DISCONNECTED;
	// service discovery stops once this is 1
	static int discoveryState = 0;

	private static Context context = null;
	private static BluetoothGattCallbackInterface bluetoothGattCallbackInterface = null;
	private static final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d(TAG, "onConnectionStateChange (" + gatt + ") newState is " + newState);

			// Acts only while isConnectedState is false, which discovery sets true once the
			// characteristic is found, so a later connected report does not restart discovery.
			if (newState == STATE_CONNECTED && bluetoothGatt != null && isConnectedState == false) {

				if (isConnectedState == false) {
					mConnectionState = STATE_CONNECTED;
					connectedDevice = gatt.getDevice();

					// The result arrives asynchronously in onServicesDiscovered.
					bluetoothGatt.discoverServices();

					stateStart = true;
					Log.i(TAG, "Connected to GATT server.2");
					Log.i(TAG, "Attempting to start service discovery");
					discoveryState = 0;

				}
			} else if (newState == STATE_DISCONNECTED) {
				// Clearing isConnectedState lets a later connect run again; every reference to the
				// lost link is dropped.
				mConnectionState = STATE_DISCONNECTED;
				Log.i(TAG, "Disconnected from GATT server.");
				connectedDevice = null;
				oneByteCharacteristic = null;
				multiByteCharacteristic = null;
				batteryCharacteristic = null;
				isConnectedState = false;
				bluetoothGatt = null;
				// With bluetoothGatt already null, isConnected takes its else branch, clearing the
				// same fields again and returning false.
				isConnected();
				stateStart = true;
				if (bluetoothGattCallbackInterface != null) {
					bluetoothGattCallbackInterface.onConnectionStateChangeInvokedBecauseOfDisconnection(gatt.getDevice());
				}
			}
		}

		@Override
		// New services discovered
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Reads services from the stored bluetoothGatt, not from the gatt argument, so it
				// throws if the stored one was cleared meanwhile.
				List<BluetoothGattService> list = bluetoothGatt.getServices();

				Iterator<BluetoothGattService> it = list.iterator();
				String uuidStrService;
				while (it.hasNext()) {
					// When discoveryState is 1 the method returns at once and skips the remaining
					// services.
					if (discoveryState != 1) {
						BluetoothGattService svc = it.next();
						uuidStrService = svc.getUuid().toString();

						Log.d(TAG, " found  ServiceList  svc --> " + uuidStrService);

						// Compares the first eight hex digits of the lowercased UUID, so only the
						// short form matters; the rest of the UUID is ignored.
						if (svc.getUuid().toString().toLowerCase(Locale.US).startsWith("0000acc0")) {

							String uuidStr;
							Iterator<BluetoothGattCharacteristic> it2 = svc.getCharacteristics().iterator();
							while (it2.hasNext()) {
								BluetoothGattCharacteristic charItem = it2.next();
								uuidStr = charItem.getUuid().toString();
								if (uuidStr.toLowerCase(Locale.US).startsWith("0000acc2")) {
									Log.d(TAG, "connected char --> " + uuidStr);
									multiByteCharacteristic = charItem;
									// Marks setup done; connect's delayed task and the connected
									// branch above both check this flag.
									isConnectedState = true;

									// Writes the notification descriptor; it throws if
									// bluetoothGatt is null or the descriptor is missing.
									setCharacteristicNotification(svc.getUuid(), charItem.getUuid(), true);

									// Needs a registered listener; a service holding several
									// matching characteristics triggers this once per match.
									bluetoothGattCallbackInterface.onConnectAndFoundCharacteristics();

								}

							}
						}
					}
					else
						return;
				}
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);

			}

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

			// Byte 2 of every notification drives the checks below, so a value shorter than three
			// bytes throws here.
			final byte[] data = characteristic.getValue();
			Log.i(TAG, " onCharacteristicChanged--------NOTIFY : data[2] = " + page_number);

			if(page_number == 0) {
				// A byte 2 of 0x04 or 0x05 while checkFirst is set opens that screen's dialog; the
				// cast needs mMainContext to be that activity.
				if(WirelessReleaseActivity.checkFirst && (data[2] == 0x04 || data[2] == 0x05))
					((WirelessReleaseActivity)WirelessReleaseActivity.mMainContext).checkDialog();

			} else if(page_number == 1) {
				if(TimeLapseActivity.checkFirst && (data[2] == 0x04 || data[2] == 0x05))
					((TimeLapseActivity)TimeLapseActivity.mMainContext).checkDialog();

				if(TimeLapseActivity.isCounting)
					((TimeLapseActivity)TimeLapseActivity.mMainContext).checkNumberPicture(data[2]+1);

			} else if(page_number == 2) {
				if(BulbActivity.checkFirst && (data[2] == 0x04 || data[2] == 0x05))
					((BulbActivity)BulbActivity.mMainContext).checkDialog();

				if(BulbActivity.isCounting)
					((BulbActivity)BulbActivity.mMainContext).checkNumberPicture(data[2]+1);

			}

		}
	};

	SharedPreferences.Editor edit;
	SharedPreferences pref;

	/**
	 * Does nothing until discovery has found the characteristic or once the link is gone; the
	 * write uses the acknowledged write type.
	 */
	public static void SendData(byte[] data) {
		if(multiByteCharacteristic!=null){
			multiByteCharacteristic.setValue(data);
			multiByteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

			if(bluetoothGatt != null)
				bluetoothGatt.writeCharacteristic(multiByteCharacteristic);
		}
	}

	private String mBluetoothDeviceAddress = null;

    /**
     * The context stored here is the one connect passes to connectGatt, so this must run first.
     */
    public void initBleSingleton(Context _context, BluetoothGattCallbackInterface _bluetoothGattCallbackInterface) {
        this.context = _context;
		mMainContext = _context;
        bluetoothGattCallbackInterface = _bluetoothGattCallbackInterface;
    }

    public void setBluetoothGattCallbackInterface(BluetoothGattCallbackInterface _bluetoothGattCallbackInterface) {
        this.bluetoothGattCallbackInterface = _bluetoothGattCallbackInterface;
    }

    /**
     * True only for SDK level 19 and above.
     */
    public static boolean checkDeviceVersion() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        } else {
            return false;
        }
	}

    /**
     * Returns false when the device has no Bluetooth adapter; scan, connect and the connection
     * queries depend on the fields set here.
     */
    public boolean startBle(Context context)
    {
        bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.i(TAG, "BLUETOOTH IS NOT SUPPORTED");
            return false;
        }
        return true;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;

    }

	public static BleSingletonGoogleApi getInstance() {
		if (uniqueInstance == null) {
			synchronized (BleSingletonGoogleApi.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new BleSingletonGoogleApi();
				}
			}
		}
		return uniqueInstance;
	}

	private BleSingletonGoogleApi() {
	}

	/**
	 * Start and stop must pass the same callback object, which the static mLeScanCallback
	 * guarantees; it needs startBle to have set the adapter.
	 */
	public void scan(boolean start) {
		if (start) {
			Log.d(TAG, "api 4.3 scan started");
			bluetoothAdapter.startLeScan(mLeScanCallback);
		}
		else {
			Log.d(TAG, "api 4.3 scan stopped");
			bluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	public void scanAgain(boolean start) {
		disconnectIfAny();
		scan(start);
	}

	static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			String deviceName = device.getName();
			
			Log.d(TAG, "LeScanCallback() - device=" + device + " (" + deviceName + "), rssi=" + rssi + " Thread name: " + Thread.currentThread().getName());

			// The pattern must match the whole name: "Xel", then any text, any one character and a
			// final "D", so "XelABD" matches but "XelD" does not. The listener is called for every
			// matching advertisement, so one device repeats.
			if(deviceName != null && deviceName.matches("Xel.*.D"))
				bluetoothGattCallbackInterface.onScanResultInvoked(device);
		}
	};

	/**
	 * method to disconnect any connected BLE device 
	 */
    public void disconnectIfAny() {
        if (bluetoothAdapter == null || bluetoothGatt == null)
        {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if (connectedDevice != null) {

            // Clearing the flag now lets connect proceed before the disconnection callback
            // arrives.
            isConnectedState = false;
            bluetoothGatt.disconnect();
        }
    }

	private static boolean isConnectedState = false;
    /**
     * The flag is checked when the delayed task runs, not when connect is called, and
     * connectAddress is recorded even if the attempt is skipped.
     */
    public static void connect(final String address)
    {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				connectAddress = address;
				Log.i(TAG,"connect");
				if(!isConnectedState) {
					if (bluetoothAdapter != null) {
						Log.i(TAG, "invoke bluetootGatt.connect");
						final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
						// autoConnect is false, so this is a direct attempt whose outcome reaches
						// onConnectionStateChange.
						bluetoothGatt = device.connectGatt(context, false, mGattCallback);
						if (bluetoothGatt != null) {
							Log.i(TAG, "SUCCESS: connection attempt succeeded" + bluetoothGatt);
							// Set before the link is up, so isConnected asks the manager for the
							// real state rather than trusting this field.
							connectedDevice = device;
						} else {
							Log.i(TAG, "FAILURE: connection attempt failed" + bluetoothGatt);
						}

					}
				}
			}
		}, 400);

    }

    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Unlike disconnectIfAny, isConnectedState stays set until the disconnection callback
        // clears it.
        bluetoothGatt.disconnect();
    }

    public static boolean isConnected() {

        // As a side effect, clears the characteristic references whenever the manager does not
        // report a connection, but leaves bluetoothGatt and isConnectedState untouched.
        if(bluetoothGatt != null && connectedDevice != null){
            int connState = bluetoothManager.getConnectionState(connectedDevice,
                    BluetoothGatt.GATT);
            if (connState != BluetoothGatt.STATE_CONNECTED) {
                connectedDevice = null;
                oneByteCharacteristic = null;
                multiByteCharacteristic = null;
                batteryCharacteristic = null;
				return false;
            }
            return true;
        }
        else{
            connectedDevice = null;
            oneByteCharacteristic = null;
            multiByteCharacteristic = null;
            batteryCharacteristic = null;
			return false;

        }
    }

    public void stopConnection() {

        // Disconnects only when the manager reports a live connection; the rest of the cleanup
        // happens in the disconnection callback.
        if(bluetoothGatt != null && connectedDevice != null) {
            
          
            int connState = bluetoothManager.getConnectionState(connectedDevice,
                    BluetoothGatt.GATT);
            if (connState == BluetoothGatt.STATE_CONNECTED) {
                bluetoothGatt.disconnect();
                connectedDevice = null;
            }
        }
	}

    /**
     * Returns null unless the manager reports the stored device connected.
     */
    public String getMacAddressOfConnectedDevice(){
        String connectedDeviceMacAddress = null;
        
        if(bluetoothGatt != null && connectedDevice != null){
            int connState = bluetoothManager.getConnectionState(connectedDevice,
                    BluetoothGatt.GATT);
            if (connState == BluetoothGatt.STATE_CONNECTED) {
                connectedDeviceMacAddress = connectedDevice.getAddress();
            }
        }
        return connectedDeviceMacAddress;
    }
    
    /**
     * Clears references at once instead of waiting for the callback. The closed client gets no
     * disconnection callback, so isConnectedState is reset here too.
     */
    public void close() {
        if (bluetoothGatt != null) {
        	// Disconnecting before close asks the link to drop before the client is released.
        	bluetoothGatt.disconnect();
        	bluetoothGatt.close();
        	isConnectedState = false;
            bluetoothGatt = null;
            connectedDevice = null;
            oneByteCharacteristic = null;
            multiByteCharacteristic = null;
            batteryCharacteristic = null;
        }
    }

    /**
     * The callback above does not override onCharacteristicRead, so the read value is not handled
     * in this class.
     */
    public static void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Both steps are needed: the local flag routes notifications to onCharacteristicChanged, and
     * the descriptor write asks the peripheral to send them. It throws if the service,
     * characteristic or descriptor is absent, and returns whether the write was started.
     */
    public static boolean setCharacteristicNotification(UUID serviceUuid, UUID characteristicUuid, boolean enable) {


        BluetoothGattCharacteristic characteristic = bluetoothGatt.getService(serviceUuid).getCharacteristic(characteristicUuid);

        bluetoothGatt.setCharacteristicNotification(characteristic, enable);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);

        byte[] val = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;

        descriptor.setValue(val);

        return bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Sets only the local flag; no descriptor is written, so the peripheral is not asked to send
     * notifications.
     */
    public static void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before any connection attempt or after the link is lost.
        if (bluetoothGatt == null) return null;

        return bluetoothGatt.getServices();
    }

}
