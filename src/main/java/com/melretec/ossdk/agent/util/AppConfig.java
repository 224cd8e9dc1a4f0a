package com.melretec.ossdk.agent.util;

/**
 * Process-wide SDK settings. Several names do not tell their content: gameId holds the Google
 * client id, zoneId the Play billing public key, sizeLimit the owner of the next activity result
 * (50 Google, 51 Facebook, 53 pay), testMode that the float button was dropped on the close area,
 * subChannel the game's main activity class.
 */
public class AppConfig {
    /** Manifest meta-data keys: the platform game id and zone id (ints), the main activity. */
    public static final String gameIdKey = "foyo_game_id";
    public static final String zoneIdKey = "foyo_zone_id";
    public static final String launcherActivityKey = "foyo_launcher_activity";

    public static boolean testMode = false;
    /**
     * Gates the output of Logger.logDebug.
     */
    public static boolean debugEnabled = false;
    public static int sizeLimit = 0;
    public static String subChannel = "";
    /**
     * Part of the preferences key under which UserInfoStore keeps this game's last user.
     */
    public static String platformId = "";
    public static String channelId = "";
    public static String gameId = "";
    public static String zoneId = "";
}
