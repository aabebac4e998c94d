/*
 * A single static helper acting on the default BluetoothAdapter; disable only asks the system,
 * which turns the radio off asynchronously.
 */
package dvr.oneed.com.ait_wifi_lib.util;

import android.bluetooth.BluetoothAdapter;

public class BluetoothHelper {

    /** Turns the phone's Bluetooth off, if it has Bluetooth and it is on. */
    @SuppressWarnings("MissingPermission")
    public static void close() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            adapter.disable();
        }
    }
}
