/*
 * Declares screenshot view operations and status handling; @ImplementedBy makes OutgoingMessenger
 * the injector's default implementation.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(OutgoingMessenger.class)
public interface ScreenshotApi {

    void open(@NotNull String image);

    void close();

    void refresh();

    void clear();

    void reload();

    void handle(@NotNull OnlineStatus status);

}
