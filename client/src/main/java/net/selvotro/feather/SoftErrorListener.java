/*
 * Receives the slug of each soft error that the packet handler reports.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(ChatMessageSender.class)
public interface SoftErrorListener {

    void onSoftError(@NotNull String slug);

}
