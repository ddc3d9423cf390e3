// Stand-in for the Fabric loader's net.fabricmc.loader.impl.util.Localization: holds no translations, so a key
// is returned as it is, with any arguments appended.
package net.fabricmc.loader.impl.util;

public final class Localization {
    private Localization() {
    }

    public static String format(String key, Object... args) {
        if (args.length == 0) return key;
        StringBuilder text = new StringBuilder(key);
        for (Object arg : args) text.append(' ').append(arg);
        return text.toString();
    }
}
