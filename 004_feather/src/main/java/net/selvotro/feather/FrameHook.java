/*
 * Declares callbacks for naming, beginning, ending, pausing and resuming, plus presence events;
 * Guice uses FeatherMessageSender unless another binding is given.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(FeatherMessageSender.class)
public interface FrameHook {
    void setName(@NotNull String name);

    void begin();

    void end();

    void pause();

    void resume();

    void onEvent(@NotNull PresenceStatus event);
}
