/*
 * Checks the Bluetooth printer module under Robolectric. Each module call first asks for coarse
 * location, and answer() plays the page's reply to that request. The answers the module hands to
 * the Calls recorder are then compared with JSON strings.
 */
package com.sunmi.uniprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import com.sunmi.externalprinterlibrary.api.Printers;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SunmiPrintBleTest {

  private Activity page;
  private final SunmiPrintBle module = new SunmiPrintBle();
  private final Calls calls = new Calls();

  @Before
  public void setUp() throws Exception {
    // setup() runs the Activity through its start lifecycle. This same page is the module's
    // context and the Activity whose permission requests answer() reads back.
    page = Robolectric.buildActivity(Activity.class).setup().get();
    Printers.reset(page);
    module.mWXSDKInstance = new WXSDKInstance(page);
  }

  /** Answers the permission request that the module made, as the page hands it on. */
  private void answer(int expectedCode, boolean granted) {
    // Reads only the newest request, so each answer() must follow the module call that made it.
    // The request code and the single coarse-location permission are checked before replying.
    ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
    assertEquals(expectedCode, request.requestCode);
    assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION),
        Arrays.asList(request.requestedPermissions));
    // Only a grant is written to the application shadow, so later permission checks also see it
    // held. A denial exists only in the result array.
    if (granted) shadowOf(page.getApplication()).grantPermissions(request.requestedPermissions);
    module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
  }

  @Test
  public void getBlueToothDeviceListsBondedNamesOnceLocationIsGranted() {
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    shadowOf(device).setName("Sunmi Printer");
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
    module.getBlueToothDevice(calls);
    // After a denial, calls stays empty: nothing is answered until the request is granted.
    answer(5050, false);
    assertTrue(calls.results.isEmpty());
    // The granted reply produces the list, a JSON array of the bonded devices' names.
    answer(5050, true);
    assertEquals(Arrays.asList("[\"Sunmi Printer\"]"), calls.results);
  }

  @Test
  public void connectByMacConnectsToThatPrinterOnceLocationIsGranted() throws Exception {
    module.connectByMac("Printer-58", calls);
    answer(5051, false);
    assertTrue(calls.results.isEmpty());
    answer(5051, true);
    module.connectByMac("Printer-58", calls);
    // One ok is expected for each connectByMac call; the second call comes after the grant.
    assertEquals(Arrays.asList("{\"connect\":\"ok\"}", "{\"connect\":\"ok\"}"), calls.results);
    assertTrue(SunmiPrinterApi.getInstance().isConnected(SunmiPrinter.SunmiBlueToothPrinter));
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The stub port prints what it is sent as hex to standard output, so that output is captured
    // here. The finally block restores it even if printing throws.
    System.setOut(new PrintStream(printed, true));
    try {
      module.printRawData(new byte[]{1});
    } finally {
      System.setOut(out);
    }
    // trim drops println's line end. The printed name is the device name given to connectByMac
    // after the Bluetooth port's prefix.
    assertEquals("Bluetooth Printer-58 printer: 01", printed.toString().trim());
  }
}
