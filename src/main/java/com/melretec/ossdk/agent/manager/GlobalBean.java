/*
 * Serializable bean holding the backend configuration that ConfigManager reads. It carries the API
 * and tracking domains, string feature flags, area codes, third-party login entries, agreement
 * info and the FCM wait value. Defaults apply when a bean is built without server data.
 */
package com.melretec.ossdk.agent.manager;

import com.melretec.ossdk.agent.model.ThirdLoginInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GlobalBean implements Serializable {

    /**
     * Null by default; ConfigManager fills it for its initial bean and null-checks it when
     * reading.
     */
    public AgreementInfo agreement;

    public String apiDomain = "";
    public String tjDomain = "";
    /**
     * Defaults to "1", so HTTP DNS counts as on unless the server config says otherwise.
     */
    public String httpDns = "1";
    public String autologin = "";
    public String floating = "";
    public String bindtips = "";
    public String mobile = "";
    public boolean foyoVip = false;
    public String password = "";

    public List<AreaCode> phonecode = new ArrayList<>();
    public List<ThirdLoginInfo> thirdLoginInfoList = new ArrayList<>();
    private String areaCodeJson = "";
    public int fcmreceivedWait = 300;

    public boolean apiDomainIsEmpty() {
        return "".equals(apiDomain);
    }

    public String getAreaCodeJson() {
        return areaCodeJson;
    }

    public void setAreaCodeJson(String areaCodeJson) {
        this.areaCodeJson = areaCodeJson;
    }

    public static class AgreementInfo implements Serializable {
        // 接用户协议
        public String agreed = "";
        // 用户协议url
        public String url = "";
    }
}
