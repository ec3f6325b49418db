/*
 * Exposes a Bluetooth ticket printer to uni-app JavaScript through the SunmiPrinterApi singleton,
 * covering device search, connecting, status queries and print commands. Search and connect calls
 * store the JS callback in jsCallback. When coarse location permission is missing, they request it
 * and return, and onRequestPermissionsResult later replays the call using the stored callback and
 * bleName. One shared ConnectCallback sends connection events to whichever jsCallback was stored
 * last. The print, status and disconnect calls each select the Bluetooth printer with
 * changePrinter before issuing commands. Connect and status failures are sent to JS as error
 * results, while failures in the print calls are only logged.
 */
package com.sunmi.uniprint;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

public class SunmiPrintBle extends UniDestroyableModule implements IPrint {

    /**
     * Single callback slot shared by search, both connect paths and the connection listener, so
     * each new call replaces the previous caller; disconnect sets it to null.
     */
    private UniJSCallback jsCallback;
    /** The name that the last connectByMac request was given; null after a plain connect. */
    private String bleName;
    /**
     * Request codes tell onRequestPermissionsResult which action to resume after the permission
     * dialog closes, so the two values must stay distinct.
     */
    private final static int REQUEST_TO_SEARCH = 5050;
    private final static int REQUEST_TO_CONNECT = 5051;

