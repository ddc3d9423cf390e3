/*
 * Reads an environment variable, falling back to the default only when System.getenv returns null
 * because the variable is unset.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class EnvUtil {

    public static String getEnvOrDefault(@NotNull String key, @NotNull String defaultValue) {
        String env = System.getenv(key);
        if (env != null) {
            return env;
        }
        return defaultValue;
    }

}
