/*
 * Holds the backend configuration for the SDK in a single instance and answers feature and UI
 * questions from it. Until setConfig is called, an empty GlobalBean with an empty area-code list
 * and agreement is used, so getters return defaults. setConfig swaps in the server bean, marks the
 * manager initialized and points the SDK and tracking URL bases at its domains. When HTTP DNS is
 * on and the stored SDK base differs from the API domain, it also sets up probing and
 * pre-resolution of that host. Most flags are strings where only "1" means enabled.
 */
package com.melretec.ossdk.agent.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;
import com.melretec.ossdk.agent.model.ThirdLoginInfo;
import com.melretec.ossdk.agent.net.ApiUrls;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.ResourceLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConfigManager {

    private static class ConfigManagerHolder {
        public static ConfigManager INSTANCE = new ConfigManager();
    }

    /**
     * Static while the config is per instance; it becomes true on the first setConfig and is not
     * reset in this class.
     */
    private static boolean initialized;
    private GlobalBean config;//后台配置内容
    private int inputMode;

    private ConfigManager() {
        config = new GlobalBean();
        config.phonecode = new ArrayList<>();
        config.agreement = new GlobalBean.AgreementInfo();
    }

    public static ConfigManager getInstance() {
        return ConfigManagerHolder.INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setConfig(GlobalBean config) {
        this.config = config;
        initialized = true;
        ApiUrls.SdkUrls.setBaseUrl(config.apiDomain);
        ApiUrls.TrackUrls.setBaseUrl(config.tjDomain);
        // The check runs after setBaseUrl, so it passes only when the stored base URL differs from
        // config.apiDomain as given.
        if (isHttpDnsEnabled() && !ApiUrls.SdkUrls.getBaseUrl().equals(config.apiDomain)) {
            // If the API client has no HttpDnsService, the probe and pre-resolve setup is skipped.
            HttpDnsService dns = SdkApiClient.getInstance().getHttpDnsService();
            if (dns != null) {
                List<IPProbeItem> list = new ArrayList<>();
                // Probes the API domain's host, as extracted by AppUtils.getHost, on port 443.
                list.add(new IPProbeItem(AppUtils.getHost(config.apiDomain), 443));
                dns.setIPProbeList(list);
                // The pre-resolve list holds apiDomain as given; the client is then asked to
                // resolve its base host.
                dns.setPreResolveHosts(new ArrayList<>(Arrays.asList(config.apiDomain)));
                SdkApiClient.getInstance().preResolveBaseHost();
            }
        }
    }

    public int getAccountHint() {
        // Maps inputMode 0, 1 and 2 to the email, phone and phone-or-email hints; any other value
        // falls through to a lookup with an empty name.
        if (inputMode == 0) {
            return ResourceLib.getStringId("fyos_eg_email");
        } else if (inputMode == 1) {
            return ResourceLib.getStringId("fyos_please_input_phone_num");
        } else if (inputMode == 2) {
            return ResourceLib.getStringId("fyos_please_input_num_or_email");
        }
        return ResourceLib.getStringId("");
    }

    public boolean isAgreementAccepted() {
        if (config == null || config.agreement == null) {
            return false;
        }
        // Only the exact string "1" counts as accepted; a missing config or agreement counts as
        // not accepted.
        return "1".equals(config.agreement.agreed);
    }

    public String getAgreementUrl() {
        if (config == null || config.agreement == null) {
            return "";
        }
        return config.agreement.url;
    }

    public String getAreaCodeJson() {
        // An empty area-code JSON falls back to "{}", so callers always receive a JSON object.
        if (config != null && !config.getAreaCodeJson().isEmpty()) {
            return config.getAreaCodeJson();
        }
        return "{}";
    }

    public List<AreaCode> getAreaCodes() {
        if (config == null || config.phonecode == null) {
            return new ArrayList<>();
        }
        return config.phonecode;
    }

    public String getMobile() {
        if (config != null) {
            return config.mobile;
        }
        return "";
    }

    public boolean isMobileEnabled() {
        if (config != null) {
            return "1".equals(config.mobile);
        }
        return false;
    }

    public boolean isFoyoVip() {
        if (config != null) {
            return config.foyoVip;
        }
        return false;
    }

    public boolean isPasswordEnabled() {
        if (config != null) {
            return "1".equals(config.password);
        }
        return false;
    }

    public boolean isFloatingEnabled() {
        if (config != null) {
            return "1".equals(config.floating);
        }
        return false;
    }

    public String getBindTips() {
        if (config != null) {
            // Passes through only "0", "1" or "2"; any other value, or no config, yields "0".
            if ("0".equals(config.bindtips)) {
                return "0";
            } else if ("1".equals(config.bindtips)) {
                return "1";
            } else if ("2".equals(config.bindtips)) {
                return "2";
            }
        }
        return "0";
    }

    public String getDefaultAreaCode(Context context) {
        if (config != null) {
            // Returns the locale's code only if the configured list contains it, e.g. a TW locale
            // gives "+886", returned when some entry's code is "+886". Otherwise it falls back to
            // the fyos_area string resource.
            if (config.phonecode != null && !config.phonecode.isEmpty()) {
                String code = getCountryCode(context);
                for (AreaCode item : config.phonecode) {
                    if (item.code.equals(code)) {
                        return item.code;
                    }
                }
                return ResourceLib.getStringFormResouse("fyos_area");
            }
        }
        return ResourceLib.getStringFormResouse("fyos_area");
    }

    public String getCountryCode(Context context) {
        // The country comes from the default locale. An empty country falls back to fyos_area,
        // while a country not in the switch falls back to fyos_area_code.
        String country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            return ResourceLib.getStringFormResouse("fyos_area");
        }
        switch (country.toLowerCase()) {
            case "sg":
                return "+65";
            case "tw":
                return "+886";
            case "my":
                return "+60";
            case "hk":
                return "+852";
            case "mo":
                return "+853";
            case "cn":
                return "+86";
            default:
                return ResourceLib.getStringFormResouse("fyos_area_code");
        }
    }

    public boolean isHttpDnsEnabled() {
        if (config != null) {
            return "1".equals(config.httpDns);
        }
        return false;
    }

    public List<ThirdLoginInfo> getThirdLoginInfoList() {
        // Returns the bean's own list, so callers see the same list the config holds.
        return config.thirdLoginInfoList;
    }

    public int getFcmReceivedWait() {
        // Holds 300 from the GlobalBean default until a server config replaces the bean.
        return config.fcmreceivedWait;
    }
}
