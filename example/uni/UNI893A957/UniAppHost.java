/*
 * Drives a uni-app page's native modules on the JVM under Robolectric, one line of the calls file
 * at a time. It first reads the app's plug-in list. For each plug-in it instantiates any hooks
 * class and calls its onCreate with the application, then registers each listed module class under
 * its name. One Activity and one WXSDKInstance then serve every line. A line either invokes an
 * annotated JS method on a module created on first use, or answers the last permission request or
 * started activity for the module called last. After each line the main looper's pending tasks run
 * and the global events are printed and cleared; at the end destroyable modules are destroyed.
 */
package uni.UNI893A957;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part of uni-app, which no registry serves: it reads the app's plug-in list, runs the
 * hook classes, creates the modules on one page and runs the JS calls of the file named by
 * -Dcalls. Run it with: mvn -q test -Dtest=UniAppHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {

  /**
   * One instance per registered name, created on its first call and reused by later lines;
   * insertion order fixes the order of destroy at the end.
   */
  private final Map<String, UniModule> modules = new LinkedHashMap<>();
  private Activity page;
  private WXSDKInstance instance;
  /**
   * Module of the latest call line; grant, deny and result lines answer to it, so one of them
   * needs a call line before it.
   */
  private UniModule last;

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The path is relative, so the run needs the project root as working directory.
    JSONObject list = JSON.parseObject(new String(Files.readAllBytes(
        Paths.get("src/main/assets/dcloud_uniplugins.json")), StandardCharsets.UTF_8));
    for (Object item : list.getJSONArray("nativePlugins")) {
      JSONObject plugin = (JSONObject) item;
      if (plugin.containsKey("hooksClass")) {
        ((UniAppHookProxy) Class.forName(plugin.getString("hooksClass")).getDeclaredConstructor()
            .newInstance()).onCreate(app);
      }
      for (Object entry : plugin.getJSONArray("plugins")) {
        JSONObject module = (JSONObject) entry;
        UniSDKEngine.registerUniModule(module.getString("name"),
            Class.forName(module.getString("class")).asSubclass(UniModule.class));
      }
    }
    page = Robolectric.buildActivity(Activity.class).setup().get();
    instance = new WXSDKInstance(page);
    // Without -Dcalls the property is null and Paths.get fails before any line runs.
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      // Limit 3 keeps spaces inside the arguments: Mod printText {"text":"a b"} splits into Mod,
      // printText and the whole JSON.
      String[] words = line.split("\\s+", 3);
      if (words[0].equals("grant") || words[0].equals("deny")) {
        answerPermission(words[0].equals("grant"));
      } else if (words[0].equals("result")) {
        answerActivity(Integer.parseInt(words[1]), words.length > 2 ? JSON.parseObject(words[2]) : null);
      } else {
        // Brackets turn the comma-separated arguments into one JSON array, so 1,"x" becomes
        // [1,"x"] and no arguments become [].
        call(words[0], words[1], JSON.parseArray("[" + (words.length > 2 ? words[2] : "") + "]"));
      }
      // Runs tasks that modules posted to the main thread, so their callbacks and events print
      // under this line.
      shadowOf(Looper.getMainLooper()).idle();
      for (Map.Entry<String, Map<String, Object>> event : instance.globalEvents) {
        System.out.println("event " + event.getKey() + " " + JSON.toJSONString(event.getValue()));
      }
      instance.globalEvents.clear();
    }
    for (UniModule module : modules.values()) {
      if (module instanceof UniDestroyableModule) ((UniDestroyableModule) module).destroy();
    }
  }

  private void call(final String name, final String methodName, JSONArray args) throws Exception {
    UniModule module = modules.get(name);
    if (module == null) {
      module = UniSDKEngine.getModuleClass(name).getDeclaredConstructor().newInstance();
      module.mUniSDKInstance = instance;
      module.mWXSDKInstance = instance;
      modules.put(name, module);
    }
    // Set before the lookup, so even a line naming no such method makes this module the target of
    // later answers.
    last = module;
    // Takes the first public method, inherited ones included, with this name and either
    // annotation; among overloads the unspecified getMethods order decides.
    for (Method method : module.getClass().getMethods()) {
      if (!method.getName().equals(methodName) || (!method.isAnnotationPresent(UniJSMethod.class)
          && !method.isAnnotationPresent(JSMethod.class))) continue;
      Class<?>[] types = method.getParameterTypes();
      Object[] values = new Object[types.length];
      int next = 0;
      // Callbacks consume no argument, so next indexes the JSON array: for (JSONObject,
      // UniJSCallback) and arguments [{"a":1}], the object fills slot 0 and a printing callback
      // slot 1.
      for (int i = 0; i < types.length; i++) {
        if (JSCallback.class.isAssignableFrom(types[i])) {
          values[i] = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
              System.out.println(name + "." + methodName + " -> " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
              invoke(data);
            }
          };
        } else if (types[i] == byte[].class) {
          // A byte[] parameter takes a JSON array of numbers, so [1,2] becomes the bytes 1 and 2.
          JSONArray numbers = args.getJSONArray(next++);
          byte[] bytes = new byte[numbers.size()];
          for (int b = 0; b < bytes.length; b++) bytes[b] = numbers.getByteValue(b);
          values[i] = bytes;
        } else {
          values[i] = args.getObject(next++, types[i]);
        }
      }
      try {
        method.invoke(module, values);
      } catch (InvocationTargetException e) {
        System.out.println(name + "." + methodName + " threw " + e.getCause());
      }
      return;
    }
    throw new IllegalArgumentException(name + " has no JS method " + methodName);
  }

  private void answerPermission(boolean granted) {
    ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
    // All zeros, Android's PERMISSION_GRANTED, unless denied, where each entry becomes -1,
    // PERMISSION_DENIED.
    int[] results = new int[request.requestedPermissions.length];
    if (granted) {
      // Granting also records the permissions on the application, so later permission checks pass.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
    } else {
      java.util.Arrays.fill(results, -1);
    }
    // The answer goes to the module of the latest call, which need not be the one that asked.
    last.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
  }

  private void answerActivity(int resultCode, JSONObject extras) {
    // Consumes started-for-result intents in order, one per result line; its request code is
    // passed back so the module's own request check matches.
    ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
    Intent data = null;
    if (extras != null) {
      data = new Intent();
      for (Map.Entry<String, Object> extra : extras.entrySet()) {
        // Arrays become an ArrayList of string maps, the shape SunMiScanInstance reads under
        // "data", e.g. [{"TYPE":"QR_CODE","VALUE":"x"}]; other values become strings, so 5 is "5".
        if (extra.getValue() instanceof JSONArray) {
          ArrayList<HashMap<String, String>> items = new ArrayList<>();
          for (Object item : (JSONArray) extra.getValue()) {
            HashMap<String, String> map = new HashMap<>();
            for (Map.Entry<String, Object> field : ((JSONObject) item).entrySet()) {
              map.put(field.getKey(), String.valueOf(field.getValue()));
            }
            items.add(map);
          }
          data.putExtra(extra.getKey(), items);
        } else {
          data.putExtra(extra.getKey(), String.valueOf(extra.getValue()));
        }
      }
    }
    last.onActivityResult(started.requestCode, resultCode, data);
  }
}
