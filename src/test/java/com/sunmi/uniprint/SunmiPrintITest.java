package com.sunmi.uniprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SunmiPrintITest {

  private final SunmiPrintI module = new SunmiPrintI();
  private final Calls calls = new Calls();

  @Before
  public void setUp() {
    Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    module.mWXSDKInstance = new WXSDKInstance(page);
  }

  @After
  public void tearDown() {
    System.clearProperty("printer.paper");
  }

  /**
   * Connects with a throwaway recorder so calls stays empty, then clears the log so only what the
   * test does next shows. The list returned is the live log.
   */
  private List<String> connectedCalls() {
    module.connect(new Calls());
    List<String> log = InnerPrinterManager.getInstance().getService().calls;
    log.clear();
    return log;
  }

  @Test
  public void connectBindsOnceAndDisconnectAndDestroyUnbindSilently() {
    module.connect(calls);
    module.connect(calls);
    assertNotNull(InnerPrinterManager.getInstance().getService());
    SunmiPrinterService unbound = InnerPrinterManager.getInstance().getService();
    // unbound is the service from the last bind. Once disconnected, status answers offline and
    // printText reaches nothing, so that log stays empty.
    module.disconnect();
    assertNull(InnerPrinterManager.getInstance().getService());
    module.getPrinterStatus(calls);
    module.printText(JSON.parseObject("{\"text\":\"a\"}"));
    assertTrue(unbound.calls.isEmpty());
    module.connect(calls);
    assertNotNull(InnerPrinterManager.getInstance().getService());
    module.destroy();
    assertNull(InnerPrinterManager.getInstance().getService());
    // Disconnect and destroy add no answers; the three ok entries come from the three connect
    // calls.
    assertEquals(Arrays.asList("{\"connect\":\"ok\"}", "{\"connect\":\"ok\"}", "{\"status\":\"offline\"}",
        "{\"connect\":\"ok\"}"), calls.results);
  }

  @Test
  public void statusIsOfflineRunningOrOutOfPaper() {
    module.getPrinterStatus(calls);
    module.connect(new Calls());
    module.getPrinterStatus(calls);
    System.setProperty("printer.paper", "out");
    module.getPrinterStatus(calls);
    assertEquals(Arrays.asList("{\"status\":\"offline\"}", "{\"status\":\"running\"}",
        "{\"status\":\"outpaper\"}"), calls.results);
  }

  @Test
  public void printTextSetsEachStyleThenWraps() {
    List<String> log = connectedCalls();
    module.printText(JSON.parseObject("{\"text\":\"商米\",\"size\":30,\"align\":1,\"bold\":true,"
        + "\"compact\":true}"));
    module.printText(JSON.parseObject("{\"text\":\"a\",\"skip\":false}"));
    // Each print sets every style before the text. The second call gives no size, align or bold,
    // so it gets 24, 0 and the 1002 value 2; without compact, its 2003 value is 32. Only the first
    // text is followed by a newline.
    assertEquals(Arrays.asList("setFontSize(30.0)", "setAlignment(1)", "setPrinterStyle(1002, 1)",
        "setPrinterStyle(1003, 2)", "setPrinterStyle(2003, 0)", "printText(商米)", "printText(\n)",
        "setFontSize(24.0)", "setAlignment(0)", "setPrinterStyle(1002, 2)",
        "setPrinterStyle(1003, 2)", "setPrinterStyle(2003, 32)", "printText(a)"), log);
  }

  @Test
  public void printInitBarCodeAndQrCodeWithDefaults() {
    List<String> log = connectedCalls();
    module.printInit();
    module.printBarCode(JSON.parseObject("{\"text\":\"123\",\"align\":1}"));
    module.printQrCode(JSON.parseObject("{\"text\":\"ab\"}"));
    // printBarCode and printQrCode each begin with printerInit. The barcode then takes its align,
    // the defaults 8, 128, 2, 0 and a one-line wrap. The QR code, given no align, gets no
    // setAlignment.
    assertEquals(Arrays.asList("printerInit()", "printerInit()", "setAlignment(1)",
        "printBarCode(123, 8, 128, 2, 0)", "lineWrap(1)", "printerInit()", "printQRCode(ab, 8, 0)"),
        log);
  }

  @Test
  public void printBitmapAndColumnsText() {
    List<String> log = connectedCalls();
    module.printBitmap(JSON.parseObject("{\"base64\":\"" + PrintModulesTest.PNG + "\"}"));
    module.printColumnsText(JSON.parseObject("{\"texts\":[\"a\",\"b\"],\"lengths\":[2,2],"
        + "\"aligns\":[0,2],\"bold\":false}"));
    assertEquals(Arrays.asList("printerInit()", "printBitmap(Bitmap 10x2)", "lineWrap(1)",
        "printerInit()", "setPrinterStyle(1002, 2)", "printColumnsText([a, b], [2, 2], [0, 2])"), log);
  }

  @Test
  public void dividingLineCutRawDataSelfCheckAndLabels() {
    List<String> log = connectedCalls();
    module.printDividingline(JSON.parseObject("{\"style\":4,\"height\":10}"));
    module.cutPaper();
    module.printRawData(new byte[]{1, 2});
    module.printSelfCheck();
    module.labelLocate();
    module.labelOutput();
    // The dividing line goes out as raw ESC J bytes whose last byte, 0A, is the height 10. Raw
    // data is passed on unchanged.
    assertEquals(Arrays.asList("sendRAWData(1B4A0A)", "cutPaper()", "sendRAWData(0102)",
        "printerSelfChecking()", "labelLocate()", "labelOutput()"), log);
  }

  @Test
  public void printerTypeIsTicketInTicketMode() {
    module.getPrinterType(calls);
    module.connect(new Calls());
    module.getPrinterType(calls);
    // Ticket is answered before connecting as well as after.
    assertEquals(Arrays.asList("{\"type\":\"ticket\"}", "{\"type\":\"ticket\"}"), calls.results);
  }
}
