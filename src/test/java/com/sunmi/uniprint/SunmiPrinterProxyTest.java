/*
 * Checks that the hook's onCreate registers each of the three module classes under its JS name.
 */
package com.sunmi.uniprint;

import static org.junit.Assert.assertEquals;

import io.dcloud.feature.uniapp.UniSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SunmiPrinterProxyTest {

  @Test
  public void registersTheThreePrintModules() {
    // The engine stub keeps registrations in a static map, so lookups made after onCreate see
    // them.
    new SunmiPrinterProxy().onCreate(RuntimeEnvironment.getApplication());
    assertEquals(SunmiPrintO.class, UniSDKEngine.getModuleClass("Sunmi-Print-Outter"));
    assertEquals(SunmiPrintS.class, UniSDKEngine.getModuleClass("Sunmi-Print-Self"));
    assertEquals(SunmiPrintBle.class, UniSDKEngine.getModuleClass("Sunmi-Print-Ble"));
  }
}
