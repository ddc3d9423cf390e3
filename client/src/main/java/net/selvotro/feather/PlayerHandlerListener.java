/*
 * Declares three event channels: join, leave and ready. EventFactory builds each from this
 * interface and an invoker that calls every registered listener's on method in turn with the same
 * non-null player and handler.
 */
package net.selvotro.feather;

import net.minecraft.class_1657;
import net.minecraft.class_634;

import org.jetbrains.annotations.NotNull;

public interface PlayerHandlerListener {
	Subscribable<PlayerHandlerListener> joinEvent = EventFactory.create(
		PlayerHandlerListener.class,
		listeners -> (player, handler) -> {for (var listener : listeners) listener.on(player, handler);}
	);

	Subscribable<PlayerHandlerListener> leaveEvent = EventFactory.create(
		PlayerHandlerListener.class,
		listeners -> (player, handler) -> {for (var listener : listeners) listener.on(player, handler);}
	);

	Subscribable<PlayerHandlerListener> readyEvent = EventFactory.create(
		PlayerHandlerListener.class,
		listeners -> (player, handler) -> {for (var listener : listeners) listener.on(player, handler);}
	);

	void on(@NotNull class_1657 player, @NotNull class_634 handler);
}
