package com.sunmi.externalprinterlibrary.b;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

/**
 * Stand-in for the external printer library's ESC/POS helpers (the library is served by no
 * registry).
 */
public class b {

  /** Joins the arrays in order. */
  public static byte[] a(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      out.write(part, 0, part.length);
    }
    return out.toByteArray();
  }

  /**
   * The CODE128 data of GS k 73: "{A" before control characters, "{B" before lower case and at the
   * start, '{' doubled; null where a byte is beyond ASCII.
   */
  public static byte[] a(byte[] data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    char set = 0;
    for (byte x : data) {
      if (x < 0) return null;
      char need = x < 0x20 ? 'A' : x >= 0x60 ? 'B' : set == 0 ? 'B' : set;
      if (need != set) {
        out.write('{');
        out.write(need);
        set = need;
      }
      if (x == '{') out.write('{');
      out.write(x);
    }
    return out.toByteArray();
  }

  /** The raster data that follows GS v 0's m byte: xL xH yL yH, then rows of 1-bit dots, dark = 1. */
  public static byte[] a(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int rowBytes = (width + 7) / 8;
    byte[] data = raster(rowBytes, height);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int color = bitmap.getPixel(x, y);
        int light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        if (Color.alpha(color) >= 128 && light < 128) dot(data, rowBytes, x, y);
      }
    }
    return data;
  }

  /** The bitmap as a whole raster command, after ESC a align. */
  public static byte[] a(Bitmap bitmap, int align) {
    return a(new byte[]{0x1B, 0x61, (byte) align, 0x1D, 0x76, 0x30, 0x00}, a(bitmap));
  }

  /** The QR code of the text as a GS v 0 raster command, moduleSize dots a module. */
  public static byte[] a(String text, int moduleSize, ErrorCorrectionLevel level)
      throws WriterException {
    ByteMatrix matrix = Encoder.encode(text, level,
        Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8")).getMatrix();
    int size = matrix.getWidth() * moduleSize;
    int rowBytes = (size + 7) / 8;
    byte[] data = raster(rowBytes, size);
    for (int y = 0; y < size; y++) {
      for (int x = 0; x < size; x++) {
        if (matrix.get(x / moduleSize, y / moduleSize) == 1) dot(data, rowBytes, x, y);
      }
    }
    return a(new byte[]{0x1D, 0x76, 0x30, 0x00}, data);
  }

  private static byte[] raster(int rowBytes, int height) {
    byte[] data = new byte[4 + rowBytes * height];
    data[0] = (byte) (rowBytes % 256);
    data[1] = (byte) (rowBytes / 256);
    data[2] = (byte) (height % 256);
    data[3] = (byte) (height / 256);
    return data;
  }

  /** Marks dot (x, y) dark in raster data made by raster(). */
  private static void dot(byte[] data, int rowBytes, int x, int y) {
    data[4 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
  }
}
