package com.nornefen.uniplugin_sunmiscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the device's scanner app and turns its answer into the map of the "SunMiScanEvent".
 */
public class SunMiScanInstance {
  /**
   * Marks the scanner's answer; onActivityResult ignores any other request code.
   */
  private static final int REQUEST_SCAN = 0x5C4;

  /**
   * Only get() hands out the one instance.
   */
  private SunMiScanInstance() {
  }

  /**
   * The context must be the page's Activity, which receives the scanner's answer.
   */
  public void startScan(Context context) {
    // The action together with the package sends the intent only to the scanner app.
    Intent intent = new Intent("com.summi.scan");
    intent.setPackage("com.sunmi.sunmiqrcodescanner");
    ((Activity) context).startActivityForResult(intent, REQUEST_SCAN);
  }

  /**
   * The scanner answers with "data", a list of maps that hold "TYPE" and "VALUE" of each code read;
   * the map returned lists them under "data" as "type" and "value". A cancelled scan, another
   * request or no answer gives an empty list.
   */
  public Map<String, Object> onActivityResult(int requestCode, int resultCode, Intent data) {
    List<Map<String, String>> codes = new ArrayList<>();
    // A cancelled scan comes with null data, so this check also covers it.
    if (requestCode == REQUEST_SCAN && data != null) {
      Serializable result = data.getSerializableExtra("data");
      if (result instanceof List) {
        for (Object item : (List<?>) result) {
          // Each item must be a map holding String values, or the casts throw ClassCastException.
          // A missing key gives null.
          Map<?, ?> read = (Map<?, ?>) item;
          Map<String, String> code = new HashMap<>();
          code.put("type", (String) read.get("TYPE"));
          code.put("value", (String) read.get("VALUE"));
          codes.add(code);
        }
      }
    }
    // "data" is always present, even when empty, so JS gets the same shape every time.
    Map<String, Object> map = new HashMap<>();
    map.put("data", codes);
    return map;
  }

  public static SunMiScanInstance get() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * The holder class is loaded on the first call of get(), and class initialization makes the
   * creation happen once even across threads.
   */
  private static class SingletonHolder {
    private static final SunMiScanInstance INSTANCE = new SunMiScanInstance();
  }
}
