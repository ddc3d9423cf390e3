package net.selvotro.feather;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeathListener {

	/**
	 * Calls died on every listener with the same victim; killer may be null.
	 */
	EventHook<DeathListener> diedEvent = Providers.createProvider(DeathListener.class,
			listeners -> (victim, killer) -> {
				for (DeathListener listener : listeners) {
					listener.died(victim, killer);
				}
			}
	);

	void died(@NotNull class_1309 victim, @Nullable class_1282 killer);
}
