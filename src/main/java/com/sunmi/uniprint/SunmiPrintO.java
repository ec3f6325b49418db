/*
 * Exposes a receipt printer to uni-app JavaScript as a destroyable module that wraps
 * SunmiPrinterApi. connect stores the JS callback and either reports an existing connection at
 * once or asks the library to connect, with a listener that passes later connection events to that
 * stored callback. Every printer call first selects SunmiNTPrinter through changePrinter, reads
 * optional keys from a JSON object with fallback defaults, and only logs a PrinterException. None
 * of the print methods report back to JS; only connect, getPrinterStatus and getPrinterType answer
 * through callbacks. destroy and disconnect clear the shared callback and close the connection.
 */
package com.sunmi.uniprint;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.PrinterException;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

/**
 * @describe：商米Android端打印机插件uni-app
 */
public class SunmiPrintO extends UniDestroyableModule implements IPrint {
    /**
     * Callback from the latest connect call. The listener below reads it, each connect replaces
     * it, and disconnect clears it so that listener events stop reaching JS.
     */
    private UniJSCallback jsCallback;

    @Override
    public void destroy() {
        // Teardown reuses disconnect, which drops the stored callback and closes the printer link.
        disconnect();
    }

    // 回调，用于监测外接打印机的连接状态
    private final ConnectCallback callback = new ConnectCallback() {

        // Finding a printer reports nothing; JS hears only about a completed connection, a
        // disconnect or a printer that was not found.
        @Override
        public void onFound() {
        }

        @Override
        public void onUnfound() {
            if (jsCallback != null) {
                // Uses invoke rather than invokeAndKeepAlive, so in uni-app the JS callback is
                // released after this error, while connect and disconnect events keep it alive for
                // further notifications.
                jsCallback.invoke(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_ERROR));
            }
        }

