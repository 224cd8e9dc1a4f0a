/*
 * Turns the stored language choice into the language code sent to the server. setLanguageSetting
 * stores both the choice and a locale, but getLanguageCode works from the choice alone, so with
 * Language.AUTO it follows the device locale at the time of each call.
 */
package com.melretec.ossdk.agent.util;

import com.melretec.ossdk.agent.common.Language;

import java.util.Locale;

/**
 * The language the SDK asks the server for: the one chosen with setLanguageSetting, or, with
 * Language.AUTO, the device's.
 */
public class LocaleUtil {

    public static void setLanguageSetting(int language) {
        PrefsUtil.setLanguageSelect(language);
        PrefsUtil.setLocale(language == Language.AUTO ? Locale.getDefault() : toLocale(language));
    }

    /**
     * "zh-CN", "zh-TW", "en", "ko" or "pt".
     */
    public static String getLanguageCode() {
        int language = PrefsUtil.getLanguageSelect();
        Locale locale = language == Language.AUTO ? Locale.getDefault() : toLocale(language);
        switch (locale.getLanguage()) {
            case "zh":
                String country = locale.getCountry();
                // Taiwan, Hong Kong and Macau get traditional Chinese: a device locale of zh_HK
                // gives "zh-TW", while zh_SG gives "zh-CN".
                return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "zh-TW" : "zh-CN";
            case "ko":
                return "ko";
            case "pt":
                return "pt";
            default:
                // Any other language, such as French on an AUTO device, falls back to "en".
                return "en";
        }
    }

    public static String getServerLanguageCode() {
        return getLanguageCode();
    }

    private static Locale toLocale(int language) {
        switch (language) {
            case Language.CHINA:
                return Locale.SIMPLIFIED_CHINESE;
            case Language.TAIWAN:
                return Locale.TRADITIONAL_CHINESE;
            case Language.KOREAN:
                return Locale.KOREAN;
            case Language.PORTUGAL:
                return new Locale("pt");
            default:
                // A choice with no matching case becomes English, which getLanguageCode turns into
                // "en".
                return Locale.ENGLISH;
        }
    }
}
