/*
 * Declares only accessors: a padding HttpMethod2, a ContentType layout, a title, an enabled flag,
 * a nullable buffer and description, three string maps and three single-string lookup methods.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface Preferences {
    HttpMethod2 padding();

    ContentType layout();

    String title();

    boolean isEnabled();

    @Nullable ByteBuffer getBuffer();

    @Nullable String getDescription();

    Map<String, String> getEntries();

    String lookup(String key);

    Map<String, String> getAliases();

    String resolveAlias(String alias);

    Map<String, String> getOverrides();

    String resolveOverride(String key);
}
