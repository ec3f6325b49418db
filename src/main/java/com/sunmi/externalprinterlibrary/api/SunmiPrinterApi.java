/*
 * Exposes one process-wide object that turns printing requests into command byte arrays and sends
 * them to the port of the currently selected SunmiPrinter. Callers first pick a printer with
 * connectPrinter, connctBlueToothPrinter or changePrinter. Every print and formatting method then
 * builds its bytes, some through calls into b, and passes them to the private write method. write
 * throws when no printer is selected and sends the data in pieces of at most 1024 bytes. write and
 * getPrinterStatus are synchronized on the single instance, so a status exchange and a write never
 * overlap. Many rejected arguments raise PrinterException with a generic message.
 */
package com.sunmi.externalprinterlibrary.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sunmi.externalprinterlibrary.b.a;
import com.sunmi.externalprinterlibrary.b.b;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class SunmiPrinterApi {

    /**
     * The printer that write and getPrinterStatus use; it is null until a connect method or
     * changePrinter sets it, and again after disconnectPrinter, and in that state those calls
     * throw "printer not specified!".
     */
    private SunmiPrinter printer;

    /**
     * The JVM initializes this holder only on the first getInstance call, so the single instance
     * is created lazily and exactly once, even across threads.
     */
    private static class SingletonContainer {
        private static SunmiPrinterApi instance = new SunmiPrinterApi();
    }

    private SunmiPrinterApi() {}

    public static SunmiPrinterApi getInstance() {
        return SingletonContainer.instance;
    }

    public List<String> findBleDevice(Context context) {
        return a.a(context);
    }

    /**
     * Arguments are checked before any state changes; the printer is recorded before its port's a
     * method receives the application context and callback, so if that call throws, the printer
     * stays selected.
     */
    public void connectPrinter(Context context, SunmiPrinter sunmiPrinter, ConnectCallback callback)
            throws PrinterException {
        if (context == null || callback == null) throw new PrinterException("passing param error!");
        if (sunmiPrinter == null) throw new PrinterException("printer not specified!");
        this.printer = sunmiPrinter;
        printer.getPort().a(context.getApplicationContext(), callback);
    }

    /**
     * Always selects the Bluetooth constant, casts its port to the a class of that package and
     * passes bleName to it before making the same connect call as connectPrinter.
     */
    public void connctBlueToothPrinter(Context context, String bleName, ConnectCallback callback)
            throws PrinterException {
        if (context == null || callback == null) throw new PrinterException("passing param error!");
        this.printer = SunmiPrinter.SunmiBlueToothPrinter;
        ((com.sunmi.externalprinterlibrary.a.a)printer.getPort()).a(bleName);
        printer.getPort().a(context.getApplicationContext(), callback);
    }

    /**
     * The port call runs before the selection is cleared, so if it throws, the printer stays
     * selected.
     */
    public void disconnectPrinter(Context context) throws PrinterException {
        if (printer == null) {
            throw new PrinterException("printer not specified!");
        }
        printer.getPort().a(context.getApplicationContext());
        printer = null;
    }

    /**
     * Reports false instead of throwing when nothing is selected; otherwise it returns the port's
     * a() result.
     */
    public boolean isConnected() {
        return printer != null && printer.getPort().a();
    }

    /**
     * Asks the given printer's port directly, whether or not it is the selected one.
     */
    public boolean isConnected(SunmiPrinter sunmiPrinter) throws PrinterException {
        if (sunmiPrinter == null) throw new PrinterException("printer not specified!");
        return sunmiPrinter.getPort().a();
    }

    /**
     * Only switches the target of later writes; no port call is made here.
     */
    public void changePrinter(SunmiPrinter sunmiPrinter) throws PrinterException {
        if (sunmiPrinter == null) throw new PrinterException("printer not specified!");
        printer = sunmiPrinter;
    }

    public void printerInit() throws PrinterException {
        write(new byte[]{ 0x1B, 0x40 });
    }

    // specify lines
    public void lineWrap(int n) throws PrinterException {
        // n is sent as a single byte, so values above 255 wrap; for example, 300 becomes 44. The
        // other one-argument setters below behave the same way.
        write(new byte[]{ 0x1B, 0x64, (byte)n });
    }

    // specify pixel
    public void pixelWrap(int n) throws PrinterException {
        write(new byte[]{ 0x1B, 0x4A, (byte)n });
    }

    public void flush() throws PrinterException {
        write(new byte[]{ 0x0A });
    }

    public void tab() throws PrinterException {
        write(new byte[]{ 0x09 });
    }

    public void setHorizontalTab(int[] tabPos) throws PrinterException {
        // A null or empty array sends the command with a single 0 argument.
        if (tabPos == null || tabPos.length == 0) {
            write(new byte[]{ 0x1B, 0x44, 0x00 });
            return;
        }
        // At most 32 positions are accepted, which gives a command of up to 35 bytes.
        if (tabPos.length > 32) throw new PrinterException("passing param error!");
        byte[] cmdData = new byte[3 + tabPos.length];
        cmdData[0] = 0x1B;
        cmdData[1] = 0x44;
        cmdData[2] = (byte)(tabPos[0]);
        // Each position must be greater than the one before and below 256, and the earlier one
        // must be positive; {8, 16, 24} yields 1B 44 08 10 18, while {8, 8} throws.
        for (int i = 1; i < tabPos.length; i++) {
            if (tabPos[i] <= tabPos[i - 1] || tabPos[i] >= 256 || tabPos[i - 1] <= 0)
                throw new PrinterException("passing param error!");
            cmdData[2+i] = (byte)(tabPos[i]);
        }
        write(cmdData);
    }

    public void printText(String text) throws PrinterException {
        try {
            // Text is encoded as GB18030, the multi-byte encoding that formatColumns also assumes;
            // an unsupported-encoding error is rethrown as PrinterException.
            write(text.getBytes("GB18030"));
        } catch (UnsupportedEncodingException e) {
            throw new PrinterException(e.getMessage());
        }
    }

    public void setGb18030CharSet(boolean isOn) throws PrinterException {
        if (isOn) write(new byte[]{ 0x1C, 0x26 });
        else write(new byte[]{ 0x1C, 0x2E });
    }

    public void setPageTable(int page) throws PrinterException {
        write(new byte[]{ 0x1B, 0x74, (byte)page });
    }

    public void setInterCharSet(int local) throws PrinterException {
        write(new byte[]{ 0x1B, 0x52, (byte)local });
    }

    public void setCharRightSpace(int space) throws PrinterException {
        write(new byte[]{ 0x1B, 0x20, (byte)space });
    }

    public void setHanziSpace(int left, int right) throws PrinterException {
        write(new byte[]{ 0x1C, 0x53, (byte)left, (byte)right });
    }

    public void setFontZoom(int w, int h) throws PrinterException {
        // Width and height factors are stored minus one in the high and low nibbles of one byte:
        // w=2, h=3 gives 0x12, and w=h=1 gives 0.
        write(new byte[]{ 0x1D, 0x21, (byte)((w - 1) << 4 | (h - 1)) });
    }

    public void setAlignMode(int mode) throws PrinterException {
        write(new byte[]{ 0x1B, 0x61, (byte)mode });
    }

    public void moveAbsolutePos(int absolutePos) throws PrinterException {
        // The position is split low byte first: 300 gives 44 then 1. moveRelativePos, setLeftSpace
        // and setPrintWidth use the same split.
        write(new byte[]{ 0x1B, 0x24, (byte)(absolutePos % 256), (byte)(absolutePos / 256) });
    }

    public void moveRelativePos(int relativePos) throws PrinterException {
        write(new byte[]{ 0x1B, 0x5C, (byte)(relativePos % 256), (byte)(relativePos / 256) });
    }

    public void enableUnderline(boolean enable) throws PrinterException {
        // Underline is set with two commands; the second carries 0x80 when enabled and 0 when
        // disabled.
        write(new byte[]{ 0x1B, 0x2D, (byte)(enable ? 1 : 0) });
        byte n = (byte)(enable ? 0x80 : 0x00);
        write(new byte[]{0x1C, 0x21, n});
    }

    public void enableBold(boolean enable) throws PrinterException {
        write(new byte[]{ 0x1B, 0x45, (byte)(enable ? 1 : 0) });
    }

    public void enableDouble(boolean enable) throws PrinterException {
        write(new byte[]{ 0x1B, 0x47, (byte)(enable ? 1 : 0) });
    }

    public void setLineSpace(int space) throws PrinterException {
        // A negative space sends the two-byte form with no argument; 0 and above send the value as
        // one byte.
        if (space < 0) write(new byte[]{ 0x1B, 0x32 });
        else write(new byte[]{ 0x1B, 0x33, (byte)space });
    }

    public void setLeftSpace(int n) throws PrinterException {
        write(new byte[]{ 0x1D, 0x4C, (byte)(n % 256), (byte)(n / 256) });
    }

    public void setPrintWidth(int width) throws PrinterException {
        write(new byte[]{ 0x1D, 0x57, (byte)(width % 256), (byte)(width / 256) });
    }

    public void printBarCode(String data, int symbology, int width, int height, int textPos)
            throws PrinterException {
        // All numeric ranges are checked before the data is encoded as US-ASCII, where characters
        // outside ASCII become '?'.
        if (symbology < 0 || symbology > 8 || width < 2 || width > 6 || height < 1 || height > 255
                || textPos < 0 || textPos > 3) throw new PrinterException("passing param error!");
        byte[] barCodeData = data.getBytes(StandardCharsets.US_ASCII);
        byte[] cmdData = new byte[4 + barCodeData.length];
        cmdData[0] = 0x1D;
        cmdData[1] = 0x6B;
        // The symbology index 0 to 8 becomes the byte 65 to 73, that is 'A' to 'I', followed by
        // the data length in one byte.
        cmdData[2] = (byte)(65 + symbology);
        cmdData[3] = (byte)(barCodeData.length);
        int len;
        switch (symbology) {
            // Fixed-length numeric types accept only '0' to '9' (48 to 57); UPC-A and UPC-E take
            // 11 or 12 digits, so "12345" throws.
            case 0:// UPC-A
            case 1:// UPC-E
                len = barCodeData.length;
                if (len < 11 || len > 12) throw new PrinterException("passing param error!");
                for (int i = 0; i < len; i++) {
                    if (barCodeData[i] < 48 || barCodeData[i] > 57)
                        throw new PrinterException("passing param error!");
                    else cmdData[4+i] = barCodeData[i];
                }
                break;
            case 2:// EAN13
                len = barCodeData.length;
                if (len < 12 || len > 13) throw new PrinterException("passing param error!");
                for (int i = 0; i < len; i++) {
                    if (barCodeData[i] < 48 || barCodeData[i] > 57)
                        throw new PrinterException("passing param error!");
                    else cmdData[4+i] = barCodeData[i];
                }
                break;
            case 3:// EAN8
                len = barCodeData.length;
                if (len < 7 || len > 8) throw new PrinterException("passing param error!");
                for (int i = 0; i < len; i++) {
                    if (barCodeData[i] < 48 || barCodeData[i] > 57)
                        throw new PrinterException("passing param error!");
                    else cmdData[4+i] = barCodeData[i];
                }
                break;
            case 4:// CODE39
                len = barCodeData.length;
                if (len < 1 || len > 255) throw new PrinterException("passing param error!");
                for (int i = 0; i < len; i++) {
                    // CODE39 accepts space, '$', '%', '+', '-' through '9' (which includes '.' and
                    // '/') and 'A' to 'Z'; lower-case letters throw.
                    if (barCodeData[i] == 0x20
                    || barCodeData[i] == 0x24
                    || barCodeData[i] == 0x25
                    || barCodeData[i] == 0x2B
                    || (barCodeData[i] >= 0x2D && barCodeData[i] <= 0x39)
                    || (barCodeData[i] >= 0x41 && barCodeData[i] <= 0x5A)) {
                        cmdData[4+i] = barCodeData[i];
                    } else throw new PrinterException("passing param error!");
                }
                break;
            case 5:// ITF
                len = barCodeData.length;
                // ITF also requires an even number of digits, so "1234" passes and "123" throws.
                if (len < 1 || len > 255 || len % 2 != 0) throw new PrinterException("passing param error!");
                for (int i = 0; i < len; i++) {
                    if (barCodeData[i] < 48 || barCodeData[i] > 57)
                        throw new PrinterException("passing param error!");
                    else cmdData[4+i] = barCodeData[i];
                }
                break;
            case 6:// CODEBAR
                len = barCodeData.length;
                if (len < 1 || len > 255) throw new PrinterException("passing param error!");
                for (int i = 0; i < len; i++) {
                    // CODABAR accepts '$', '+', '-' through ':' (which includes '.', '/' and the
                    // digits) and 'A' to 'D'.
                    if (barCodeData[i] == 0x24
                    || barCodeData[i] == 0x2B
                    || (barCodeData[i] >= 0x2D && barCodeData[i] <= 0x3A)
                    || (barCodeData[i] >= 0x41 && barCodeData[i] <= 0x44)) {
                        cmdData[4+i] = barCodeData[i];
                    } else throw new PrinterException("passing param error!");
                }
                break;
            case 7:// CODE93
                len = barCodeData.length;
                if (len < 1 || len > 255) throw new PrinterException("passing param error!");
                for (int i = 0; i < len; i++) {
                    if ((barCodeData[i] >= 0) && ((barCodeData[i] & 0xFF) <= 0x7F)) {
                        cmdData[4+i] = barCodeData[i];
                    } else throw new PrinterException("passing param error!");
                }
                break;
            case 8:// CODE128

                len = barCodeData.length;
                if (len < 1 || len > 255) throw new PrinterException("passing param error!");

                // The CODE128 data is passed to b.a, and a null result throws; otherwise the
                // header is rebuilt around the returned bytes, with their count as the length
                // byte.
                byte[] code = b.a(barCodeData);
                if (code == null) {
                    throw new PrinterException("passing param error!");
                } else {
                    cmdData = new byte[4 + code.length];
                    cmdData[0] = 0x1D;
                    cmdData[1] = 0x6B;
                    cmdData[2] = (byte)(65 + symbology);
                    cmdData[3] = (byte)(code.length);
                    System.arraycopy(code, 0, cmdData, 4, code.length);
                }

                break;
            default:
                throw new PrinterException("passing param error!");
        }

        // The width, height and text-position settings form three 3-byte commands placed before
        // the barcode command; all of them are handed to b.a and written in one call.
        write(b.a(
                new byte[]{ 0x1D, 0x77, (byte)width, 0x1D, 0x68, (byte)height, 0x1D, 0x48, (byte)textPos },
                cmdData
        ));
    }

    public void printQrCode(String data, int moduleSize, int errorLevel) throws PrinterException {
        if (moduleSize < 1 || moduleSize > 16 || errorLevel < 0 || errorLevel > 3) {
            throw new PrinterException("passing param error!");
        }
        byte[] qrCodeData = data.getBytes(StandardCharsets.UTF_8);
        int dataLen = qrCodeData.length;
        // Empty data is rejected; the length is counted in UTF-8 bytes, so a non-ASCII character
        // counts as two to four bytes.
        if (dataLen == 0) throw new PrinterException("passing param error!");
        // The first block's length field counts the data plus the three bytes that follow the
        // field, low byte first: 300 data bytes give 303, sent as 0x2F 0x01. The error level 0 to
        // 3 is sent as '0' to '3'.
        write(b.a(new byte[][]{
                { 0x1D, 0x28, 0x6B, (byte)((dataLen + 3) % 256), (byte)((dataLen + 3) / 256), 0x31, 0x50, 0x30 },
                qrCodeData,
                { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte)moduleSize },
                { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte)(48 + errorLevel) },
                { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30 }
        }));
    }

    public void printQrBitmap(String data, int moduleSize, int errorLevel) throws PrinterException {
        // Levels 0 to 3 map to ZXing's L, M, Q and H; moduleSize is not range-checked here and
        // goes to b.a with the data, and a WriterException is rethrown as PrinterException.
        ErrorCorrectionLevel level;
        switch (errorLevel) {
            case 0:
                level = ErrorCorrectionLevel.L;
                break;
            case 1:
                level = ErrorCorrectionLevel.M;
                break;
            case 2:
                level = ErrorCorrectionLevel.Q;
                break;
            case 3:
                level = ErrorCorrectionLevel.H;
                break;
            default:
                throw new PrinterException("passing param error!");
        }
        try {
            write(b.a(data, moduleSize, level));
        } catch (WriterException ex) {
            throw new PrinterException(ex.getMessage());
        }
    }

    public void printBitmap(Bitmap bitmap, int bmpWidth) throws PrinterException {
        // bmpWidth is sent as one byte after a three-byte header; the header and b.a(bitmap) are
        // passed together to b.a before writing.
        write(b.a(new byte[]{ 0x1D, 0x76, 0x30, (byte)(bmpWidth) }, b.a(bitmap)));
    }

    public void printBitmap2(Bitmap bitmap, int align) throws PrinterException {
        write(b.a(bitmap, align));
    }

    public void cutPaper(int mode, int n) throws PrinterException {
        // Modes 0 and 1 send the mode byte alone and ignore n; mode 2 sends 0x42 followed by n;
        // any other mode sends nothing and raises no error.
        switch (mode) {
            case 0:
            case 1:
                write(new byte[]{ 0x1D, 0x56, (byte)mode });
                break;
            case 2:
                write(new byte[]{ 0x1D, 0x56, 0x42,(byte)n });
                break;
        }
    }

    public void printColumnsText(String[] colsTextArr, int[] colsWidthArr,
            int[] colsAlign) throws PrinterException {
        if (colsTextArr == null || colsWidthArr == null || colsAlign == null)
            throw new PrinterException("passing param error!");
        // The three arrays must be non-null and of equal length; any exception from formatColumns,
        // including its alignment error, is rethrown with only its message.
        if (colsTextArr.length != colsWidthArr.length || colsTextArr.length != colsAlign.length)
            throw new PrinterException("passing param error!");
        try {
            write(formatColumns(colsTextArr, colsWidthArr, colsAlign));
        } catch (Exception e) {
            throw new PrinterException(e.getMessage());
        }
    }

    public void sendRawData(byte[] data) throws PrinterException {
        write(data);
    }

    /**
     * Delegates to the selected constant's getStatus; because it is synchronized with write, its
     * port exchange does not interleave with a write from another thread.
     */
    public synchronized int getPrinterStatus() throws PrinterException {
        if (printer != null) return printer.getStatus();
        throw new PrinterException("printer not specified!");
    }

    private synchronized void write(byte[] cmdData) throws PrinterException {

        if (printer == null) {
            throw new PrinterException("printer not specified!");
        }
        byte[] buffer = new byte[1024];
        // Data is split into full 1024-byte pieces plus one remainder: 2500 bytes go out as bytes
        // 0-1023, then 1024-2047, then a final 452-byte array; an empty array sends nothing.
        int segment = cmdData.length / 1024;
        int remainder = cmdData.length % 1024;
        int i;
        for (i = 0; i < segment; i++) {
            // The same 1024-byte array is refilled for each full piece, while the remainder gets
            // an array of its exact length.
            System.arraycopy(cmdData, i * 1024, buffer, 0, 1024);
            printer.getPort().a(buffer);
        }
        if (remainder > 0) {
            byte[] lastBuffer = new byte[remainder];
            System.arraycopy(cmdData, i * 1024, lastBuffer, 0, remainder);
            printer.getPort().a(lastBuffer);
        }
    }

    // Lays the columns out on 48-character lines, wrapping text that does not fit onto further lines
    private byte[] formatColumns(String[] colTxts, int[] colWidths, int[] colAligns)
            throws Exception {
        byte[] bTxts;
        byte[] bLine;
        int lineWidth = 48;
        int colW;
        boolean isLineBreak;
        byte[] itemLine;
        int shortW;
        boolean shortBreak;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        int cols = colTxts.length;
        // idxs[i] counts how many encoded bytes of column i have already been placed, and it
        // carries over from one pass to the next.
        int[] idxs = new int[cols];
        do {
            // Each output line is 48 spaces plus a trailing newline byte (10), so every pass adds
            // exactly 49 bytes, whatever the column widths.
            bLine = new byte[lineWidth + 1];
            Arrays.fill(bLine, (byte)32);
            bLine[lineWidth] = 10;
            isLineBreak = false;
            for (int i = 0, hPos = 0; i < cols; i++) {
                // A column that would overflow the line is clipped to the space left; once hPos
                // reaches 48, later columns get a width of 0 or less and place nothing.
                colW = colWidths[i];
                if (colW + hPos > lineWidth) {
                    colW = lineWidth - hPos;
                }
                // The text is re-encoded on every pass; mark is the number of bytes still to
                // place, and text that fits goes to the aligned branch.
                bTxts = colTxts[i].getBytes("GB18030");
                int mark = bTxts.length - idxs[i];
                if (mark > colW) {
                    if (colW > 1) {
                        shortW = 0;
                        shortBreak = false;
                        itemLine = new byte[lineWidth];
                        Arrays.fill(itemLine, (byte)32);
                        while (shortW < colW) {
                            // A byte below 0x80 is a one-column character and is copied into one
                            // slot.
                            if ((bTxts[idxs[i]+shortW] & 0xFF) < 0x80) {
                                itemLine[shortW] = bTxts[idxs[i]+shortW];
                            } else {
                                // A lead byte in the column's last slot cannot fit its character,
                                // so the rest of the column stays blank and the character waits
                                // for the next line.
                                if (shortW + 1 == colW) {
                                    shortBreak = true;
                                    break;
                                }
                                // A second byte above 0x39 marks a two-byte GB18030 character,
                                // while 0x30-0x39 marks a four-byte one that needs four free
                                // slots. In a 5-wide column, "a" plus a four-byte character fills
                                // slots 0-4; in a 4-wide column, the four-byte character waits for
                                // the next line.
                                if ((bTxts[idxs[i]+shortW+1] & 0xFF) > 0x39) {
                                    System.arraycopy(bTxts, idxs[i]+shortW, itemLine, shortW, 2);
                                    shortW++;
                                } else {
                                    if (shortW + 3 >= colW) {
                                        shortBreak = true;
                                        break;
                                    }
                                    System.arraycopy(bTxts, idxs[i]+shortW, itemLine, shortW, 4);
                                    shortW += 3;
                                }
                            }
                            shortW++;
                        }
                        if (shortBreak) {
                            // After an early stop, the whole column width is copied, which brings
                            // along the blank padding of itemLine; otherwise exactly shortW bytes
                            // are copied, and shortW then equals colW.
                            System.arraycopy(itemLine, 0, bLine, hPos, colW);
                        } else {
                            System.arraycopy(itemLine, 0, bLine, hPos, shortW);
                        }
                        hPos += colW;
                        // The index moves by the number of bytes placed, so the next pass resumes
                        // at the character that did not fit.
                        idxs[i] += shortW;
                        // A character wider than the whole column ends it, as in a one-wide column
                        if (shortW > 0) isLineBreak = true;
                    } else if (colW == 1) {
                        // A one-wide column takes only single-byte characters; a multi-byte
                        // character leaves it blank without advancing its index or asking for
                        // another line.
                        if ((bTxts[idxs[i]] & 0xFF) < 0x80) {
                            System.arraycopy(bTxts, idxs[i], bLine, hPos, 1);
                            hPos += colW;
                            idxs[i] += colW;
                            isLineBreak = true;
                        } else {
                            hPos += colW;
                        }
                    }
                } else {
                    // Text that fits is aligned left (0), centre (1) or right (2): with colW 10
                    // and 4 bytes, centre starts at offset 3 and right at offset 6. An alignment
                    // outside 0-2 throws, even on passes where the column has nothing left to
                    // place.
                    switch (colAligns[i]) {
                        case 0:
                            System.arraycopy(bTxts, idxs[i], bLine, hPos, mark);
                            break;
                        case 1:
                            int n = (colW - mark) / 2;
                            System.arraycopy(bTxts, idxs[i], bLine, hPos + n, mark);
                            break;
                        case 2:
                            System.arraycopy(bTxts, idxs[i], bLine, hPos + (colW - mark), mark);
                            break;
                        default:
                            throw new PrinterException("passing param error!");
                    }
                    hPos += colW;
                    // Once every byte is marked as placed, mark is 0 on later passes, so the
                    // column stays blank while other columns keep wrapping.
                    idxs[i] += mark;
                }
            }
            // Another line follows only when some overflowing column placed at least one byte. For
            // example, with widths {6, 10}, texts "ABCDEFGH" and "x" and alignments {0, 2}, line
            // one holds "ABCDEF" and "x" at position 15, line two holds "GH", and then the loop
            // stops.
            byteStream.write(bLine);
        } while (isLineBreak);

        return byteStream.toByteArray();
    }
}
