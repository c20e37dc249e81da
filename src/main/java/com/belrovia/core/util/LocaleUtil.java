/*
 * Maps the default locale to a language directory name by exact comparison of Locale.toString()
 * forms against groups of java.util.Locale constants, checked in a fixed order, with English as
 * the fallback.
 */
package com.belrovia.core.util;

import java.util.Locale;

/**
 *
 * Utility class to map the current language to a language directory name.
 *
 */
public class LocaleUtil {

    public static final String ENGLISH = "english";
    public static final String CHINESE = "chinese";
    public static final String FRENCH = "french";
    public static final String GERMAN = "german";
    public static final String ITALIAN = "italian";
    public static final String KOREAN = "korean";
    public static final String SPANISH = "spanish";
    public static final String TAIWANESE = "taiwanese";
    public static final String JAPANESE = "japanese";

    /**
     * Gets the directory name for the current language
     *
     * @return String The name of the language directory (e.g., "chinese",
     *         "french")
     */
    public static String getLanguageDirectoryName() {
        // The default locale's Locale.toString() form, such as "en_US", is compared against
        // those of the constants.
        String displayLanguage = Locale.getDefault().toString();

        // Only exact strings match, so a variant such as "fr_BE" matches no French entry and ends
        // at the English default.
        if (displayLanguage.equals(Locale.CANADA.toString()) || displayLanguage.equals(Locale.ENGLISH.toString())
                || displayLanguage.equals(Locale.UK.toString()) || displayLanguage.equals(Locale.US.toString())) {

            return ENGLISH;
        } else if (displayLanguage.equals(Locale.CANADA_FRENCH.toString()) || displayLanguage.equals(Locale.FRANCE.toString())
                || displayLanguage.equals(Locale.FRENCH.toString())) {

            return FRENCH;
        } else if (displayLanguage.equals(Locale.GERMAN.toString()) || displayLanguage.equals(Locale.GERMANY.toString())) {

            return GERMAN;
        } else if (displayLanguage.equals(Locale.ITALIAN.toString()) || displayLanguage.equals(Locale.ITALY.toString())) {

            return ITALIAN;
        }  else if (displayLanguage.equals(Locale.JAPAN.toString()) || displayLanguage.equals(Locale.JAPANESE.toString())) {

            return JAPANESE;
        } else if (displayLanguage.equals(Locale.KOREA.toString()) || displayLanguage.equals(Locale.KOREAN.toString())) {

            return KOREAN;
        }

        else if (displayLanguage.equals(Locale.TAIWAN.toString())) {

            return TAIWANESE;
        }

        else if (displayLanguage.equals(Locale.CHINA.toString()) || displayLanguage.equals(Locale.CHINESE.toString())
                || displayLanguage.equals(Locale.PRC.toString())
                || displayLanguage.equals(Locale.SIMPLIFIED_CHINESE.toString())
                || displayLanguage.equals(Locale.TRADITIONAL_CHINESE.toString())) {

            return CHINESE;
        }

        // Every unmatched locale, for example "es_ES", returns english.
        return ENGLISH;
    }
}
