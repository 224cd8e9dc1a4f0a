package com.melretec.ossdk.agent.util;

import android.text.TextUtils;

import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts the SDK keeps in preferences (through PrefsUtil.saveObject): the session user of
 * the current login, this game's last user, the remembered account (the last platform account),
 * the saved email and phone accounts offered at login, and the role the game last entered.
 */
public class UserInfoStore {
    private static final String SESSION = "fyos_session_user";
    private static final String REMEMBERED = "fyos_remembered_user";
    private static final String EMAIL_USERS = "fyos_email_users";
    private static final String PHONE_USERS = "fyos_phone_users";
    private static final String ROLE = "fyos_role";

    /**
     * Kept in memory only, so a process restart clears it while the stored session remains.
     */
    private static boolean sessionStored;

    /**
     * The session user; null when nobody is logged in.
     */
    public static UserInfo getUserInfo() {
        return load(SESSION, UserInfo.class);
    }

    public static UserInfo getLoginUser() {
        return getUserInfo();
    }

    public static UserInfo getCurrentUser() {
        return getUserInfo();
    }

    /**
     * Replaces the session user; null logs out.
     */
    public static void setUserInfo(UserInfo user) {
        save(SESSION, user);
    }

    public static boolean isLoggedIn() {
        return getUserInfo() != null;
    }

    public static void saveSessionInfo(UserInfo user) {
        save(SESSION, user);
        // Only this method sets the flag. setUserInfo stores a user without it, so handlePostLogin
        // will not report that user.
        sessionStored = true;
    }

    /**
     * Whether a session user was stored since the last call.
     */
    public static boolean takeSessionStored() {
        boolean stored = sessionStored;
        sessionStored = false;
        return stored;
    }

    public static void saveGameInfo(UserInfo user) {
        save(gameKey(), user);
    }

    /**
     * Forgets this game's last user when it is that user.
     */
    public static void deleteUserRecord(UserInfo user) {
        // Relies on UserInfo.equals, and a null user throws NullPointerException.
        if (user.equals(load(gameKey(), UserInfo.class))) {
            save(gameKey(), null);
        }
    }

    public static void saveUserInfo(UserInfo user) {
        save(REMEMBERED, user);
    }

    /**
     * The remembered account, or null.
     */
    public static UserInfo getRememberedUser() {
        return load(REMEMBERED, UserInfo.class);
    }

    /**
     * Forgets the remembered account when it is that user.
     */
    public static void deleteSavedUser(UserInfo user) {
        if (user.equals(getRememberedUser())) {
            save(REMEMBERED, null);
        }
    }

    public static void saveEmailInfo(UserInfo user) {
        addSaved(EMAIL_USERS, user);
    }

    public static void savePhoneInfo(UserInfo user) {
        addSaved(PHONE_USERS, user);
    }

    /**
     * The saved email accounts, then the saved phone accounts, the latest first in each.
     */
    public static List<UserInfo> getSavedUsers() {
        // Each call reloads the lists, so adding to this one leaves the stored lists unchanged.
        List<UserInfo> users = savedList(EMAIL_USERS);
        users.addAll(savedList(PHONE_USERS));
        return users;
    }

    /**
     * Removes the user from the saved accounts.
     */
    public static void removeUser(UserInfo user) {
        for (String key : new String[]{EMAIL_USERS, PHONE_USERS}) {
            ArrayList<UserInfo> users = savedList(key);
            // remove drops only the first equal entry. addSaved keeps at most one copy, so that is
            // enough.
            if (users.remove(user)) {
                save(key, users);
            }
        }
    }

    public static void saveRoleInfo(FyosRoleInfo role) {
        save(ROLE, role);
    }

    public static FyosRoleInfo getRoleInfo() {
        return load(ROLE, FyosRoleInfo.class);
    }

    private static void addSaved(String key, UserInfo user) {
        ArrayList<UserInfo> users = savedList(key);
        // Dropping the old copy before adding to the front keeps the list free of duplicates,
        // latest first. For example, saving B into [A, B] gives [B, A].
        users.remove(user);
        users.add(0, user);
        save(key, users);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<UserInfo> savedList(String key) {
        // The elements are not checked, so this relies on only UserInfo ever being stored under
        // these keys.
        ArrayList<UserInfo> users = load(key, ArrayList.class);
        return users == null ? new ArrayList<UserInfo>() : users;
    }

    private static String gameKey() {
        // For example, platformId "12" gives "fyos_game_user_12". Each platform id keeps its own
        // last user.
        return "fyos_game_user_" + AppConfig.platformId;
    }

    private static void save(String key, Object value) {
        // null is stored as empty text, which load reads back as null.
        PrefsUtil.putString(key, value == null ? "" : PrefsUtil.saveObject(value));
    }

    private static <T> T load(String key, Class<T> type) {
        String text = PrefsUtil.getString(key);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Object value = PrefsUtil.loadObject(text);
        // A stored value of another type reads as null instead of throwing ClassCastException.
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
