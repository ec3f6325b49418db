package com.sunmi.externalprinterlibrary.a;

/**
 * Stand-in for the external printer library's USB port to the printer of the given name (a device,
 * not rebuilt here).
 */
public class d extends b {

  public d(String name) {
    super("USB " + name);
  }
}
