/*
 * Sends the frontend a MenuHeaderPacket with three default entries in the fixed order SOCIAL,
 * MC_SETTINGS, HUD_EDITOR. Each call builds a fresh list.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ShortcutListSender {

	private final MessageSender messageSender;

	@Inject
	ShortcutListSender(MessageSender messageSender) {
		this.messageSender = messageSender;
	}

	public void sendDefaultShortcuts() {
		List<PauseHeaderEntry> entries = new ArrayList<>();
		entries.add(PauseHeaderEntry.SOCIAL);
		entries.add(PauseHeaderEntry.MC_SETTINGS);
		entries.add(PauseHeaderEntry.HUD_EDITOR);
		this.messageSender.sendToFrontend(new MenuHeaderPacket(entries));
	}
}
