/*
 * A callback for menu updates, with one shared event hook that fans each update out to every
 * registered listener.
 */
package net.selvotro.feather;

import net.minecraft.class_1703;

import org.jetbrains.annotations.NotNull;

public interface MenuUpdateListener {
    /**
     * The combiner receives the current listeners and returns one listener that calls onUpdate on
     * each of them, in the order the collection yields them, with the same menu.
     */
    EventHook<MenuUpdateListener> updateEvent = Providers.createProvider(
            MenuUpdateListener.class, listeners -> menu -> {
                for (MenuUpdateListener listener : listeners) {
                    listener.onUpdate(menu);
                }
            });

    void onUpdate(@NotNull class_1703 screen);
}
