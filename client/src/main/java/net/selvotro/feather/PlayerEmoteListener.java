/*
 * Callbacks for player add, remove and render events and for emote start and stop; each defaults
 * to doing nothing.
 */
package net.selvotro.feather;

import java.util.UUID;

public interface PlayerEmoteListener {

	default void onPlayerAdded(PlayerInfo player) {
	}

	default void onPlayerRemoved(PlayerInfo player) {
	}

	default void onPlayerRendered(PlayerInfo player) {
	}

	default void onEmoteStarted(UUID mcUuid, String emoteSlug) {
	}

	default void onEmoteStopped(UUID mcUuid) {
	}
}