    /**
     * Returns true only when the permission is already granted. Otherwise it opens the system
     * dialog and returns false, and the caller must stop and wait for onRequestPermissionsResult.
     * The dialog needs the instance context to be an Activity, hence the cast.
     */
    private boolean requestBlePermission(int requestCode) {
        int permission = ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    (Activity) mWXSDKInstance.getContext(),
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                    },
                    requestCode
            );
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked because exactly one permission is requested. If the user
        // denies it, no case does anything, so the JS callback is never invoked.
        switch (requestCode) {
            case REQUEST_TO_SEARCH:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the search with the stored callback, which is the one passed to
                    // getBlueToothDevice unless another call replaced it meanwhile.
                    getBlueToothDevice(jsCallback);
                }
                break;
            case REQUEST_TO_CONNECT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes connectByMac with the name that was passed, or a plain connect.
                    if (bleName != null) {
                        connectByMac(bleName, jsCallback);
                    } else {
                        connect(jsCallback);
                    }
                }
                break;
            default:
                break;
        }
    }

    @UniJSMethod(uiThread = true)
    public void getBlueToothDevice(UniJSCallback callback) {
        // Stored before the permission check so a replayed search after the dialog can still reach
        // this caller.
        jsCallback = callback;
        if (requestBlePermission(REQUEST_TO_SEARCH)) {
            Context context = mWXSDKInstance.getContext().getApplicationContext();
            // The device list from findBleDevice goes to JS unchanged. invokeAndKeepAlive leaves
            // the callback usable for further calls.
            callback.invokeAndKeepAlive(SunmiPrinterApi.getInstance().findBleDevice(context));
        }
    }

    @UniJSMethod(uiThread = true)
    public void connectByMac(String mac, UniJSCallback callback) {
        jsCallback = callback;
        // Recorded even when already connected, so a later permission grant with code 5051
        // reconnects by this address rather than by printer type.
        bleName = mac;
        try {
            // Any existing Bluetooth connection is reported as CONNECT_OK straight away; mac is
            // not compared.
            if (SunmiPrinterApi.getInstance().isConnected(SunmiPrinter.SunmiBlueToothPrinter)) {
                if (callback != null) {
                    callback.invokeAndKeepAlive(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_OK));
                }
            } else {
                if (requestBlePermission(REQUEST_TO_CONNECT)) {
                    Context context = mWXSDKInstance.getContext().getApplicationContext();
                    // The outcome arrives later through the shared listener below, which reads
                    // jsCallback at event time.
                    SunmiPrinterApi.getInstance().connctBlueToothPrinter(context, mac, this.callback);
                }
            }
        } catch (PrinterException e) {
            e.printStackTrace();
            if (callback != null) {
                // Uses invoke rather than invokeAndKeepAlive, so the JS side receives this error
                // as a final reply.
                callback.invoke(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_ERROR));
            }
        }

    }

    @Override
    public void destroy() {
        // Module teardown goes through disconnect, which also drops the stored JS callback.
        disconnect();
    }

    /**
     * Shared by connect and connectByMac. onUnfound replies with invoke as a final error, while
     * onConnect and onDisconnect keep the callback alive so a later disconnect can still reach the
     * same JS caller. onFound sends nothing.
     */
    private final ConnectCallback callback = new ConnectCallback() {
        @Override
        public void onFound() {

        }

        @Override
        public void onUnfound() {
            if (jsCallback != null) {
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
                jsCallback.invokeAndKeepAlive(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_FAILED));
            }
        }
    };

    @Override
    @UniJSMethod(uiThread = true)
    public void connect(UniJSCallback callback) {
        jsCallback = callback;
        // Cleared so that a permission grant resumes the plain connect instead of an earlier
        // connectByMac address.
        bleName = null;
        try {
            if (SunmiPrinterApi.getInstance().isConnected(SunmiPrinter.SunmiBlueToothPrinter)) {
                if (callback != null) {
                    callback.invokeAndKeepAlive(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_OK));
                }
            } else {
                if (requestBlePermission(REQUEST_TO_CONNECT)) {
                    Context context = mWXSDKInstance.getContext().getApplicationContext();
                    // Connects by printer type, with no address, unlike connectByMac.
                    SunmiPrinterApi.getInstance().connectPrinter(context, SunmiPrinter.SunmiBlueToothPrinter, this.callback);
                }
            }
        } catch (PrinterException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_ERROR));
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = true)
    public void disconnect() {
        // Cleared first, so an onDisconnect event arriving after this point finds null and sends
        // nothing to JS.
        jsCallback = null;
        Context context = mWXSDKInstance.getContext().getApplicationContext();
        try {
            // Selects the Bluetooth printer so disconnectPrinter acts on it; an exception here
            // skips the disconnect.
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiBlueToothPrinter);
            SunmiPrinterApi.getInstance().disconnectPrinter(context);

        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    @UniJSMethod(uiThread = true)
    public void getPrinterStatus(UniJSCallback callback) {
        try {
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiBlueToothPrinter);
            // The status code is read only after changePrinter, so it refers to the Bluetooth
            // printer.
            int status = SunmiPrinterApi.getInstance().getPrinterStatus();
            // Maps the numeric status to a string; any code not listed, including 3, is reported
            // as "error", as is a PrinterException.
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
            // The callback is not null-checked here, unlike in the connect methods, so callers
            // must pass one.
            callback.invoke(PrinterConst.getResult("status", "error"));
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printInit() {
        try {
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiBlueToothPrinter);
            // Runs the library's printer initialisation and reports nothing back; failures are
            // only logged.
            SunmiPrinterApi.getInstance().printerInit();
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printSelfCheck() {

    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printRawData(byte[] datas) {
        try {
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiBlueToothPrinter);
            // The bytes are forwarded as given, with no framing or conversion.
            SunmiPrinterApi.getInstance().sendRawData(datas);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printText(JSONObject text) {
        // Without a "text" key, nothing is sent at all, not even the style settings.
        if (text.containsKey("text")) {
            try {
                SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiBlueToothPrinter);
                // Each style below is set on every call, falling back to a default when its key is
                // absent. The defaults are underline off, zoom 1x1, align 0, bold off and line
                // space 32, so nothing carries over from a previous call.
                if (text.containsKey("underline")) {
                    SunmiPrinterApi.getInstance().enableUnderline(text.getBoolean("underline"));
                } else {
                    SunmiPrinterApi.getInstance().enableUnderline(false);
                }
                if (text.containsKey("size")) {
                    // Zoom is the same value on both axes, taken from Utils.getFontSize for the
                    // requested size.
                    int size = Utils.getFontSize(text.getIntValue("size"));
                    SunmiPrinterApi.getInstance().setFontZoom(size, size);
                } else {
                    SunmiPrinterApi.getInstance().setFontZoom(1, 1);
                }
                if (text.containsKey("align")) {
                    SunmiPrinterApi.getInstance().setAlignMode(text.getIntValue("align"));
                } else {
                    SunmiPrinterApi.getInstance().setAlignMode(0);
                }
                if (text.containsKey("bold")) {
                    SunmiPrinterApi.getInstance().enableBold(text.getBoolean("bold"));
                } else {
                    SunmiPrinterApi.getInstance().enableBold(false);
                }
                // "compact" true gives line space 0; false or absent gives 32.
                if (text.containsKey("compact")) {
                    if (text.getBoolean("compact")) {
                        SunmiPrinterApi.getInstance().setLineSpace(0);
                    } else {
                        SunmiPrinterApi.getInstance().setLineSpace(32);
                    }
                } else {
                    SunmiPrinterApi.getInstance().setLineSpace(32);
                }
                String textStr = text.getString("text");
                SunmiPrinterApi.getInstance().printText(textStr);
                int length = textStr.length();
                // Adds one line feed when the text is non-empty and lacks a trailing newline,
                // unless "skip" is present and false. For example, "Total" with no skip prints a
                // wrap, "Total\n" does not, and "" never does.
                if (length > 0 && textStr.charAt(length - 1) != '\n') {
                    if (!text.containsKey("skip") || text.getBoolean("skip")) {
                        SunmiPrinterApi.getInstance().lineWrap(1);
                    }
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printBarCode(JSONObject barcode) {
        try {
            if (barcode.containsKey("text")) {
                SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiBlueToothPrinter);
                SunmiPrinterApi.getInstance().printerInit();
                // Defaults are used for any key that is absent. The call below passes width before
                // height, unlike the order the locals are declared in, for example ("123", 8, 2,
                // 128, 0) when only "text" is given.
                int symbology = 8;
                int height = 128;
                int width = 2;
                int hri = 0;
                if (barcode.containsKey("symbology")) {
                    symbology = barcode.getIntValue("symbology");
                }
                if (barcode.containsKey("height")) {
                    height = barcode.getIntValue("height");
                }
                if (barcode.containsKey("width")) {
                    width = barcode.getIntValue("width");
                }
                if (barcode.containsKey("hri")) {
                    hri = barcode.getIntValue("hri");
                }

                // Alignment is only set when "align" is given; otherwise the state left by
                // printerInit applies.
                if (barcode.containsKey("align")) {
                    SunmiPrinterApi.getInstance().setAlignMode(barcode.getIntValue("align"));
                }
                SunmiPrinterApi.getInstance().printBarCode(barcode.getString("text"), symbology, width, height, hri);
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }

    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printQrCode(JSONObject qrcode) {
        try {
            if (qrcode.containsKey("text")) {
                SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiBlueToothPrinter);
                SunmiPrinterApi.getInstance().printerInit();
                // Default module size 8 and error level 0 apply when "size" or "errorlevel" is
                // absent.
                int size = 8;
                int errorLevel = 0;

                if (qrcode.containsKey("size")) {
                    size = qrcode.getIntValue("size");
                }
                if (qrcode.containsKey("errorlevel")) {
                    errorLevel = qrcode.getIntValue("errorlevel");
                }
                if (qrcode.containsKey("align")) {
                    SunmiPrinterApi.getInstance().setAlignMode(qrcode.getIntValue("align"));
                }
                SunmiPrinterApi.getInstance().printQrCode(qrcode.getString("text"), size, errorLevel);
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printBitmap(JSONObject image) {
        try {
            Bitmap bitmap = null;
            // Only the first of "path", "url" or "base64" found in that order is used. For
            // example, with both "url" and "base64" present, only the URL is loaded.
            if (image.containsKey("path")) {
                bitmap = Utils.pathToBitmap(mWXSDKInstance.getContext().getApplicationContext(), image.getString("path"));
            } else if (image.containsKey("url")) {
                bitmap = Utils.getBitmapByUrl(image.getString("url"));
            } else if (image.containsKey("base64")) {
                bitmap = Utils.base64ToBitmap(image.getString("base64"));
            }
            // A null bitmap, whether from no source key or a failed load, means nothing is sent to
            // the printer, not even printerInit.
            if (bitmap != null) {
                SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiBlueToothPrinter);
                SunmiPrinterApi.getInstance().printerInit();

                if (image.containsKey("align")) {
                    SunmiPrinterApi.getInstance().setAlignMode(image.getIntValue("align"));
                }
                SunmiPrinterApi.getInstance().printBitmap(bitmap, 0);
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printColumnsText(JSONObject text) {
        if (text.containsKey("texts")) {
            JSONArray mTexts = text.getJSONArray("texts");
            // A missing or empty "texts" array ends the call with nothing printed.
            if (mTexts != null && mTexts.size() > 0) {
                String[] texts = new String[mTexts.size()];
                int[] lengths = null;

                for (int i = 0; i < mTexts.size(); i++) {
                    texts[i] = mTexts.getString(i);
                }

                if (text.containsKey("lengths")) {
                    JSONArray mLengths = text.getJSONArray("lengths");
                    // "lengths" is accepted only when its count equals the text count. For
                    // example, texts ["Item","Qty"] with lengths [20] leaves lengths null and
                    // nothing is printed.
                    if (mLengths.size() == texts.length) {
                        lengths = new int[mLengths.size()];
                        for (int i = 0; i < mLengths.size(); i++) {
                            lengths[i] = mLengths.getIntValue(i);
                        }
                    }
                }

                if (lengths != null) {
                    int[] aligns = null;
                    if (text.containsKey("aligns")) {
                        JSONArray alignsArray = text.getJSONArray("aligns");
                        // "aligns" must also match the text count. Any mismatch or absence skips
                        // printing silently, with no error sent anywhere.
                        if (alignsArray.size() == texts.length) {
                            aligns = new int[alignsArray.size()];
                            for (int i = 0; i < alignsArray.size(); i++) {
                                aligns[i] = alignsArray.getIntValue(i);
                            }
                        }
                    }
                    if (aligns != null) {
                        try {
                            // Bold stays unset unless "bold" is present.
                            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiBlueToothPrinter);
                            SunmiPrinterApi.getInstance().printerInit();
                            if (text.containsKey("bold")) {
                                SunmiPrinterApi.getInstance().enableBold(text.getBoolean("bold"));
                            }
                            SunmiPrinterApi.getInstance().printColumnsText(texts, lengths, aligns);
                        } catch (PrinterException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printDividingline(JSONObject args) {
        // Both "style" and "height" are required; with either missing, the call does nothing.
        if (args.containsKey("style") && args.containsKey("height")) {
            try {
                SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiBlueToothPrinter);
                // The divider is built as raw bytes by Utils.drawDividing and sent without the
                // text-style calls used by printText.
                SunmiPrinterApi.getInstance().sendRawData(Utils.drawDividing(args.getIntValue("style"), args.getIntValue("height")));
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void cutPaper() {
        try {
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiBlueToothPrinter);
            // Issues the library's paper cut with fixed arguments (2, 0), which callers cannot
            // change.
            SunmiPrinterApi.getInstance().cutPaper(2, 0);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    @JSMethod
    public void getPrinterType(JSCallback jsCallback) {
        // Always answers "ticket" without contacting the printer. It uses the Weex JSMethod
        // annotation and JSCallback type rather than the uni-app ones used elsewhere here.
        jsCallback.invoke(PrinterConst.getResult("type", "ticket"));
    }
}
