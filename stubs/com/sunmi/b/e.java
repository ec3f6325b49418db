package com.sunmi.b;

/**
 * Stand-in for the external printer library's encoding exception (the library is served by no
 * registry): a QR code could not be encoded.
 */
public class e extends Exception {

  public e(String message) {
    super(message);
  }
}
