package com.sunmi.externalprinterlibrary.a;

/**
 * Stand-in for the external printer library's YK printer port (a device, not rebuilt here): its
 * status read answers the status code itself, 0 ready, 2 out of paper, -1 not connected.
 */
public class c extends b {

  public c() {
    super("YK");
  }

  @Override
  public int b(byte[] buffer) {
    if (!a()) return -1;
    return paperOut() ? 2 : 0;
  }
}