        @Override
        public void onConnect() {
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_OK));
            }
        }

        @Override
        public void onDisconnect() {
            if (jsCallback != null) {
                // Sent with keep-alive, so a later reconnect can still be reported through the
                // same JS callback.
                jsCallback.invokeAndKeepAlive(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_FAILED));
            }
        }
    };

    /**
     * 连接小票打印机（UI线程）
     */
    @Override
    @UniJSMethod(uiThread = true)
    public void connect(UniJSCallback jsCallback) {
        // Stored before any check so that the listener passed to connectPrinter can report later
        // events to this caller.
        this.jsCallback = jsCallback;
        try {
            // 判断是否连接外置打印机
            boolean isConnect = SunmiPrinterApi.getInstance().isConnected(SunmiPrinter.SunmiNTPrinter);
            if (isConnect) {
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_OK));
                }
                return;
            }
            Context context = mWXSDKInstance.getContext().getApplicationContext();
            // Returns without a result; the outcome arrives later through the listener's
            // onConnect, onUnfound or onDisconnect.
            SunmiPrinterApi.getInstance().connectPrinter(context, SunmiPrinter.SunmiNTPrinter, callback);
        } catch (PrinterException e) {
            e.printStackTrace();
            if (jsCallback != null) {
                // A throw from isConnected or connectPrinter is reported as a connection error
                // with the releasing invoke.
                jsCallback.invoke(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_ERROR));
            }
        }
    }

    /**
     * 断开打印机
     */
    @Override
    @UniJSMethod(uiThread = true)
    public void disconnect() {
        // Cleared before disconnecting, so if the library fires onDisconnect for this call, the
        // listener finds no callback and JS is not notified.
        this.jsCallback = null;

        Context context = mWXSDKInstance.getContext().getApplicationContext();
        try {
            // changePrinter comes before each library call in this module so that commands are
            // directed at SunmiNTPrinter.
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiNTPrinter);
            SunmiPrinterApi.getInstance().disconnectPrinter(context);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取打印机状态
     */
    @Override
    @UniJSMethod(uiThread = true)
    public void getPrinterStatus(UniJSCallback callback) {
        try {
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiNTPrinter);
            int status = SunmiPrinterApi.getInstance().getPrinterStatus();
            // Only -1, 0, 1, 2 and 4 map to named states. Any other code, including 3, reports
            // "error", as does a status query that throws.
            switch (status) {
                case -1:
                    callback.invoke(PrinterConst.getResult("status", "offline"));
                    break;
                case 0:
                    callback.invoke(PrinterConst.getResult("status", "running"));
                    break;
                case 1:
                    callback.invoke(PrinterConst.getResult("status", "open"));
                    break;
                case 2:
                    callback.invoke(PrinterConst.getResult("status", "outpaper"));
                    break;
                case 4:
                    callback.invoke(PrinterConst.getResult("status", "hot"));
                    break;
                default:
                    callback.invoke(PrinterConst.getResult("status", "error"));
                    break;
            }
        } catch (PrinterException e) {
            e.printStackTrace();
            callback.invoke(PrinterConst.getResult("status", "error"));
        }
    }

    /**
     * 打印机初始化
     */
    @Override
    @UniJSMethod(uiThread = false)
    public void printInit() {
        try {
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiNTPrinter);
            // Gives no result to JS; a failure is only logged.
            SunmiPrinterApi.getInstance().printerInit();
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    // 打印自检，未实现
    @Override
    @UniJSMethod(uiThread = false)
    public void printSelfCheck() {

    }

    /**
     * 打印RawData
     */
    @Override
    @UniJSMethod(uiThread = false)
    public void printRawData(byte[] rawDatas) {
        try {
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiNTPrinter);
            // The bytes are passed on unchanged, with no check of their content or length.
            SunmiPrinterApi.getInstance().sendRawData(rawDatas);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印文本
     */
    @Override
    @UniJSMethod(uiThread = false)
    public void printText(JSONObject textData) {
        // Without a "text" key nothing is printed and no printer setting is changed.
        if (textData.containsKey("text")) {
            try {
                // Each style is set on every call, with a default when its key is absent, so
                // settings from an earlier call do not carry over: {"text":"A"} prints with no
                // underline, zoom 1x1, align 0, no bold and line space 32.
                SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiNTPrinter);
                // 下划线
                if (textData.containsKey("underline")) {
                    SunmiPrinterApi.getInstance().enableUnderline(textData.getBoolean("underline"));
                } else {
                    SunmiPrinterApi.getInstance().enableUnderline(false);
                }

                // 字体大小，默认是1
                if (textData.containsKey("size")) {
                    // The requested size goes through Utils.getFontSize, and the result is used
                    // for both the width and the height zoom.
                    int size = Utils.getFontSize(textData.getIntValue("size"));
                    SunmiPrinterApi.getInstance().setFontZoom(size, size);
                } else {
                    // 默认是1
                    SunmiPrinterApi.getInstance().setFontZoom(1, 1);
                }
                // 打印文字对齐模式；默认是0
                if (textData.containsKey("align")) {
                    SunmiPrinterApi.getInstance().setAlignMode(textData.getIntValue("align"));
                } else {
                    SunmiPrinterApi.getInstance().setAlignMode(0);
                }
                // 打印字体加粗
                if (textData.containsKey("bold")) {
                    SunmiPrinterApi.getInstance().enableBold(textData.getBoolean("bold"));
                } else {
                    SunmiPrinterApi.getInstance().enableBold(false);
                }
                // 压缩
                if (textData.containsKey("compact")) {
                    if (textData.getBoolean("compact")) {
                        // compact true gives line space 0; compact false or no compact key gives
                        // 32.
                        SunmiPrinterApi.getInstance().setLineSpace(0);
                    } else {
                        SunmiPrinterApi.getInstance().setLineSpace(32);
                    }
                } else {
                    SunmiPrinterApi.getInstance().setLineSpace(32);
                }
                // 打印文本
                String text = textData.getString("text");
                SunmiPrinterApi.getInstance().printText(text);
                // One line feed is added only when the text does not already end with '\n' and
                // "skip" is absent or true. For example, "Total" with no skip key is followed by
                // lineWrap(1), "Total\n" is not, "skip": false suppresses it, and empty text still
                // gets the feed.
                if (text.isEmpty() || text.charAt(text.length() - 1) != '\n') {
                    // 是否换行, 默认换行
                    if (!textData.containsKey("skip") || textData.getBoolean("skip")) {
                        SunmiPrinterApi.getInstance().lineWrap(1);
                    }
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打印条形码
     */
    @Override
    @UniJSMethod(uiThread = false)
    public void printBarCode(JSONObject barcodeData) {
        try {
            // Returns before touching the printer when "text" is missing; unlike printText, this
            // path calls printerInit after selecting the printer.
            if (!barcodeData.containsKey("text")) {
                return;
            }
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiNTPrinter);
            SunmiPrinterApi.getInstance().printerInit();
            // 条码类型
            int symbology = 8;
            if (barcodeData.containsKey("symbology")) {
                symbology = barcodeData.getIntValue("symbology");
            }
            // 条码高度
            int height = 128;
            if (barcodeData.containsKey("height")) {
                height = barcodeData.getIntValue("height");
            }
            // 条码宽度
            int width = 2;
            if (barcodeData.containsKey("width")) {
                width = barcodeData.getIntValue("width");
            }
            int hri = 0;
            if (barcodeData.containsKey("hri")) {
                hri = barcodeData.getIntValue("hri");
            }
            // Alignment changes only when "align" is given; otherwise the mode left after
            // printerInit applies.
            if (barcodeData.containsKey("align")) {
                SunmiPrinterApi.getInstance().setAlignMode(barcodeData.getIntValue("align"));
            }
            // The library's argument order puts width before height.
            SunmiPrinterApi.getInstance().printBarCode(barcodeData.getString("text"), symbology, width, height, hri);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印二维码
     */
    @Override
    @UniJSMethod(uiThread = false)
    public void printQrCode(JSONObject qrcodeData) {
        try {
            if (!qrcodeData.containsKey("text")) {
                return;
            }
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiNTPrinter);
            SunmiPrinterApi.getInstance().printerInit();
            // 二维码块大小
            int moduleSize = 8;
            if (qrcodeData.containsKey("size")) {
                moduleSize = qrcodeData.getIntValue("size");
            }
            // 纠错等级
            int level = 0;
            if (qrcodeData.containsKey("errorlevel")) {
                level = qrcodeData.getIntValue("errorlevel");
            }
            // As with barcodes, alignment is set only when the key is present.
            if (qrcodeData.containsKey("align")) {
                SunmiPrinterApi.getInstance().setAlignMode(qrcodeData.getIntValue("align"));
            }
            SunmiPrinterApi.getInstance().printQrCode(qrcodeData.getString("text"), moduleSize, level);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印bitmap
     */
    @Override
    @UniJSMethod(uiThread = false)
    public void printBitmap(JSONObject bitmapData) {
        try {
            // Sources are tried in the order path, url, base64, and only the first key present is
            // used. If none is present or loading gives null, the printer is not touched.
            Bitmap bitmap = null;
            if (bitmapData.containsKey("path")) {
                bitmap = Utils.pathToBitmap(mWXSDKInstance.getContext().getApplicationContext(), bitmapData.getString("path"));
            } else if (bitmapData.containsKey("url")) {
                // Loading runs on the calling non-UI thread, since the method is declared with
                // uiThread = false.
                bitmap = Utils.getBitmapByUrl(bitmapData.getString("url"));
            } else if (bitmapData.containsKey("base64")) {
                bitmap = Utils.base64ToBitmap(bitmapData.getString("base64"));
            }


            // Printer selection and printerInit happen only after a bitmap was obtained, so a
            // failed load leaves printer state as it was.
            if (bitmap != null) {
                SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiNTPrinter);
                SunmiPrinterApi.getInstance().printerInit();
                if (bitmapData.containsKey("align")) {
                    SunmiPrinterApi.getInstance().setAlignMode(bitmapData.getIntValue("align"));
                }
                SunmiPrinterApi.getInstance().printBitmap(bitmap, 0);
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印列文本
     */
    @Override
    @UniJSMethod(uiThread = false)
    public void printColumnsText(JSONObject columnsData) {
        // Each check returns silently: a missing or empty "texts", a missing "lengths" or
        // "aligns", or either array with a size different from texts means nothing is printed. For
        // example, three texts with two lengths return here before the printer is touched.
        if (!columnsData.containsKey("texts")) {
            return;
        }
        JSONArray texts = columnsData.getJSONArray("texts");
        if (texts == null || texts.size() <= 0) {
            return;
        }
        String[] colsText = new String[texts.size()];
        for (int index = 0; index < texts.size(); index++) {
            // getString yields each element's string form, so numbers in "texts" print as their
            // text.
            colsText[index] = texts.getString(index);
        }
        if (!columnsData.containsKey("lengths")) {
            return;
        }
        JSONArray lengths = columnsData.getJSONArray("lengths");
        if (lengths.size() != colsText.length) {
            return;
        }
        int[] colsWidth = new int[lengths.size()];
        for (int index = 0; index < lengths.size(); index++) {
            // fastjson's getIntValue yields 0 for a null element, so a null width or alignment
            // becomes 0.
            colsWidth[index] = lengths.getIntValue(index);
        }
        if (!columnsData.containsKey("aligns")) {
            return;
        }
        JSONArray aligns = columnsData.getJSONArray("aligns");
        if (aligns.size() != colsText.length) {
            return;
        }
        int[] colsAlign = new int[aligns.size()];
        for (int index = 0; index < aligns.size(); index++) {
            colsAlign[index] = aligns.getIntValue(index);
        }
        try {
            // Selects the NT printer, then resets state before the optional bold flag is applied.
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiNTPrinter);
            SunmiPrinterApi.getInstance().printerInit();
            // Bold is set only when the key is present; otherwise the state left by printerInit
            // applies.
            if (columnsData.containsKey("bold")) {
                SunmiPrinterApi.getInstance().enableBold(columnsData.getBoolean("bold"));
            }
            SunmiPrinterApi.getInstance().printColumnsText(colsText, colsWidth, colsAlign);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印分割线
     */
    @Override
    @UniJSMethod(uiThread = false)
    public void printDividingline(JSONObject textData) {
        // Both "style" and "height" are required; if either is missing, the method returns without
        // selecting the printer.
        if (!textData.containsKey("style") || !textData.containsKey("height")) {
            return;
        }
        try {
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiNTPrinter);
            int style = textData.getIntValue("style");
            int height = textData.getIntValue("height");
            // Utils.drawDividing builds a byte sequence from style and height, which is sent as
            // raw data, as in printRawData.
            byte[] bytes = Utils.drawDividing(style, height);
            SunmiPrinterApi.getInstance().sendRawData(bytes);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切纸
     */
    @Override
    @UniJSMethod(uiThread = false)
    public void cutPaper() {
        try {
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiNTPrinter);
            SunmiPrinterApi.getInstance().cutPaper(2, 0);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取衔接的打印机类型
     */
    @Override
    @JSMethod
    public void getPrinterType(JSCallback callback) {
        // Answers a fixed "ticket" type without asking the printer, through the Weex JSMethod and
        // JSCallback API rather than the uni-app annotations used elsewhere in the class.
        callback.invoke(PrinterConst.getResult("type", "ticket"));
    }
}
