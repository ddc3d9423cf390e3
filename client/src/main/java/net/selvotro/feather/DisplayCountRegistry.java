/*
 * Registers one data component type for CountBadge values under the display_count path and exposes
 * it through a static getter.
 */
package net.selvotro.feather;

import net.minecraft.class_2378;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the {@code display_count} data component.
 */
public final class DisplayCountRegistry {
    /**
     * Throws even when reached through reflection, so the class is only ever used through its
     * statics.
     */
    private DisplayCountRegistry() {
        throw new AssertionError();
    }

    @Nullable
    private static class_9331<CountBadge> displayCountComponent;

    /**
     * Registers the components.
     */
    public static void register() {
        // Builds the component with CountBadge.CODEC and STREAM_CODEC and stores the returned
        // handle; until this runs the getter returns null.
        displayCountComponent = class_2378.method_10230(
                class_7923.field_49658,
                ModIds.forPath("display_count"),
                class_9331.<CountBadge>method_57873()
                        .method_57881(CountBadge.CODEC)
                        .method_57882(CountBadge.STREAM_CODEC)
                        .method_59871()
                        .method_57880()
        );
    }

    /**
     * {@code null} until {@link #register()} has run.
     */
    @Nullable
    public static class_9331<CountBadge> getDisplayCountComponent() {
        return displayCountComponent;
    }
}
