/*
 * Decides whether the terminal belongs to the P2 family by reading a hardware system property
 * through reflection, then falling back to the build product name and finally the model name.
 */
package com.nornefen.uniplugin_sunmipay;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceUtil {
  public static boolean isP2() {
    // The whole string must match, so "p2" and "p2-lite" pass while "p2lite" or "p2_pro" fail.
    return getModel().matches("p2(-.+)?");
  }

  private static String getModel() {
    // A null result from a failed reflective lookup counts as empty, so the fallbacks run.
    String model = getSystemProperties("ro.sunmi.hardware");
    if (!TextUtils.isEmpty(model)) {
      return model.toLowerCase();
    }

    // 作为备用，根据 product 判断商米设备类型，否则使用 model
    model = Build.PRODUCT.toLowerCase();
    if (model.matches("(p1n|p1_4g|p2|p2_pro|p2lite|p2mini|p2_smartpad|p2_retail|pinpad|p2_xpro|p2h|p2_se|p2_lite_se|toss|ct621|p3_mix|p3|ft2|v2_se|v3_mix).*")) {
      return model;
    }
    return Build.MODEL.toLowerCase();
  }

  public static String getSystemProperties(String key) {
    String value = null;
    try {
      Class<?> systemProperties = Class.forName("android.os.SystemProperties");
      Method method = systemProperties.getDeclaredMethod("get", String.class);
      method.setAccessible(true);
      value = (String) method.invoke(null, key);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }
}
