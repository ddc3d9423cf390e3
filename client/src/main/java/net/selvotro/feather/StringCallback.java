/*
 * Receives one non-null string result through accept.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface StringCallback {
    void accept(@NotNull String result);
}
