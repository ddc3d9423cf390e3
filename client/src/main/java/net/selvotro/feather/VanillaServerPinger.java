/*
 * Pings a server over a status connection and stores the measured round trip on the server data.
 * ping resolves the address, opens a connection, adds it to the shared list, starts it through
 * method_52903 and sends class_2937.field_48259. The handler answers the first status reply with a
 * ping, stores the elapsed time when the pong arrives and runs the callback from method_10839.
 * tickConnections, driven each tick by PingTracker, calls method_10754 on connections whose
 * method_10758 is true and removes and calls method_10768 on the rest; cancelPings closes the
 * former.
 */
package net.selvotro.feather;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Optional;

import net.minecraft.class_156;
import net.minecraft.class_2535;
import net.minecraft.class_2921;
import net.minecraft.class_2923;
import net.minecraft.class_2924;
import net.minecraft.class_2935;
import net.minecraft.class_2937;
import net.minecraft.class_6368;
import net.minecraft.class_6370;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9812;

import org.jetbrains.annotations.NotNull;

import static net.selvotro.feather.Loggers.LOGGER;

public class VanillaServerPinger extends ServerPinger {

	@Override
	public void ping(final class_642 serverData, final Runnable callback) {
		if (serverData == null) return;

		class_639 serverAddress = class_639.method_2950(serverData.field_3761);

		Optional<InetSocketAddress> optional = class_6370.field_33745.method_36907(serverAddress)
			.map(class_6368::method_36902);

		// Returns without running the callback, so a caller waiting on it hears nothing.
		if (optional.isEmpty()) {
			LOGGER.error("Failed to resolve server address: " + serverAddress);
			return;
		}

		final class_2535 connection = class_2535.method_10753(optional.get(), false, null);

		// Added before the connection starts, so tickConnections handles it from its first tick.
		this.connections.add(connection);

		class_2921 handler = new class_2921() {
			private boolean pingSent;
			private boolean statusReceived;
			private long pingStartTime;

			@Override
			public void method_12667(@NotNull class_2924 response) {
				// A second status reply closes the connection with the unrequested message instead
				// of pinging again.
				if (this.statusReceived) {
					connection.method_10747(translate("multiplayer.status.unrequested"));
					return;
				}

				this.statusReceived = true;

				// field_3753 is only overwritten when comp_1274 is present.
				response.comp_1272().comp_1274().ifPresent(serverInfo ->
					serverData.field_3753 = TextUtil.literal(serverInfo.comp_1280() + "/" + serverInfo.comp_1279())
				);

				// The same method_658 reading is sent in class_2935 and kept for the delta in
				// method_12666.
				this.pingStartTime = class_156.method_658();
				connection.method_10743(new class_2935(this.pingStartTime));
				this.pingSent = true;
			}

			@Override
			public void method_12666(@NotNull class_2923 pong) {
				// The elapsed time is the difference of two method_658 readings, stored in
				// field_3758, which PingTracker returns for the local player.
				long delta = class_156.method_658() - this.pingStartTime;
				serverData.field_3758 = delta;
				connection.method_10747(translate("multiplayer.status.finished"));
			}

			@Override
			public void method_10839(class_9812 packet) {
				if (!this.pingSent) {
					LOGGER.error("Try to ping legacy server instead. Should never happen!");
				}

				// The callback runs here whether or not pingSent is set or a pong arrived, so
				// field_3758 may still hold an older value when it runs.
				callback.run();
			}

			@Override
			public boolean method_48106() {
				return true;
			}

			public class_2535 getConnection() {
				return connection;
			}
		};

		try {
			connection.method_52903(serverAddress.method_2952(), serverAddress.method_2954(), handler);
			connection.method_10743(class_2937.field_48259);
		} catch (Throwable throwable) {
			// Any failure while starting is logged and swallowed, and the connection stays in the
			// list.
			LOGGER.error("Failed to ping server {}", serverAddress, throwable);
		}
	}

	public void tickConnections() {
		// Holds the list's lock because iterating a synchronized list is not atomic by itself.
		synchronized (this.connections) {
			Iterator<class_2535> iter = this.connections.iterator();
			while (iter.hasNext()) {
				class_2535 conn = iter.next();
				if (conn.method_10758()) conn.method_10754();
				else {
					iter.remove();
					conn.method_10768();
				}
			}
		}
	}

	public void cancelPings() {
		synchronized (this.connections) {
			Iterator<class_2535> iter = this.connections.iterator();
			while (iter.hasNext()) {
				class_2535 conn = iter.next();
				// Only connections whose method_10758 is true are removed and closed here; the
				// rest are left for tickConnections.
				if (conn.method_10758()) {
					iter.remove();
					conn.method_10747(TextUtil.translatable("multiplayer.status.cancelled"));
				}
			}
		}
	}
}
