package sunmi.paylib;

import android.content.Context;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

/**
 * Stand-in for the device's pay service (a device service, not rebuilt here): initPaySDK connects
 * at once, filling the option objects and calling onConnectPaySDK.
 */
public class SunmiPayKernel {

  private static final SunmiPayKernel instance = new SunmiPayKernel();

  public BasicOptV2 mBasicOptV2;
  public ReadCardOptV2 mReadCardOptV2;

  public static SunmiPayKernel getInstance() {
    return instance;
  }

  public void initPaySDK(Context context, ConnectCallback callback) {
    mBasicOptV2 = new BasicOptV2();
    mReadCardOptV2 = new ReadCardOptV2();
    // Synchronous here, unlike the real asynchronous service binding.
    callback.onConnectPaySDK();
  }

  public interface ConnectCallback {

    void onConnectPaySDK();

    void onDisconnectPaySDK();
  }
}
