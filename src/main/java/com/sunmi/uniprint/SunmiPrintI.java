/*
 * Exposes a device's built-in Sunmi printer to uni-app JavaScript as a destroyable module. connect
 * binds the printer service through InnerPrinterManager with one shared callback object, and
 * connection events go back to JS through the callback that connect was given. When the service
 * drops, the callback clears it and schedules a rebind on a main-looper Handler every 500 ms until
 * a bind succeeds or disconnect cancels it. Every print, status and label method reads the shared
 * printerService field, does nothing when it is null, and only prints the stack of a
 * RemoteException. destroy routes through disconnect, so the module unbinds and stops rebinding
 * when torn down.
 */
package com.sunmi.uniprint;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

public class SunmiPrintI extends UniDestroyableModule implements IPrint{

    /**
     * Null until onConnected delivers a service, and set back to null by onDisconnected or a
     * successful disconnect; each public method checks it before use.
     */
    private SunmiPrinterService printerService;
    /**
     * Holds the callback from the latest connect call and receives later connect-state events
     * through invokeAndKeepAlive, so JS can be told about each drop and reconnection; disconnect
     * nulls it to stop those events.
     */
    private JSCallback jsCallback;
    /**
     * Created lazily in connect on the main looper; onDisconnected uses it to post the delayed
     * rebind, and the bind that triggers that callback is only started after connect has created
     * it.
     */
    private Handler handler;
    /**
     * The same instance is passed to bindService, to the rebind and to unBindService, so unbinding
     * refers to the binding that was made.
     */
    private final InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService printer) {
            printerService = printer;
            if (jsCallback != null) jsCallback.invokeAndKeepAlive(PrinterConst.getResult(PrinterConst.RESULT_CONNECT,
                    PrinterConst.CONNECT_OK));
        }

        @Override
        protected void onDisconnected() {
            printerService = null;
            if (jsCallback != null) jsCallback.invokeAndKeepAlive(PrinterConst.getResult(PrinterConst.RESULT_CONNECT,
                    PrinterConst.CONNECT_FAILED));
            // Rebinding after 500 ms repeats on each drop, so the printer reconnects without JS
            // calling connect again; disconnect removes this pending Runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The application context is used so the binding does not depend on the
                        // lifetime of the page's context.
                        InnerPrinterManager.getInstance().bindService(mWXSDKInstance.getContext()
                                .getApplicationContext(), innerPrinterCallback);
                    } catch (InnerPrinterException e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    };

    @Override
    public void destroy() {
        disconnect();
    }

    @UniJSMethod(uiThread = true)
    @Override
    public void connect(UniJSCallback connectCallback) {
        // The handler is created only once and reused across connect calls, so
        // removeCallbacksAndMessages in disconnect reaches every rebind it posted.
        if (handler == null) handler = new Handler(mWXSDKInstance.getContext().getMainLooper());
        this.jsCallback = connectCallback;
        // When a service is already held, CONNECT_OK is reported at once and no second bind is
        // made; the callback stays alive for later events.
        if (printerService != null) {
            if (connectCallback != null) connectCallback.invokeAndKeepAlive(PrinterConst.getResult(
                    PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_OK));
        } else {
            try {
                boolean hasPrinter = InnerPrinterManager.getInstance().bindService(mWXSDKInstance.getContext()
                        .getApplicationContext(), innerPrinterCallback);
                // A false result from bindService means no printer service could be bound, and the
                // error is reported with a one-shot invoke, because no connect event will follow.
                if (!hasPrinter) {
                    if (connectCallback != null) connectCallback.invoke(PrinterConst.getResult(
                            PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_ERROR));
                }
            } catch (InnerPrinterException e) {
                e.printStackTrace();
                if (connectCallback != null) connectCallback.invoke(PrinterConst.getResult(
                        PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_ERROR));
            }
        }
    }

    @UniJSMethod(uiThread = true)
    @Override
    public void disconnect() {
        // The listener is dropped before unbinding, so the disconnect event is not sent to JS, and
        // a rebind still pending from a dropped service is cancelled.
        jsCallback = null;
        // A null token clears every pending Runnable and message on this handler, which here means
        // the scheduled rebind.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // Unbinding happens only while a service is held; if no service has connected yet, only
        // the listener and pending rebind are cleared.
        if (printerService != null) {
            try {
                InnerPrinterManager.getInstance().unBindService(mWXSDKInstance.getContext()
                        .getApplicationContext(), innerPrinterCallback);
                // Unbinding calls no onDisconnected, so the service is dropped here.
                printerService = null;
            } catch (InnerPrinterException e) {
                e.printStackTrace();
            }
        }
    }

    @UniJSMethod(uiThread = true)
    @Override
    public void getPrinterStatus(UniJSCallback resultCallback) {
        // Without a service the method answers "offline" without asking the printer; each path
        // below invokes resultCallback exactly once.
        if (printerService == null) {
            resultCallback.invoke(PrinterConst.getResult("status", "offline"));
            return;
        }
        try {
            // The returned code is translated through the cases below; any code not listed, and a
            // RemoteException, both yield "error".
            int code = printerService.updatePrinterState();
            switch (code) {
                case 1:
                    resultCallback.invoke(PrinterConst.getResult("status", "running"));
                    break;
                case 4:
                    resultCallback.invoke(PrinterConst.getResult("status", "outpaper"));
                    break;
                case 5:
                    resultCallback.invoke(PrinterConst.getResult("status", "hot"));
                    break;
                case 6:
                    resultCallback.invoke(PrinterConst.getResult("status", "open"));
                    break;
                case 505:
                    resultCallback.invoke(PrinterConst.getResult("status", "fault"));
                    break;
                default:
                    resultCallback.invoke(PrinterConst.getResult("status", "error"));
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultCallback.invoke(PrinterConst.getResult("status", "error"));
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printInit() {
        // Same guard pattern as the other print calls: with no service the call is silently
        // ignored, and JS gets no feedback.
        if (printerService != null) {
            try {
                printerService.printerInit(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printSelfCheck() {
        if (printerService != null) {
            try {
                printerService.printerSelfChecking(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printRawData(byte[] data) {
        if (printerService != null) {
            try {
                printerService.sendRAWData(data, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys used here come from printText and printColumnsText: 1002 for "bold", 1003 for
     * "underline", 2003 for "compact". If the service call throws, the style is resent as raw
     * bytes instead.
     */
    private void setPrinterStyle(int key, int value) {
        if (printerService != null) {
            try {
                printerService.setPrinterStyle(key, value);
            } catch (RemoteException e) {
                setPrinterStyleByEsc(key, value);
            }
        }
    }

    // Fallback: apply the style with raw ESC/POS commands
    private void setPrinterStyleByEsc(int key, int value) {
        // Only the three keys above are handled; any other key is ignored by this fallback. For
        // 1002 and 1003 a value of 1 sends byte 1 and anything else, including the 2 that callers
        // pass for "off", sends byte 0. For 2003 the value itself is sent as one byte, for example
        // 32 for normal spacing and 0 for compact.
        if (printerService != null) {
            try {
                switch (key) {
                    case 1002:
                        printerService.sendRAWData(new byte[]{0x1B, 0x45, (byte) (value == 1 ? 1 : 0)},
                                null);
                        break;

                    case 1003:
                        printerService.sendRAWData(new byte[]{0x1B, 0x2D, (byte) (value == 1 ? 1 : 0)},
                                null
                        );
                        break;

                    case 2003:
                        printerService.sendRAWData(new byte[]{0x1B, 0x33, (byte) value}, null);
                        break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printText(JSONObject content) {
        if (printerService != null) {
            try {
                // Without "text" nothing is printed and no style is changed.
                if (!content.containsKey("text")) return;
                // Each style falls back to a fixed default (size 24, align 0, bold and underline
                // off, spacing 32) when its key is absent, so settings from an earlier call never
                // leak into this one.
                if (content.containsKey("size")) {
                    int fontSize = content.getIntValue("size");
                    printerService.setFontSize(fontSize, null);
                } else {
                    printerService.setFontSize(24, null);
                }
                if (content.containsKey("align")) {
                    printerService.setAlignment(content.getIntValue("align"), null);
                } else {
                    printerService.setAlignment(0, null);
                }
                if (content.containsKey("bold")) {
                    setPrinterStyle(1002, content.getBoolean("bold") ? 1 : 2);
                } else {
                    setPrinterStyle(1002, 2);
                }
                if (content.containsKey("underline")) {
                    setPrinterStyle(1003, content.getBoolean("underline") ? 1 : 2);
                } else {
                    setPrinterStyle(1003, 2);
                }
                if (content.containsKey("compact")) {
                    setPrinterStyle(2003, content.getBoolean("compact") ? 0 : 32);
                } else {
                    setPrinterStyle(2003, 32);
                }
                String text = content.getString("text");
                printerService.printText(text, null);
                // A newline is added when the text is empty or does not end in '\n', unless "skip"
                // is present and false. For example, "abc" prints as "abc" plus "\n", "abc\n" gets
                // nothing extra, and "abc" with skip false stays on the same line.
                if ((text.isEmpty() || text.charAt(text.length() - 1) != '\n') && (!content.containsKey("skip") || content.getBoolean("skip"))) {
                    printerService.printText("\n", null);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printBarCode(JSONObject content) {
        if (printerService != null) {
            try {
                if (!content.containsKey("text")) return;
                // printerInit resets the printer before the code, so alignment falls back to the
                // reset state unless "align" is given.
                printerService.printerInit(null);
                // Defaults when keys are missing: symbology 8, height 128, width 2, hri 0; the
                // lineWrap afterwards feeds one line past the code.
                int symbology = content.containsKey("symbology") ? content.getIntValue("symbology") : 8;
                int height = content.containsKey("height") ? content.getIntValue("height") : 128;
                int width = content.containsKey("width") ? content.getIntValue("width") : 2;
                int hri = content.containsKey("hri") ? content.getIntValue("hri") : 0;
                if (content.containsKey("align")) printerService.setAlignment(content.getIntValue("align"), null);
                printerService.printBarCode(content.getString("text"), symbology, height, width, hri, null);
                printerService.lineWrap(1, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printQrCode(JSONObject content) {
        if (printerService != null) {
            try {
                if (!content.containsKey("text")) return;
                printerService.printerInit(null);
                // Defaults are size 8 and errorlevel 0; unlike the barcode path, no line is fed
                // after the QR code.
                int size = content.containsKey("size") ? content.getIntValue("size") : 8;
                int errorLevel = content.containsKey("errorlevel") ? content.getIntValue("errorlevel") : 0;
                if (content.containsKey("align")) printerService.setAlignment(content.getIntValue("align"), null);
                printerService.printQRCode(content.getString("text"), size, errorLevel, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printBitmap(JSONObject content) {
        if (printerService != null) {
            try {
                // Sources are tried in the order path, url, base64, and only the first present key
                // is used. If none is present or decoding returns null, nothing is printed and the
                // printer is not reset.
                Bitmap bitmap = null;
                if (content.containsKey("path")) {
                    bitmap = Utils.pathToBitmap(mWXSDKInstance.getContext().getApplicationContext(), content.getString("path"));
                } else if (content.containsKey("url")) {
                    bitmap = Utils.getBitmapByUrl(content.getString("url"));
                } else if (content.containsKey("base64")) {
                    bitmap = Utils.base64ToBitmap(content.getString("base64"));
                }
                if (bitmap != null) {
                    printerService.printerInit(null);
                    if (content.containsKey("align")) printerService.setAlignment(content.getIntValue("align"), null);
                    printerService.printBitmap(bitmap, null);
                    printerService.lineWrap(1, null);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printColumnsText(JSONObject content) {
        if (printerService != null) {
            try {
                // Printing needs "texts", "lengths" and "aligns", with all three arrays the same
                // size; any missing key or size mismatch returns without printing. For example,
                // texts ["A","B"] with lengths [10] stops at the lengths check. An empty texts
                // array also prints nothing.
                if (!content.containsKey("texts")) return;
                JSONArray ja = content.getJSONArray("texts");
                if (ja != null && ja.size() > 0) {
                    String[] texts = new String[ja.size()];
                    for (int i = 0; i < ja.size(); i++) {
                        texts[i] = ja.getString(i);
                    }
                    if (!content.containsKey("lengths")) return;
                    JSONArray jsArray = content.getJSONArray("lengths");
                    if (jsArray.size() != texts.length) return;
                    int[] lengths = new int[jsArray.size()];
                    for (int i = 0; i < jsArray.size(); i++) {
                        lengths[i] = jsArray.getIntValue(i);
                    }
                    if (!content.containsKey("aligns")) return;
                    JSONArray jaAligns = content.getJSONArray("aligns");
                    if (jaAligns.size() != texts.length) return;
                    int[] aligns = new int[jaAligns.size()];
                    for (int i = 0; i < jaAligns.size(); i++) {
                        aligns[i] = jaAligns.getIntValue(i);
                    }
                    // Bold is applied after the reset and only when "bold" is given, so columns
                    // are otherwise printed with the reset style.
                    printerService.printerInit(null);
                    if (content.containsKey("bold")) {
                        setPrinterStyle(1002, content.getBoolean("bold") ? 1 : 2);
                    }
                    printerService.printColumnsText(texts, lengths, aligns, null);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void printDividingline(JSONObject content) {
        if (printerService != null) {
            // Both "style" and "height" must be present; Utils.drawDividing builds the bytes that
            // are sent raw.
            if (!content.containsKey("style") || !content.containsKey("height")) return;
            try {
                printerService.sendRAWData(Utils.drawDividing(content.getIntValue("style"),
                        content.getIntValue("height")), null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @UniJSMethod(uiThread = false)
    public void cutPaper() {
        if (printerService != null) {
            try {
                printerService.cutPaper(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @JSMethod
    public void getPrinterType(JSCallback result) {
        // Stays 0 when no service is held or the query throws, so those cases report "ticket";
        // every nonzero mode reports "label".
        int mode = 0; // 0面单 1标签
        if (printerService != null) {
            try {
                mode = printerService.getPrinterMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (mode == 0) {
            result.invoke(PrinterConst.getResult("type", "ticket"));
        } else {
            result.invoke(PrinterConst.getResult("type", "label"));
        }
    }

    @JSMethod
    public void labelLocate() {
        // Like labelOutput below, this is reachable from JS only through the plain JSMethod
        // annotation and does nothing without a service.
        if (printerService != null) {
            try {
                printerService.labelLocate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @JSMethod
    public void labelOutput() {
        if (printerService != null) {
            try {
                printerService.labelOutput();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
