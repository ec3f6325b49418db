package io.dcloud.feature.uniapp;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for uni-app's engine (uni-app is served by no registry): it keeps the registered module
 * classes by their JS names, for the host to create the modules from.
 */
public class UniSDKEngine {

  private static final Map<String, Class<? extends UniModule>> modules = new HashMap<>();

  public static void registerUniModule(String moduleName, Class<? extends UniModule> moduleClass)
      throws WXException {
    if (moduleName == null || moduleClass == null) {
      throw new WXException("module name and class are required");
    }
    modules.put(moduleName, moduleClass);
  }

  public static Class<? extends UniModule> getModuleClass(String moduleName) {
    return modules.get(moduleName);
  }
}
