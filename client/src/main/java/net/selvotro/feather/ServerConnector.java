package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_642;

/**
 * Base class for connecting to Minecraft servers.
 * <p>
 * Implementations handle the actual connection logic.
 * </p>
 */
public abstract class ServerConnector {

	/**
	 * Connections tracked by this connector.
	 * Synchronized to ensure thread-safe access from multiple threads.
	 */
	protected final List<class_2535> pendingConnections = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Attempts to connect to the specified server.
	 *
	 * @param entry The server list entry to connect to
	 * @param onFailure Callback for connection failure
	 */
	public abstract void connect(class_642 entry, Runnable onFailure);

	/**
	 * Translates a translation key to text.
	 *
	 * @param key The translation key
	 * @return The translated text
	 */
	protected class_2561 translate(String key) {
		// The key is passed on unchanged to build the text.
		return class_2561.method_43471(key);
	}

	/**
	 * Resets the connector state. Does nothing by default.
	 */
	public void reset() {
	}
}
