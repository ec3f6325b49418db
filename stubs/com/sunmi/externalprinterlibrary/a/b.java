package com.sunmi.externalprinterlibrary.a;

import android.content.Context;

import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.PrinterException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in for the external printer library's port to one printer (a device, not rebuilt here):
 * a(Context, ConnectCallback) connects, a(Context) disconnects, a() says whether it is connected,
 * a(byte[]) writes and b(byte[]) reads the printer's status. It reports onConnect and onDisconnect,
 * prints what it receives as hex to standard output and keeps it, and refuses a write while not
 * connected. A status read answers a ready printer, or one out of paper while the system property
 * printer.paper is "out": one byte ('r' when out of paper), or the last of six with bit 0 set.
 */
public abstract class b {

  protected String name;
  private ConnectCallback callback;
  private boolean connected;
  /** All that the printer received; for tests to read. */
  public final ByteArrayOutputStream received = new ByteArrayOutputStream();

  protected b(String name) {
    this.name = name;
  }

  static boolean paperOut() {
    return "out".equals(System.getProperty("printer.paper"));
  }

  public void a(Context context, ConnectCallback callback) {
    this.callback = callback;
    connected = true;
    callback.onConnect();
  }

  public void a(Context context) {
    if (connected) {
      connected = false;
      callback.onDisconnect();
    }
  }

  public boolean a() {
    return connected;
  }

  public void a(byte[] data) throws PrinterException {
    if (!connected) throw new PrinterException("printer not connected!");
    received.write(data, 0, data.length);
    if (data.length > 0) {
      StringBuilder hex = new StringBuilder(name).append(" printer:");
      for (byte x : data) hex.append(String.format(" %02X", x));
      System.out.println(hex);
    }
  }

  public int b(byte[] buffer) throws PrinterException {
    if (!connected) throw new PrinterException("printer not connected!");
    Arrays.fill(buffer, (byte) 0);
    if (buffer.length == 1) {
      buffer[0] = (byte) (paperOut() ? 'r' : 'n');
    } else if (paperOut()) {
      buffer[buffer.length - 1] = 0x01;
    }
    return buffer.length;
  }
}
