/*
 * Builds a locale tag from the default locale.
 */
package com.vallator.dvr.utils;

import java.util.Locale;

public class LanguageUtils {

    /** The phone's language as language-country-script, e.g. "zh-CN-Hans" or "en-US-". */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // Missing parts come out empty, but both dashes are always there.
        return locale.getLanguage() + "-" + locale.getCountry() + "-" + locale.getScript();
    }
}
