/*
 * Accepts a non-null text message; Guice falls back to ChatMessageHandler when no explicit binding
 * is given.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(net.selvotro.feather.ChatMessageHandler.class)
public interface TextWriter {

    void writeText(@NotNull String message);
}
