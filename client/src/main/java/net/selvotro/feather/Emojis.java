/*
 * Maps emoji aliases to shortcodes and texture paths, turns classic emoticons such as ":)" into
 * aliases, and ranks aliases for a search query. The alias list is the one source for the other
 * lookups: aliasSet is built from it for membership checks, and search walks it in its listed
 * order. textToAlias is filled only by the static initializer through registerAlias, so it does
 * not change after class initialization.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

@ProfileClass
public final class Emojis {
    public static final List<String> aliases = Collections.unmodifiableList(Arrays.asList(
            "angel",
            "barf",
            "blush",
            "broken_heart",
            "cool",
            "dead",
            "dizzy",
            "embarrassed",
            "eyes",
            "freezing",
            "frustrated",
            "gross",
            "happy_devil",
            "heart",
            "heart_eyes",
            "laugh",
            "mamma_mia",
            "mask",
            "nerdy",
            "ok",
            "pensive",
            "praying",
            "rage",
            "sad_devil",
            "scream",
            "sherlock",
            "shhh",
            "skull",
            "sleeping",
            "smile",
            "smile_with_tear",
            "sob",
            "sparkle",
            "star_struck",
            "straight_face",
            "thinking",
            "thumbsdown",
            "thumbsup",
            "tongue",
            "wink"
    ));

    /**
     * Group 1 is the name between the colons: 1 to 64 lowercase letters, digits, "_", "+" or "-".
     * A match is not checked against the list, so ":foo:" matches while isKnownAlias("foo") is
     * false.
     */
    public static final Pattern shortcodePattern = Pattern.compile(":([a-z0-9_+-]{1,64}):");

    private static final String texturePathFormat = "resource:/assets/dawn/textures/gui/emoji/%s.png";
    private static final Set<String> aliasSet = new LinkedHashSet<>(aliases);
    private static final Map<String, String> textToAlias = new HashMap<>();

    /**
     * A text that is registered again overwrites its earlier alias.
     */
    private static void registerAlias(String alias, String... texts) {
        for (String text : texts) {
            textToAlias.put(text, alias);
        }
    }

    static {
        registerAlias("smile", ":)", ":-)", "=)");
        registerAlias("wink", ";)", ";-)");
        registerAlias("laugh", ":D", ":-D", "xD", "XD");
        registerAlias("tongue", ":P", ":p", ":-P", ":-p");
        registerAlias("heart", "<3");
        registerAlias("broken_heart", "</3");
        registerAlias("sob", ":'(");
        registerAlias("pensive", ":(", ":-(");
        registerAlias("cool", "B)", "B-)", "8)");
        registerAlias("straight_face", ":|", ":-|");
        registerAlias("rage", ">:(");
        registerAlias("angel", "O:)", "0:)");
    }

    private Emojis() {
    }

    public static boolean isKnownAlias(String alias) {
        return aliasSet.contains(alias);
    }

    public static String toShortcode(String alias) {
        return ":" + alias + ":";
    }

    public static String toTexturePath(String alias) {
        // For example, "heart" becomes "resource:/assets/dawn/textures/gui/emoji/heart.png"; the
        // alias is inserted as given, without checking it.
        return String.format(texturePathFormat, alias);
    }

    @Nullable
    public static String aliasForText(String text) {
        // The match is exact and case-sensitive, which is why ":P" and ":p" are registered
        // separately; an unregistered text gives null.
        return textToAlias.get(text);
    }

    public static List<String> search(String query) {
        // Normalizes the query: for example, " :Heart Eyes: " becomes "heart_eyes". At most one
        // leading colon and one trailing colon are stripped.
        String needle = query.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        if (needle.startsWith(":")) {
            needle = needle.substring(1);
        }
        if (needle.endsWith(":")) {
            needle = needle.substring(0, needle.length() - 1);
        }
        // An empty query, or one that is only ":" or "::", returns the shared unmodifiable list
        // rather than a copy.
        if (needle.isEmpty()) {
            return aliases;
        }
        // Prefix matches come first and substring matches follow, each in list order. For example,
        // "heart" gives heart, heart_eyes, then broken_heart.
        List<String> starts = new ArrayList<>();
        List<String> contains = new ArrayList<>();
        for (String alias : aliases) {
            if (alias.startsWith(needle)) {
                starts.add(alias);
            } else if (alias.contains(needle)) {
                contains.add(alias);
            }
        }
        starts.addAll(contains);
        return starts;
    }
}
