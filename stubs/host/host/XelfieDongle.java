/*
 * Stand-in for the Xelfie dongle, a Bluetooth LE device that can't be had here, on Robolectric's
 * Bluetooth shadows. It advertises under its name to the app's LE scans, accepts the app's GATT
 * connection with service 0000acc0 holding characteristic 0000acc2 and its 0x2902 descriptor,
 * answers one service discovery, keeps each frame the app writes, sends notifications once the app
 * has enabled them, and drops the link.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class XelfieDongle {

    static final UUID SERVICE = UUID.fromString("0000acc0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000acc2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFICATION_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Each frame the app has written to the characteristic, oldest first. */
    public final List<byte[]> frames = new ArrayList<byte[]>();

    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public XelfieDongle(String address, String name) {
        characteristic.addDescriptor(new BluetoothGattDescriptor(NOTIFICATION_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
    }

    /** Sends one advertisement to each LE scan that is running. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
                shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    /**
     * Accepts the app's newest connection attempt: the link comes up, and the service discovery
     * that the app asks for on connection is answered once.
     */
    public void acceptConnection() {
        List<BluetoothGatt> attempts = shadowOf(device).getBluetoothGatts();
        if (attempts.isEmpty() || attempts.get(attempts.size() - 1) == gatt) {
            throw new IllegalStateException("the app has made no new connection attempt");
        }
        gatt = attempts.get(attempts.size() - 1);
        ShadowBluetoothGatt link = shadowOf(gatt);
        app = link.getGattCallback();
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
                frames.add(written.getValue().clone());
            }
        });
        link.allowCharacteristicNotification(characteristic);
        manager().addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        link.addDiscoverableService(service);
        gatt.discoverServices();
    }

    public boolean notificationsEnabled() {
        return Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                characteristic.getDescriptor(NOTIFICATION_CONFIG).getValue());
    }

    /** Notifies the app with an 8-byte value whose byte 2 is given, once it has enabled notifications. */
    public void sendNotification(int byte2) {
        if (notificationsEnabled()) {
            characteristic.setValue(new byte[] {0, 0, (byte) byte2, 0, 0, 0, 0, 0});
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /** The link is lost, as when the dongle is switched off or goes out of range. */
    public void dropLink() {
        ShadowBluetoothManager.reset();
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    private static ShadowBluetoothManager manager() {
        return shadowOf((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE));
    }
}
