/*
 * Tests SunMiScan under Robolectric: startScan must open the scanner app for a result, and every
 * onActivityResult call must add one SunMiScanEvent to the instance's global events. Each event
 * carries the codes in the shape SunMiScanInstance builds. lastEvent removes the oldest event, so
 * successive calls check events in the order they were fired.
 */
package com.nornefen.uniplugin_sunmiscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SunMiScanTest {

  private Activity page;
  private WXSDKInstance instance;
  private final SunMiScan module = new SunMiScan();

  @Before
  public void setUp() {
    page = Robolectric.buildActivity(Activity.class).setup().get();
    instance = new WXSDKInstance(page);
    module.mUniSDKInstance = instance;
  }

  private String lastEvent() {
    Map.Entry<String, Map<String, Object>> event = instance.globalEvents.remove(0);
    return event.getKey() + " " + JSON.toJSONString(event.getValue());
  }

  @Test
  public void startScanOpensTheScannerAndItsAnswerIsFiredAsEvent() {
    module.startScan();
    // The request code comes from the started intent, so the answer passes SunMiScanInstance's
    // request check.
    ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
    assertEquals("com.summi.scan", started.intent.getAction());
    assertEquals("com.sunmi.sunmiqrcodescanner", started.intent.getPackage());
    ArrayList<HashMap<String, String>> codes = new ArrayList<>();
    HashMap<String, String> code = new HashMap<>();
    code.put("TYPE", "QR_CODE");
    code.put("VALUE", "https://example.com");
    codes.add(code);
    // The scanner's keys TYPE and VALUE come back lower-cased as type and value.
    module.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", codes));
    assertEquals("SunMiScanEvent {\"data\":[{\"type\":\"QR_CODE\",\"value\":\"https://example.com\"}]}",
        lastEvent());
  }

  @Test
  public void cancelledOrOtherResultsFireNoCodes() {
    module.startScan();
    int requestCode = shadowOf(page).getNextStartedActivityForResult().requestCode;
    // A cancelled answer without data still fires an event, with an empty list.
    module.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
    // A foreign request code gives an empty list even with data and RESULT_OK.
    module.onActivityResult(requestCode + 1, Activity.RESULT_OK, new Intent().putExtra("data", new ArrayList<>()));
    assertEquals("SunMiScanEvent {\"data\":[]}", lastEvent());
    assertEquals("SunMiScanEvent {\"data\":[]}", lastEvent());
  }
}
