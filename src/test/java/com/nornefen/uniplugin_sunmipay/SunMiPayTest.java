/*
 * Tests the SunMiPay module under Robolectric, with the card the reader returns set as JSON in the
 * sunmi.card system property and cleared after each test. Each test starts the pay SDK on a fresh
 * page and drops that answer first. The module answers with a JSON string, which Calls serializes
 * once more, so checkCard parses once to get the text back.
 */
package com.nornefen.uniplugin_sunmipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sunmi.uniprint.Calls;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.Arrays;

import sunmi.paylib.SunmiPayKernel;

@RunWith(RobolectricTestRunner.class)
public class SunMiPayTest {

  private final SunMiPay module = new SunMiPay();
  private final Calls calls = new Calls();

  @Before
  public void setUp() {
    Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    module.mUniSDKInstance = new WXSDKInstance(page);
    module.startPaySdk(calls);
    calls.results.clear();
  }

  @After
  public void tearDown() {
    System.clearProperty("sunmi.card");
  }

  private String checkCard() {
    module.checkCard(calls);
    shadowOf(Looper.getMainLooper()).idle();
    // Idles the main looper first so posted answers arrive; null when nothing answered.
    return calls.results.isEmpty() ? null : (String) JSON.parse(calls.results.remove(0));
  }

  @Test
  public void startPaySdkAnswersTrueAlsoWhenConnected() {
    module.startPaySdk(calls);
    assertEquals(Arrays.asList("true"), calls.results);
  }

  @Test
  public void checkCardReadsTheCardWithTheBuzzerOn() throws Exception {
    System.setProperty("sunmi.card", "{\"cardType\":4,\"cardCategory\":66,\"uuid\":\"04A1B2C3\","
        + "\"ats\":\"0578807002\"}");
    assertEquals("{\"code\":0,\"data\":{\"ats\":\"0578807002\",\"cardCategory\":\"B\","
        + "\"cardType\":\"NFC\",\"uuid\":\"04A1B2C3\"},\"message\":\"读卡成功\"}", checkCard());
    // The read also leaves the kernel's Reserved parameter at buzzer 1.
    assertEquals("{\"buzzer\":1}", SunmiPayKernel.getInstance().mBasicOptV2.getSysParam("Reserved"));
  }

  @Test
  public void checkCardReportsTheReadersErrors() {
    System.setProperty("sunmi.card", "{\"cardType\":1,\"cardCategory\":65,\"uuid\":\"01\",\"ats\":\"\"}");
    assertEquals("{\"code\":-1,\"message\":\"card type not requested\"}", checkCard());
    System.clearProperty("sunmi.card");
    module.checkCard(calls);
    // With no card set, idling 60 seconds of looper time brings the -2 timeout answer.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    assertEquals(Arrays.asList("\"{\\\"code\\\":-2,\\\"message\\\":\\\"check card timeout\\\"}\""),
        calls.results);
  }

  @Test
  public void cancelCheckCardEndsTheWaitWithoutAnAnswer() {
    module.checkCard(calls);
    module.cancelCheckCard();
    // Even past the timeout, a cancelled read answers nothing.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    assertTrue(calls.results.isEmpty());
  }

  @Test
  public void isP2OnlyForP2Models() {
    module.isP2(calls);
    // Only the exact product p2 counts; p2_pro and the default product do not.
    ShadowBuild.setProduct("p2_pro");
    module.isP2(calls);
    ShadowBuild.setProduct("p2");
    module.isP2(calls);
    assertEquals(Arrays.asList("false", "false", "true"), calls.results);
  }
}
