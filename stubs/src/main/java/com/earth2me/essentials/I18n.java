/*
 * Stand-in for Essentials' texts (com.earth2me.essentials.I18n): its own plain texts for the keys
 * the parts use, formatted with the arguments.
 */
package com.earth2me.essentials;

import java.text.MessageFormat;
import java.util.Map;

public class I18n {
    private static final Map<String, String> TEXTS = Map.of(
            "msgFormat", "[{0} -> {1}] {2}",
            "me", "me",
            "userIsAway", "{0} is now AFK.");

    public static String __(String key, Object... args) {
        return MessageFormat.format(TEXTS.getOrDefault(key, key), args);
    }
}
