/*
 * Listener the BLE singleton calls when a scan finds a matching device, when the link drops, and
 * once the characteristic is found and its notifications are enabled.
 */
package chois.xpointer.xelfiedslr.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * BLE 블루투스 통신간 연결 상태 리스너 인터페이스
 */
public interface BluetoothGattCallbackInterface {
    public void onScanResultInvoked(BluetoothDevice device);
    public void onAppRegisteredInvokedWithSuccess();
    public void onAppRegisteredInvokedWithFailure();
    public void onConnectionStateChangeInvokedBecauseOfDisconnection(BluetoothDevice device);
    public void onConnectAndFoundCharacteristics();
}
