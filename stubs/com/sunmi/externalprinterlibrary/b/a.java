package com.sunmi.externalprinterlibrary.b;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the external printer library's Bluetooth helper (the library is served by no
 * registry): the names of the phone's bonded Bluetooth devices.
 */
public class a {

  public static List<String> a(Context context) {
    List<String> names = new ArrayList<>();
    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
    Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
    if (bonded != null) {
      for (BluetoothDevice device : bonded) {
        names.add(device.getName());
      }
    }
    return names;
  }
}
