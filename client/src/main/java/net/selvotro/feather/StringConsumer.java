/*
 * Callback that takes one non-null String.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface StringConsumer {

    void accept(@NotNull String value);

}
