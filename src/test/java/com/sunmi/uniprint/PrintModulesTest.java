/*
 * Runs the same JS-level cases against each print module, each row naming the module class, the
 * printer it drives and the status text it reports without paper. Before each test the application
 * gets coarse location and every printer is reset through Printers.reset. A new module is then
 * built with its no-arg constructor and given a WXSDKInstance on a fresh page. Answers are checked
 * as the JSON the callbacks received, and print jobs as the hex bytes the module's printer
 * received.
 */
package com.sunmi.uniprint;

import static com.sunmi.externalprinterlibrary.api.Printers.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.sunmi.externalprinterlibrary.api.Printers;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;
import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/**
 * The jobs of the three modules that print through SunmiPrinterApi, each on its own printer.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PrintModulesTest {

  // a 10x2 grey PNG: the first three dots of the first row black, the rest white
  static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAoAAAACCAAAAABEChIMAAAAEUlEQVR4nGNgYGD4DwEwGggAn3YQ8Cq3l1MAAAAASUVORK5CYII=";

  /**
   * {0} puts the module class in each test's name.
   */
  @Parameters(name = "{0}")
  public static List<Object[]> modules() {
    return Arrays.asList(new Object[][]{
        {SunmiPrintO.class, SunmiPrinter.SunmiNTPrinter, "outpaper"},
        {SunmiPrintS.class, SunmiPrinter.SunmiYKPriner, "outpaper"},
        {SunmiPrintBle.class, SunmiPrinter.SunmiBlueToothPrinter, "running"}});
  }

  private final Class<? extends IPrint> type;
  private final SunmiPrinter printer;
  private final String statusWithoutPaper;
  private IPrint module;
  private final Calls calls = new Calls();

  public PrintModulesTest(Class<? extends IPrint> type, SunmiPrinter printer, String statusWithoutPaper) {
    this.type = type;
    this.printer = printer;
    this.statusWithoutPaper = statusWithoutPaper;
  }

  @Before
  public void setUp() throws Exception {
    Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    shadowOf(page.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    Printers.reset(page);
    module = type.getDeclaredConstructor().newInstance();
    ((UniDestroyableModule) module).mWXSDKInstance = new WXSDKInstance(page);
  }

  private void connect() {
    // A separate Calls keeps connect's answer out of the one a test checks, and take drains the
    // connect bytes.
    module.connect(new Calls());
    take(printer);
  }

  @Test
  public void connectReportsOkAndAgainWhenAlreadyConnected() throws Exception {
    module.connect(calls);
    module.connect(calls);
    assertEquals(Arrays.asList("{\"connect\":\"ok\"}", "{\"connect\":\"ok\"}"), calls.results);
    assertTrue(SunmiPrinterApi.getInstance().isConnected(printer));
  }

  @Test
  public void disconnectAndDestroyReleaseThePrinterSilently() throws Exception {
    module.connect(calls);
    module.disconnect();
    assertFalse(SunmiPrinterApi.getInstance().isConnected(printer));
    module.connect(calls);
    ((UniDestroyableModule) module).destroy();
    assertFalse(SunmiPrinterApi.getInstance().isConnected(printer));
    // Disconnecting and destroying answer nothing, so only the two connect answers are recorded.
    assertEquals(Arrays.asList("{\"connect\":\"ok\"}", "{\"connect\":\"ok\"}"), calls.results);
  }

  @Test
  public void statusIsOfflineRunningOrWithoutPaper() {
    // Offline before connecting, running once connected, then the module's no-paper text; the
    // paper property stays set until the next setUp's reset clears it.
    module.getPrinterStatus(calls);
    connect();
    module.getPrinterStatus(calls);
    System.setProperty("printer.paper", "out");
    module.getPrinterStatus(calls);
    assertEquals(Arrays.asList("{\"status\":\"offline\"}", "{\"status\":\"running\"}",
        "{\"status\":\"" + statusWithoutPaper + "\"}"), calls.results);
  }

  @Test
  public void printInitResetsThePrinter() {
    connect();
    module.printInit();
    assertEquals("1B 40", take(printer));
  }

  @Test
  public void printTextSetsEachStyleThenWraps() {
    connect();
    module.printText(JSON.parseObject("{\"text\":\"商米\",\"size\":30,\"align\":1,\"bold\":true,"
        + "\"underline\":true,\"compact\":true}"));
    assertEquals("1B 2D 01 1C 21 80 1D 21 11 1B 61 01 1B 45 01 1B 33 00 C9 CC C3 D7 1B 64 01",
        take(printer));
    module.printText(JSON.parseObject("{\"text\":\"a\",\"skip\":false}"));
    // Every style is written on each call, so options left out switch back off rather than keeping
    // the last call's settings.
    assertEquals("1B 2D 00 1C 21 00 1D 21 00 1B 61 00 1B 45 00 1B 33 20 61", take(printer));
    // an empty text gets its line wrap, but for Bluetooth, which prints nothing for it
    module.printText(JSON.parseObject("{\"text\":\"\"}"));
    assertEquals("1B 2D 00 1C 21 00 1D 21 00 1B 61 00 1B 45 00 1B 33 20"
        + (type == SunmiPrintBle.class ? "" : " 1B 64 01"), take(printer));
  }

  @Test
  public void printBarCodeWithDefaults() {
    connect();
    module.printBarCode(JSON.parseObject("{\"text\":\"123\",\"align\":1}"));
    // Bar code, QR code, bitmap and columns jobs start with the two bytes printInit sends; options
    // left out take the module's defaults.
    assertEquals("1B 40 1B 61 01 1D 77 02 1D 68 80 1D 48 00 1D 6B 49 05 7B 42 31 32 33", take(printer));
  }

  @Test
  public void printQrCodeWithDefaults() {
    connect();
    module.printQrCode(JSON.parseObject("{\"text\":\"ab\"}"));
    assertEquals("1B 40 1D 28 6B 05 00 31 50 30 61 62 1D 28 6B 03 00 31 43 08 "
        + "1D 28 6B 03 00 31 45 30 1D 28 6B 03 00 31 51 30", take(printer));
  }

  @Test
  public void printBitmapFromBase64() {
    connect();
    module.printBitmap(JSON.parseObject("{\"base64\":\"" + PNG + "\",\"align\":2}"));
    assertEquals("1B 40 1B 61 02 1D 76 30 00 02 00 02 00 E0 00 00 00", take(printer));
  }

  @Test
  public void printColumnsTextOnItsOwnPrinter() throws Exception {
    connect();
    // Selecting USB on the shared api must not divert the job: the module prints on its own
    // printer.
    SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.UsbPrinter);
    module.printColumnsText(JSON.parseObject("{\"texts\":[\"a\",\"b\"],\"lengths\":[2,2],"
        + "\"aligns\":[0,2],\"bold\":true}"));
    assertEquals("1B 40 1B 45 01 61 20 20 62" + " 20".repeat(44) + " 0A", take(printer));
  }

  @Test
  public void printDividinglineCutPaperAndRawData() {
    connect();
    module.printDividingline(JSON.parseObject("{\"style\":4,\"height\":10}"));
    module.cutPaper();
    module.printRawData(new byte[]{1, 2});
    // The three jobs' bytes follow one another in call order, the raw bytes last and unchanged.
    assertEquals("1B 4A 0A 1D 56 42 00 01 02", take(printer));
  }

  @Test
  public void printerTypeIsTicket() {
    // Answers without any connection.
    module.getPrinterType(calls);
    assertEquals(Arrays.asList("{\"type\":\"ticket\"}"), calls.results);
  }
}
