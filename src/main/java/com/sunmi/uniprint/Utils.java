/*
 * Static helpers for SunmiPrintS. They load a Bitmap from a bundled asset path, a URL or a base64
 * string, encode a Bitmap back to base64, build raw divider-line bytes and map point sizes to font
 * zoom steps. The static bitmap field holds the last URL download, and the next getBitmapByUrl
 * call recycles it.
 */
package com.sunmi.uniprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 打印工具类
 **/
public class Utils {

  /**
   * Last result of getBitmapByUrl. It is recycled at the start of the next call, so a bitmap
   * returned from one call must not be used after the next one begins.
   */
  public static Bitmap bitmap = null;

  /**
   * 通过url获取Bitmap
   *
   * @param url 图片地址
   * @return Bitmap
   */
  public static Bitmap getBitmapByUrl(final String url) {
    // Recycling here invalidates the Bitmap handed out by the previous call.
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
    // The download runs on a separate thread and hands the image to this call alone, which polls
    // for it; a download that ends after its poll gave up reaches no later call.
    final AtomicReference<Bitmap> result = new AtomicReference<>();
    new Thread() {
      @Override
      public void run() {
        super.run();
        HttpURLConnection conn = null;
        try {
          conn = (HttpURLConnection) new URL(url).openConnection();
          conn.setConnectTimeout(2000);
          conn.setReadTimeout(2000);
          conn.setDoInput(true);
          conn.connect();
          InputStream is = conn.getInputStream();
          result.set(BitmapFactory.decodeStream(is));
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          if (conn != null) conn.disconnect();
        }
      }
    }.start();
    // The loop polls up to 10 times at 500 ms each, about 5 s in all. It ends early as soon as the
    // download thread sets a result, and returns null if nothing arrived in time.
    int index = 10;
    while (index > 0 && result.get() == null) {
      SystemClock.sleep(500);
      index--;
    }
    bitmap = result.get();
    return bitmap;
  }

  /**
   * 获取图片资源文件
   * (将/static开头的路径转换为Bitmap)
   *
   * @param context Context
   * @param path    图片相对路径
   * @return Bitmap
   */
  public static Bitmap pathToBitmap(Context context, String path) {
    // Only paths starting with "/static" are read. For example, "/static/logo.png" becomes
    // "apps/<id>/www/static/logo.png" in the assets. Any other path, or a failed read, returns
    // null.
    Bitmap bitmap = null;
    if (path.startsWith("/static")) {
      String assetsPath = "apps/" + getAppId(context) + "/www" + path;
      try {
        InputStream is = context.getAssets().open(assetsPath);
        bitmap = BitmapFactory.decodeStream(is);
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return bitmap;
  }

  /**
   * 获取UniAppId
   *
   * @param context Context
   * @return AppId
   */
  public static String getAppId(Context context) {
    // Returns the first asset directory under "apps" whose name starts with "__UNI". If there is
    // none, or the listing fails, it returns "unknown".
    try {
      String[] assets = context.getAssets().list("apps");
      if (assets == null) {
        return "unknown";
      }
      for (String name : assets) {
        if (name.startsWith("__UNI")) {
          return name;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return "unknown";
  }

  /**
   * 将bitmap转成base64字符串
   *
   * @param bit bitmap对象
   * @return base64字符串
   */
  public static String bitmapToBase64(Bitmap bit) {
    // The image is written as JPEG at quality 100, then Base64.DEFAULT encodes it, which inserts
    // line breaks in the output. A null bitmap returns null.
    String result = null;
    ByteArrayOutputStream baos = null;
    try {
      if (bit != null) {
        baos = new ByteArrayOutputStream();
        /* 将bitmap压缩成JPEG写入输出流： */
        bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        baos.flush();
        baos.close();
        /* 将输出流转化成字节数组： */
        byte[] bytes = baos.toByteArray();
        result = Base64.encodeToString(bytes, Base64.DEFAULT);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (baos != null) {
          baos.flush();
          baos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * base64转bitmap
   *
   * @param code base64字符串
   * @return bitmap对象
   */
  public static Bitmap base64ToBitmap(String code) {
    // Any failure, such as malformed base64, returns null. decodeByteArray also returns null for
    // bytes that are not an image.
    try {
      byte[] bytes = Base64.decode(code, Base64.DEFAULT);
      return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 绘制分割线数据组装
   *
   * @param style  样式（0-实线(每行48字节)；1-实线(每行72字节)；2-虚线(每行48字节)；3-虚线(每行72字节)；4-空白）
   * @param height 线高
   * @return 分割线指令
   */
  public static byte[] drawDividing(int style, int height) {
    // A height of 0 or less, or a style outside 0 to 4, returns null. Style 4 returns a three-byte
    // command carrying the height in place of image rows.
    if (height <= 0) {
      return null;
    }
    int dashed = 0, bytesPerRow = 8 * 6;
    switch (style) {
      case 0:
        dashed = 0;
        bytesPerRow = 48;
        break;
      case 1:
        dashed = 0;
        bytesPerRow = 72;
        break;
      case 2:
        dashed = 1;
        bytesPerRow = 48;
        break;
      case 3:
        dashed = 1;
        bytesPerRow = 72;
        break;
      case 4:
        return new byte[]{0x1b, 0x4a, (byte) height};
      default:
        return null;
    }
    // There is an 8-byte header followed by height rows of bytesPerRow bytes. Byte 4 holds the row
    // width, and bytes 6 and 7 hold the low and high bytes of the height. For example, height 300
    // gives 44 and 1, and style 0 with height 2 gives an array of 48 × 2 + 8 = 104 bytes.
    byte[] datas = new byte[bytesPerRow * height + 8];
    datas[0] = 0x1d;
    datas[1] = 0x76;
    datas[2] = 0x30;
    datas[3] = 0x00;
    datas[4] = (byte) bytesPerRow;
    datas[5] = 0x00;
    datas[6] = (byte) height;
    datas[7] = (byte) (height >> 8);
    for (int i = 0; i < height; i++) {
      for (int j = 0; j < bytesPerRow; j++) {
        int index = j + 8 + i * bytesPerRow;
        // In dashed styles the bytes at odd j are cleared and the bytes at even j are set to 0xff,
        // so every row alternates between filled and empty bytes.
        if (dashed == 1) {
          if ((j + 1) % 2 == 0) {
            datas[index] = 0x00;
            continue;
          }
        }
        datas[index] = (byte) 0xff;
      }
    }
    return datas;
  }

  /**
   * 获取字体倍数
   *
   * @param size 字号
   * @return 打印API对应的字体倍数
   */
  public static int getFontSize(int size) {
    // Steps of 24 points each map to one zoom level. For example, 24 gives 1, 30 gives 2 and 100
    // gives 5. Zero or negative sizes give 1, and anything above 168 gives 8.
    if (size <= 24) {
      return 1;
    } else if (size <= 48) {
      return 2;
    } else if (size <= 72) {
      return 3;
    } else if (size <= 96) {
      return 4;
    } else if (size <= 120) {
      return 5;
    } else if (size <= 144) {
      return 6;
    } else if (size <= 168) {
      return 7;
    } else {
      return 8;
    }
  }

}
