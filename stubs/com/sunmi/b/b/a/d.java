package com.sunmi.b.b.a;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * Stand-in for the external printer library's QR error levels (the library is served by no
 * registry): zxing's levels L, M, Q and H.
 */
public enum d {
  L(ErrorCorrectionLevel.L), M(ErrorCorrectionLevel.M), Q(ErrorCorrectionLevel.Q),
  H(ErrorCorrectionLevel.H);

  public final ErrorCorrectionLevel level;

  d(ErrorCorrectionLevel level) {
    this.level = level;
  }
}
