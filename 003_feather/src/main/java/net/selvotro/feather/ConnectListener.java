package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface ConnectListener {

	/**
	 * Hands the same request sender to every listener.
	 */
	EventHook<ConnectListener> connectEvent = Providers.createProvider(ConnectListener.class,
			listeners -> reqSender -> {
				for (ConnectListener listener : listeners) {
					listener.connect(reqSender);
				}
			}
	);

	void connect(@NotNull RedstoneRequestSender reqSender);
}
