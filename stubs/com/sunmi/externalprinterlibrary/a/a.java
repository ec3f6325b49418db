package com.sunmi.externalprinterlibrary.a;

/**
 * Stand-in for the external printer library's Bluetooth port (a device, not rebuilt here); a(String)
 * names the printer to connect to.
 */
public class a extends b {

  public a() {
    super("Bluetooth");
  }

  public void a(String deviceName) {
    name = "Bluetooth " + deviceName;
  }
}
