/*
 * Tests the SunmiPrinterApi singleton directly on each SunmiPrinter. Printers.reset runs before
 * every test, leaving no printer selected or connected and the paper property cleared. The connect
 * helper then drains the bytes connecting sent, so take returns only what the test's own calls
 * produced. Print tests compare those bytes as hex and refusal tests compare the PrinterException
 * message. Setting printer.paper to out makes a connected printer report no paper.
 */
package com.sunmi.externalprinterlibrary.api;

import static com.sunmi.externalprinterlibrary.api.Printers.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SunmiPrinterApiTest {

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * One instance shared by all tests, which is why setUp resets it.
   */
  private final SunmiPrinterApi api = SunmiPrinterApi.getInstance();
  /**
   * JUnit builds a new test object per test, so each test starts with no events.
   */
  private final List<String> events = new ArrayList<>();
  private final ConnectCallback callback = new ConnectCallback() {
    @Override
    public void onFound() {
      events.add("found");
    }

    @Override
    public void onUnfound() {
      events.add("unfound");
    }

    @Override
    public void onConnect() {
      events.add("connect");
    }

    @Override
    public void onDisconnect() {
      events.add("disconnect");
    }
  };

  @Before
  public void setUp() throws PrinterException {
    Printers.reset(context);
  }

  private void connect(SunmiPrinter printer) throws PrinterException {
    api.connectPrinter(context, printer, callback);
    take(printer);
  }

  @Test
  public void connectsAndDisconnectsEachPrinter() throws PrinterException {
    for (SunmiPrinter printer : SunmiPrinter.values()) {
      api.connectPrinter(context, printer, callback);
      // Both the general and the per-printer check must report the connection.
      assertTrue(api.isConnected() && api.isConnected(printer));
      api.disconnectPrinter(context);
      assertFalse(api.isConnected(printer));
    }
    // Bluetooth is also reachable by device name; this call marks SunmiBlueToothPrinter connected.
    api.connctBlueToothPrinter(context, "InnerPrinter", callback);
    assertTrue(api.isConnected(SunmiPrinter.SunmiBlueToothPrinter));
    assertEquals(11, events.size());
    // Events arrive in call order, each connect's event before its disconnect's.
    assertEquals("connect", events.get(0));
    assertEquals("disconnect", events.get(1));
  }

  @Test
  public void statusOfEachPrinterReadyOutOfPaperAndOffline() throws PrinterException {
    SunmiPrinter[] printers = {SunmiPrinter.SunmiBlueToothPrinter, SunmiPrinter.SunmiCloudPrinter,
        SunmiPrinter.SunmiYKPriner, SunmiPrinter.SunmiNTPrinter, SunmiPrinter.UsbPrinter};
    // Expected statuses by index of printers: when ready, without paper and before connecting;
    // UsbPrinter reports 6 in every state.
    int[] ready = {0, 0, 0, 0, 6};
    int[] paperOut = {0, 2, 2, 2, 6};
    int[] offline = {-1, -1, -1, -1, 6};
    for (int i = 0; i < printers.length; i++) {
      // Selecting a printer does not connect it, so the first status read is the offline value.
      api.changePrinter(printers[i]);
      assertEquals(printers[i].name(), offline[i], api.getPrinterStatus());
      connect(printers[i]);
      assertEquals(printers[i].name(), ready[i], api.getPrinterStatus());
      System.setProperty("printer.paper", "out");
      assertEquals(printers[i].name(), paperOut[i], api.getPrinterStatus());
      System.clearProperty("printer.paper");
    }
  }

  @Test
  public void refusesWithoutAPrinterOrAConnection() throws PrinterException {
    try {
      // Reset leaves no printer selected, so jobs and status reads both fail before any connection
      // check.
      api.printText("x");
      fail();
    } catch (PrinterException e) {
      assertEquals("printer not specified!", e.getMessage());
    }
    try {
      api.getPrinterStatus();
      fail();
    } catch (PrinterException e) {
      assertEquals("printer not specified!", e.getMessage());
    }
    try {
      api.changePrinter(null);
      fail();
    } catch (PrinterException e) {
      assertEquals("printer not specified!", e.getMessage());
    }
    api.changePrinter(SunmiPrinter.SunmiNTPrinter);
    try {
      api.printerInit();
      fail();
    } catch (PrinterException e) {
      assertEquals("printer not connected!", e.getMessage());
    }
  }

  @Test
  public void textSpacingAndPositionCommands() throws Exception {
    connect(SunmiPrinter.SunmiNTPrinter);
    api.printerInit();
    api.flush();
    api.tab();
    api.setHorizontalTab(null);
    api.setHorizontalTab(new int[]{8, 16});
    api.setGb18030CharSet(true);
    api.setGb18030CharSet(false);
    api.setFontZoom(2, 3);
    api.enableUnderline(true);
    api.enableBold(true);
    api.enableDouble(false);
    api.setLineSpace(-1);
    api.setLineSpace(24);
    api.lineWrap(2);
    api.pixelWrap(5);
    api.setAlignMode(1);
    api.moveAbsolutePos(300);
    api.setLeftSpace(10);
    api.setPrintWidth(384);
    api.printText("商米a");
    // All commands since connect land in one stream in call order, so one string checks the whole
    // sequence.
    assertEquals("1B 40 0A 09 1B 44 00 1B 44 08 10 00 1C 26 1C 2E 1D 21 12 1B 2D 01 1C 21 80 1B 45 01 "
        + "1B 47 00 1B 32 1B 33 18 1B 64 02 1B 4A 05 1B 61 01 1B 24 2C 01 1D 4C 0A 00 "
        + "1D 57 80 01 C9 CC C3 D7 61", take(SunmiPrinter.SunmiNTPrinter));
  }

  @Test
  public void refusesUnorderedTabs() throws PrinterException {
    connect(SunmiPrinter.SunmiNTPrinter);
    try {
      api.setHorizontalTab(new int[]{16, 8});
      fail();
    } catch (PrinterException e) {
      // The order check comes before any write: a refused tab list sends nothing.
      assertEquals("", take(SunmiPrinter.SunmiNTPrinter));
    }
  }

  @Test
  public void printsBarCodesOfEverySymbology() throws PrinterException {
    connect(SunmiPrinter.SunmiNTPrinter);
    String[] data = {"01234567890", "01234567890", "012345678901", "0123456", "CODE 39",
        "1234", "A123B", "Code93", "ab{1"};
    // Symbologies 0 to 7 with width 3, height 100 and position 2.
    for (int symbology = 0; symbology < 8; symbology++) {
      api.printBarCode(data[symbology], symbology, 3, 100, 2);
      StringBuilder hex = new StringBuilder();
      for (byte b : data[symbology].getBytes()) hex.append(String.format(" %02X", b));
      // For symbology s the type byte is 65+s, then the text length: symbology 0 with
      // "01234567890" gives 41 0B and the eleven ASCII bytes.
      assertEquals(String.format("1D 77 03 1D 68 64 1D 48 02 1D 6B %02X %02X", 65 + symbology,
          data[symbology].length()) + hex, take(SunmiPrinter.SunmiNTPrinter));
    }
    // For symbology 8 the length byte counts encoded bytes, not characters: 7 for the four
    // characters of "ab{1".
    api.printBarCode("ab{1", 8, 2, 80, 0);
    assertEquals("1D 77 02 1D 68 50 1D 48 00 1D 6B 49 07 7B 42 61 62 7B 7B 31",
        take(SunmiPrinter.SunmiNTPrinter));
    api.printBarCode("A\tb", 8, 2, 80, 0);
    assertEquals("1D 77 02 1D 68 50 1D 48 00 1D 6B 49 09 7B 42 41 7B 41 09 7B 42 62",
        take(SunmiPrinter.SunmiNTPrinter));
  }

  @Test
  public void refusesBarCodesOutOfRange() throws PrinterException {
    connect(SunmiPrinter.SunmiNTPrinter);
    // Each pair of text and symbology is refused with the same message; 9 lies beyond the
    // symbologies printed above.
    Object[][] refused = {{"0123456789", 0}, {"0123456789A", 1}, {"01234567890", 2},
        {"012345", 3}, {"code39", 4}, {"123", 5}, {"E1", 6}, {"", 7}, {"", 8}, {"1", 9}};
    for (Object[] barCode : refused) {
      try {
        api.printBarCode((String) barCode[0], (Integer) barCode[1], 2, 80, 0);
        fail(barCode[0] + " as " + barCode[1]);
      } catch (PrinterException e) {
        assertEquals("passing param error!", e.getMessage());
      }
    }
    try {
      // Width 7 is refused as well, before anything is sent.
      api.printBarCode("1", 4, 7, 80, 0);
      fail();
    } catch (PrinterException e) {
      assertEquals("", take(SunmiPrinter.SunmiNTPrinter));
    }
  }

  @Test
  public void printsQrCodesAsCommandsAndAsRaster() throws PrinterException {
    connect(SunmiPrinter.SunmiYKPriner);
    api.printQrCode("ab", 4, 3);
    assertEquals("1D 28 6B 05 00 31 50 30 61 62 1D 28 6B 03 00 31 43 04 1D 28 6B 03 00 31 45 33 "
        + "1D 28 6B 03 00 31 51 30", take(SunmiPrinter.SunmiYKPriner));
    api.printQrBitmap("ab", 2, 0);
    String raster = take(SunmiPrinter.SunmiYKPriner);
    // version 1 is 21 modules: 42 dots, 6 bytes a row, 42 rows; a finder's 7 dark modules, 1 light
    assertTrue(raster, raster.startsWith("1D 76 30 00 06 00 2A 00 FF FC"));
    // Each byte takes three characters, less the last space: 8 header bytes plus 6 by 42 raster
    // bytes is 260 bytes, so 779 characters.
    assertEquals((8 + 6 * 42) * 3 - 1, raster.length());
    try {
      api.printQrCode("ab", 17, 0);
      fail();
    } catch (PrinterException e) {
      assertEquals("passing param error!", e.getMessage());
    }
  }

  @Test
  public void printsBitmapsAsRaster() throws PrinterException {
    connect(SunmiPrinter.SunmiYKPriner);
    Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    bitmap.setPixel(0, 0, Color.BLACK);
    bitmap.setPixel(9, 1, Color.BLACK);
    // Rows pack eight dots per byte, leftmost in the high bit, so 10 dots need 2 bytes: pixel
    // (0,0) gives 80 in row 0, pixel (9,1) gives 40 in row 1's second byte.
    api.printBitmap(bitmap, 0);
    assertEquals("1D 76 30 00 02 00 02 00 80 00 00 40", take(SunmiPrinter.SunmiYKPriner));
    // The second variant puts three bytes before the same raster, the last being its alignment
    // argument 1.
    api.printBitmap2(bitmap, 1);
    assertEquals("1B 61 01 1D 76 30 00 02 00 02 00 80 00 00 40", take(SunmiPrinter.SunmiYKPriner));
  }

  @Test
  public void printsColumnsWrappingLongText() throws PrinterException {
    connect(SunmiPrinter.SunmiYKPriner);
    api.printColumnsText(new String[]{"商米打印机", "1"}, new int[]{6, 4}, new int[]{0, 2});
    // Every line is padded to 48 bytes before its line feed: 10 column bytes plus 38 spaces.
    String line = " 20".repeat(38) + " 0A";
    assertEquals("C9 CC C3 D7 B4 F2 20 20 20 31" + line + "\nD3 A1 BB FA 20 20 20 20 20 20" + line,
        take(SunmiPrinter.SunmiYKPriner).replace(" 0A D3", " 0A\nD3"));
    // A four-byte character in a two-wide column ends that column
    api.printColumnsText(new String[]{"\uD840\uDC00", "ab"}, new int[]{2, 4}, new int[]{0, 0});
    // Here 4 column bytes plus 44 spaces fill the 48.
    assertEquals("20 20 61 62" + " 20".repeat(44) + " 0A", take(SunmiPrinter.SunmiYKPriner));
    try {
      api.printColumnsText(new String[]{"a"}, new int[]{6, 4}, new int[]{0});
      fail();
    } catch (PrinterException e) {
      assertEquals("passing param error!", e.getMessage());
    }
  }

  @Test
  public void cutsPaperAndSendsRawData() throws PrinterException {
    connect(SunmiPrinter.SunmiBlueToothPrinter);
    api.cutPaper(1, 0);
    api.cutPaper(2, 5);
    api.sendRawData(new byte[2000]);
    // Raw data goes out unchanged after both cut commands.
    assertEquals("1D 56 01 1D 56 42 05" + " 00".repeat(2000), take(SunmiPrinter.SunmiBlueToothPrinter));
  }
}
