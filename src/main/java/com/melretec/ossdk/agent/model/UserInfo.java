package com.melretec.ossdk.agent.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A platform account. userType (the server's utype) is "0" for a guest, "1" for a platform (email
 * or phone) account, which is the VIP kind, and "2" for a Google or Facebook account; a user whose
 * type the server did not send is a guest. tag is 0 for an email account, 1 for a phone account.
 * Quick login is on until a failed login check turns it off. Two users are equal when their user
 * ids are.
 */
public class UserInfo implements Serializable {
    private String userId;
    private String token;
    private String nickName;
    private String email;
    private String emailState;
    /**
     * userType is compared as text: only "1" is VIP, and null or "" counts as "0", a guest.
     */
    private String userType;
    private String autoLogin;
    private String isnew;
    private int unionid;
    /**
     * The password travels with the object wherever it is serialized, including the Intent extra
     * used by quick login.
     */
    private String password;
    private String areaCode;
    private String phoneNum;
    /**
     * The default 0 means an email account, so an unset tag is treated as email, never as phone.
     */
    private int tag;
    private boolean quickLogin = true;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailState(String emailState) {
        this.emailState = emailState;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setAutoLogin(String autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public void setUnionid(int unionid) {
        this.unionid = unionid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean isQuickLogin() {
        return quickLogin;
    }

    public void setQuickLogin(boolean quickLogin) {
        this.quickLogin = quickLogin;
    }

    /**
     * "2", a Google or Facebook account, is neither VIP nor a guest.
     */
    public boolean isVip() {
        return "1".equals(userType);
    }

    public boolean isVisitor() {
        return TextUtils.isEmpty(userType) || "0".equals(userType);
    }

    /**
     * A password is remembered only when "save password" was on at login.
     */
    public boolean isRememberPwd() {
        // An empty string counts as no password, the same as null.
        return !TextUtils.isEmpty(password);
    }

    @Override
    public boolean equals(Object other) {
        // Only userId is compared. Two users whose ids are both null are equal, because
        // TextUtils.equals treats two nulls as equal.
        return other instanceof UserInfo && TextUtils.equals(userId, ((UserInfo) other).userId);
    }

    @Override
    public int hashCode() {
        // This must agree with equals: the same userId gives the same hash, and a null id hashes
        // to 0.
        return userId == null ? 0 : userId.hashCode();
    }
}
