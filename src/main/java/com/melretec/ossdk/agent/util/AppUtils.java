/*
 * Static helpers for an Android SDK: reading manifest meta-data, converting between dp and pixels,
 * checking email and password input, measuring the screen, reading text files, and building a
 * customer-service URL or opening a FAQ page in a browser. Several helpers take no Context and use
 * OSApplication.sContext instead, so that field must be set before they run. buildServiceUrl
 * combines user and role data from UserInfoStore, AppConfig ids, device details and ConfigManager
 * settings into one query string, and getServiceUrl is its public entry. The lookups that can fail
 * (meta-data, files, URLs, package info) print the exception and return a fallback value instead
 * of throwing.
 */
package com.melretec.ossdk.agent.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.net.ApiUrls;
import com.melretec.ossdk.agent.ui.OSApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

  /**
   * Returns "" only when the package lookup fails or there is no meta-data bundle; a missing key,
   * or a value not stored as a string, gives null from Bundle.getString.
   */
  public static String getMetaData(Context context, String key) {
    String value = "";
    try {
      ApplicationInfo appInfo = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = appInfo != null ? appInfo.metaData : null;
      if (bundle != null) {
        value = bundle.getString(key);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return value;
  }

  /**
   * A missing or non-integer key gives 0 from Bundle.getInt, the same as a lookup failure.
   */
  public static int getMetaInt(Context context, String key) {
    int value = 0;
    try {
      ApplicationInfo appInfo = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = appInfo != null ? appInfo.metaData : null;
      if (bundle != null) {
        value = bundle.getInt(key);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return value;
  }

  public static int dp2px(Context context, float dpValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10dp at
    // density 2.75 is 27.5 + 0.5 = 28px; negative results are truncated toward zero instead.
    return (int) (dpValue * scale + 0.5f);
  }

  public static int dp2pxDefault(float dpValue) {
    float scale = OSApplication.sContext.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  public static int px2dp(Context context, float pxValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    // Example: 100px at density 3.0 is 33.33 + 0.5 = 33.83, cast to 33dp.
    return (int) (pxValue / scale + 0.5f);
  }

  public static boolean isEmail(String email) {
    if (email == null || "".equals(email)) {
      return false;
    }
    Pattern p = Pattern
        .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); // email validation pattern
    Matcher m = p.matcher(email);
    return m.matches();
  }

  public static boolean isNotEmpty(String str) {
    // True for any non-null, non-empty string, whitespace-only strings included.
    return null != str && !"".equals(str) && str.length() > 0;
  }

  public static boolean isValidPasswordLength(String password) {
    if (password != null) {
      int length = password.length();
      // Both bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
      if (length >= 6 && length <= 20) {
        return true;
      }
    }
    return false;
  }

  public static int[] getScreenSize() {
    Display display = ((WindowManager) OSApplication.sContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    DisplayMetrics realMetrics = new DisplayMetrics();
    // getRealMetrics, from API 17, reports the full display including system bars; older devices
    // fall back to getMetrics, which leaves out some system decor, so the size can be smaller
    // there. The width and height follow the current rotation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealMetrics(realMetrics);
    } else {
      display.getMetrics(realMetrics);
    }
    int widthPixels = realMetrics.widthPixels;
    int heightPixels = realMetrics.heightPixels;
    return new int[]{widthPixels, heightPixels};
  }

  public static String readFile(File file) {
    try {
      if (file.isFile() && file.length() != 0) {
        FileInputStream fis = new FileInputStream(file);
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder content = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
          // Every line gets "\n" appended, the last one too, so the result always ends with a
          // newline; the bytes are decoded with the platform default charset.
          content.append(line).append("\n");
        }
        br.close();
        fis.close();
        return content.toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static String getOrientation(Context context) {
    int orientation = context.getResources().getConfiguration().orientation;
    // Any orientation other than portrait, including undefined, yields "0"; the value becomes the
    // isVertical parameter in buildServiceUrl.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      return "1";
    } else {
      return "0";
    }
  }

  public static String getHost(String url) {
    String host = "";
    try {
      // A malformed URL leaves host as ""; a well-formed URL without a host also gives "".
      host = new URL(url).getHost();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    return host;
  }

  public static String getVersionName() {
    String versionName = "";
    try {
      PackageInfo info = OSApplication.sContext.getPackageManager()
          .getPackageInfo(OSApplication.sContext.getPackageName(), 0);
      versionName = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    Logger.logDebug("app versionName : " + versionName);
    // PackageInfo.versionName can be null, and String.valueOf turns that into the text "null".
    return String.valueOf(versionName);
  }

  public static String getServiceUrl() {
    return buildServiceUrl(false);
  }

  public static void openFaq(final Activity activity, String url) {
    // The query starts with "?", so the url passed in must not already carry a query string.
    url = url + "?zoneid=" + AppConfig.channelId + "&sdk_ver=2.0&gid="
        + AppConfig.platformId + "&lang=" + LocaleUtil.getLanguageCode() + "&type=sdk";
    Logger.logDebug("FAQ url = " + url);
    final String finalUrl = url;
    FoyoOSSDK.getInstance().runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // Starting the activity is handed to runOnMainThread; the activity must still be alive
        // when the runnable executes.
        Uri uri = Uri.parse(finalUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);
      }
    }, 0);
  }

  private static String buildServiceUrl(boolean autoOpenFaq) {
    UserInfo info = UserInfoStore.getUserInfo();
    // Without a stored user there is no userid or token, so "" is returned and callers must handle
    // an empty URL.
    if (info == null) {
      return "";
    }
    String orientation = getOrientation(OSApplication.sContext);
    StringBuilder url = new StringBuilder();
    url.append(ApiUrls.SdkUrls.getFloatingUrl()).append("?userid=")
        .append(info.getUserId()).append("&token=").append(info.getToken())
        .append("&gid=").append(AppConfig.platformId)
        .append("&puid=").append(DeviceInfo.getDeviceId())
        .append("&area=")
        .append(ConfigManager.getInstance().getDefaultAreaCode(OSApplication.sContext))
        .append("&lang=").append(LocaleUtil.getLanguageCode())
        .append("&zoneid=").append(AppConfig.channelId)
        .append("&mobileState=").append(ConfigManager.getInstance().getMobile())
        .append("&isVertical=").append(orientation).append("&sdk_ver=").append("2.0")
        .append("&p_model=").append(DeviceInfo.getDeviceModel())
        .append("&os_ver=").append(DeviceInfo.getOsVersion());

    FyosRoleInfo role = UserInfoStore.getRoleInfo();
    if (role != null) {
      // Role values are percent-encoded with Uri.encode so that spaces, "&" or non-ASCII
      // characters in names do not break the query.
      url.append("&serverId=").append(Uri.encode(role.serverId)).append("&serverName=")
          .append(Uri.encode(role.serverName)).append("&roleId=").append(Uri.encode(role.roleId))
          .append("&roleName=").append(Uri.encode(role.roleName));
    } else {
      // With no role, the same four parameters are still sent, each with an empty value.
      url.append("&serverId=").append("&serverName=").append("&roleId=")
          .append("&roleName=");
    }

    // The "#/service" fragment must come last, because anything after "#" is not part of the
    // query; is_open_faq=1 is therefore added before it.
    if (autoOpenFaq) {
      url.append("&apiName=sdk").append("&is_open_faq=1#/service");
    } else {
      url.append("&apiName=sdk#/service");
    }
    return url.toString();
  }
}
