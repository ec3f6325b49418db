/*
 * Exposes the self-contained printer to uni-app scripts as a module, turning JSON options from
 * script calls into SunmiPrinterApi commands. Every call that reaches the printer first selects
 * SunmiYKPriner through changePrinter and only then sends its commands. connect stores the script
 * callback in jsCallback, and the ConnectCallback field reports later connection events through
 * it. disconnect clears that callback, and destroy calls disconnect. Print methods log a
 * PrinterException and report nothing back to the script.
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
 * 商米 自定义打印
 **/
public class SunmiPrintS extends UniDestroyableModule implements IPrint {

  /**
   * Callback from the latest connect. It is reused for every later connection event and is null
   * after disconnect.
   */
  private UniJSCallback jsCallback;

  @Override
  public void destroy() {
    disconnect();
  }

  /**
   * When the printer is already connected, this reports CONNECT_OK at once and starts no new
   * connection. Otherwise the result arrives later through the callback field. On a
   * PrinterException it uses invoke rather than invokeAndKeepAlive, so the script callback is
   * released after that one error.
   */
  @UniJSMethod(uiThread = true)
  @Override
  public void connect(UniJSCallback callback) {
    this.jsCallback = callback;
    try {
      if (SunmiPrinterApi.getInstance().isConnected(SunmiPrinter.SunmiYKPriner)) {
        if (callback != null) {
          callback.invokeAndKeepAlive(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_OK));
        }
        return;
      }
      Context context = mWXSDKInstance.getContext().getApplicationContext();
      SunmiPrinterApi.getInstance().connectPrinter(context, SunmiPrinter.SunmiYKPriner, this.callback);
    } catch (PrinterException e) {
      e.printStackTrace();
      if (callback != null) {
        callback.invoke(PrinterConst.getResult(PrinterConst.RESULT_CONNECT, PrinterConst.CONNECT_ERROR));
      }
    }
  }

  /**
   * Maps connection events to script results. onFound sends nothing. onUnfound uses invoke, so the
   * callback is released after the error. onConnect and onDisconnect keep it alive, so each later
   * state change still reaches the script.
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

  /**
   * jsCallback is cleared before disconnecting, so an onDisconnect that fires afterwards finds it
   * null and sends no CONNECT_FAILED to the script.
   */
  @UniJSMethod(uiThread = true)
  @Override
  public void disconnect() {
    jsCallback = null;
    Context context = mWXSDKInstance.getContext().getApplicationContext();
    try {
      SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiYKPriner);
      SunmiPrinterApi.getInstance().disconnectPrinter(context);
    } catch (PrinterException e) {
      e.printStackTrace();
    }
  }

  /**
   * Each outcome invokes the callback exactly once. Codes 0, 1, 2, 4 and -1 get their own names.
   * Any other code, 3 for example, and any PrinterException both give "error".
   */
  @UniJSMethod(uiThread = true)
  @Override
  public void getPrinterStatus(UniJSCallback callback) {
    try {
      SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiYKPriner);
      int result = SunmiPrinterApi.getInstance().getPrinterStatus();
      switch (result) {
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
        case -1:
          callback.invoke(PrinterConst.getResult("status", "offline"));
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
   * Answers "ticket" without contacting the printer.
   */
  @JSMethod
  @Override
  public void getPrinterType(JSCallback callback) {
    callback.invoke(PrinterConst.getResult("type", "ticket"));
  }

  @UniJSMethod(uiThread = false)
  @Override
  public void printInit() {
    try {
      SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiYKPriner);
      SunmiPrinterApi.getInstance().printerInit();
    } catch (PrinterException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void printSelfCheck() {

  }

  /**
   * The bytes go to the printer unchanged, with no init or style step before them.
   */
  @UniJSMethod(uiThread = false)
  @Override
  public void printRawData(byte[] datas) {
    try {
      SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiYKPriner);
      SunmiPrinterApi.getInstance().sendRawData(datas);
    } catch (PrinterException e) {
      e.printStackTrace();
    }
  }

  /**
   * Nothing is sent unless "text" is present. Each style is set on every call, and a missing key
   * falls back to its default: underline off, zoom 1×1, align 0, bold off and line space 32. This
   * way a style from an earlier call does not carry over.
   */
  @UniJSMethod(uiThread = false)
  @Override
  public void printText(JSONObject options) {
    if (options.containsKey("text")) {
      try {
        SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiYKPriner);
        //开启下划线
        if (options.containsKey("underline")) {
          SunmiPrinterApi.getInstance().enableUnderline(options.getBoolean("underline"));
        } else {
          SunmiPrinterApi.getInstance().enableUnderline(false);
        }
        //设置字号，文字放大倍数
        if (options.containsKey("size")) {
          // The point size becomes a zoom step. For example, size 40 gives getFontSize(40) = 2, so
          // the text prints at double width and height.
          int size = Utils.getFontSize(options.getIntValue("size"));
          SunmiPrinterApi.getInstance().setFontZoom(size, size);
        } else {
          SunmiPrinterApi.getInstance().setFontZoom(1, 1);
        }
        //设置字体对齐方式
        if (options.containsKey("align")) {
          SunmiPrinterApi.getInstance().setAlignMode(options.getIntValue("align"));
        } else {
          SunmiPrinterApi.getInstance().setAlignMode(0);
        }
        //开启字体加粗
        if (options.containsKey("bold")) {
          SunmiPrinterApi.getInstance().enableBold(options.getBoolean("bold"));
        } else {
          SunmiPrinterApi.getInstance().enableBold(false);
        }
        //设置字体紧奏排版
        if (options.containsKey("compact")) {
          // "compact": true gives line space 0, and false or a missing key gives 32.
          boolean compact = options.getBoolean("compact");
          if (compact) {
            SunmiPrinterApi.getInstance().setLineSpace(0);
          } else {
            SunmiPrinterApi.getInstance().setLineSpace(32);
          }
        } else {
          SunmiPrinterApi.getInstance().setLineSpace(32);
        }
        String value = options.getString("text");
        SunmiPrinterApi.getInstance().printText(value);
        if (value.isEmpty() || value.charAt(value.length() - 1) != '\n') {
          // A trailing line feed is added unless the text already ends with '\n' or "skip" is
          // false; a missing "skip" counts as true. An empty text gets its line feed too.
          if (options.containsKey("skip")) {
            if (options.getBoolean("skip")) {
              SunmiPrinterApi.getInstance().lineWrap(1);
            }
          } else {
            SunmiPrinterApi.getInstance().lineWrap(1);
          }
        }
      } catch (PrinterException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Requires "text". The defaults are symbology 8, height 128, width 2 and hri 0. Alignment is
   * sent only when "align" is given, so after printerInit no alignment command is issued for a
   * missing key.
   */
  @UniJSMethod(uiThread = false)
  @Override
  public void printBarCode(JSONObject options) {
    try {
      if (options.containsKey("text")) {
        SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiYKPriner);
        SunmiPrinterApi.getInstance().printerInit();
        int symbology = 8;
        if (options.containsKey("symbology")) {
          symbology = options.getIntValue("symbology");
        }
        int height = 128;
        if (options.containsKey("height")) {
          height = options.getIntValue("height");
        }
        int width = 2;
        if (options.containsKey("width")) {
          width = options.getIntValue("width");
        }
        int hri = 0;
        if (options.containsKey("hri")) {
          hri = options.getIntValue("hri");
        }
        if (options.containsKey("align")) {
          SunmiPrinterApi.getInstance().setAlignMode(options.getIntValue("align"));
        }
        SunmiPrinterApi.getInstance().printBarCode(options.getString("text"), symbology, width, height, hri);
      }
    } catch (PrinterException e) {
      e.printStackTrace();
    }
  }

  /**
   * Requires "text". The module size defaults to 8 and the error level to 0, and alignment is sent
   * only when "align" is present.
   */
  @UniJSMethod(uiThread = false)
  @Override
  public void printQrCode(JSONObject options) {
    try {
      if (options.containsKey("text")) {
        SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiYKPriner);
        SunmiPrinterApi.getInstance().printerInit();
        int moduleSize = 8;
        if (options.containsKey("size")) {
          moduleSize = options.getIntValue("size");
        }
        int errorLevel = 0;
        if (options.containsKey("errorlevel")) {
          errorLevel = options.getIntValue("errorlevel");
        }
        if (options.containsKey("align")) {
          SunmiPrinterApi.getInstance().setAlignMode(options.getIntValue("align"));
        }
        SunmiPrinterApi.getInstance().printQrCode(options.getString("text"), moduleSize, errorLevel);
      }
    } catch (PrinterException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only the first key present is used, checked in the order path, url, base64. The url branch
   * blocks for up to about 5 s while Utils polls. If no image can be loaded, nothing is printed
   * and nothing is reported.
   */
  @UniJSMethod(uiThread = false)
  @Override
  public void printBitmap(JSONObject options) {
    try {
      Bitmap bitmap = null;
      if (options.containsKey("path")) {
        Context context = mWXSDKInstance.getContext().getApplicationContext();
        bitmap = Utils.pathToBitmap(context, options.getString("path"));
      } else if (options.containsKey("url")) {
        bitmap = Utils.getBitmapByUrl(options.getString("url"));
      } else if (options.containsKey("base64")) {
        bitmap = Utils.base64ToBitmap(options.getString("base64"));
      }
      if (bitmap != null) {
        SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiYKPriner);
        SunmiPrinterApi.getInstance().printerInit();
        if (options.containsKey("align")) {
          SunmiPrinterApi.getInstance().setAlignMode(options.getIntValue("align"));
        }
        SunmiPrinterApi.getInstance().printBitmap(bitmap, 0);
      }
    } catch (PrinterException e) {
      e.printStackTrace();
    }
  }

  /**
   * The columns print only if "texts" is non-empty and "lengths" and "aligns" both have exactly as
   * many entries as the texts. "aligns" is read only once the lengths have passed that check. For
   * example, 3 texts, 3 lengths and 2 aligns leave colsAlign null, and nothing is sent.
   */
  @UniJSMethod(uiThread = false)
  @Override
  public void printColumnsText(JSONObject options) {
    if (options.containsKey("texts")) {
      JSONArray texts = options.getJSONArray("texts");
      if (texts != null && texts.size() > 0) {
        String[] colsTextArr = new String[texts.size()];
        for (int i = 0; i < texts.size(); i++) {
          String value = texts.getString(i);
          colsTextArr[i] = value;
        }
        int[] colsWidthArr = null;
        if (options.containsKey("lengths")) {
          JSONArray lengths = options.getJSONArray("lengths");
          if (lengths.size() == colsTextArr.length) {
            colsWidthArr = new int[lengths.size()];
            for (int i = 0; i < lengths.size(); i++) {
              int value = lengths.getIntValue(i);
              colsWidthArr[i] = value;
            }
          }
        }
        int[] colsAlign = null;
        if (colsWidthArr != null && options.containsKey("aligns")) {
          JSONArray aligns = options.getJSONArray("aligns");
          if (aligns.size() == colsTextArr.length) {
            colsAlign = new int[aligns.size()];
            for (int i = 0; i < aligns.size(); i++) {
              int value = aligns.getIntValue(i);
              colsAlign[i] = value;
            }
          }
        }
        // 列宽和对齐方式都齐全时才打印
        if (colsWidthArr != null && colsAlign != null) {
          try {
            SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiYKPriner);
            SunmiPrinterApi.getInstance().printerInit();
            if (options.containsKey("bold")) {
              SunmiPrinterApi.getInstance().enableBold(options.getBoolean("bold"));
            }
            SunmiPrinterApi.getInstance().printColumnsText(colsTextArr, colsWidthArr, colsAlign);
          } catch (PrinterException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Needs both "style" and "height". The divider bytes are built by Utils.drawDividing and sent as
   * raw data without a printerInit.
   */
  @UniJSMethod(uiThread = false)
  @Override
  public void printDividingline(JSONObject options) {
    if (options.containsKey("style") && options.containsKey("height")) {
      try {
        SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiYKPriner);
        byte[] datas = Utils.drawDividing(options.getIntValue("style"), options.getIntValue("height"));
        SunmiPrinterApi.getInstance().sendRawData(datas);
      } catch (PrinterException e) {
        e.printStackTrace();
      }
    }
  }

  @UniJSMethod(uiThread = false)
  @Override
  public void cutPaper() {
    try {
      SunmiPrinterApi.getInstance().changePrinter(SunmiPrinter.SunmiYKPriner);
      SunmiPrinterApi.getInstance().cutPaper(2, 0);
    } catch (PrinterException e) {
      e.printStackTrace();
    }
  }

}
