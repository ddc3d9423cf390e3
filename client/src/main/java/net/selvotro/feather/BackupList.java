/*
 * Shows a world's backups as selectable rows, newest first, each labelled with the backup's
 * timestamp in DATE_FORMAT. refreshEntries rebuilds the rows from Backup.getBackups(worldId) and
 * skips rows whose lower-cased date text does not contain the current filter; setFilter stores a
 * new filter and rebuilds. Every selection change, including the overridden method_25313, goes
 * through setSelectedEntry, which tells the owning BackupsScreen which buttons to enable. Rows
 * draw their text through the shared renderManager.
 */
package net.selvotro.feather;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_350;
import net.minecraft.class_364;
import net.minecraft.class_4280;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BackupList extends class_4280<BackupList.Entry> {
	/**
	 * The filter is matched against text in this pattern, so with the month spelled out, a
	 * lower-case month name or a time fragment such as "14:07" selects rows.
	 */
	static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd MMMM, yyyy; HH:mm:ss");
	private final BackupsScreen backupsScreen;
	final MinecraftGuiRenderManager renderManager;
	private final String worldId;
	/**
	 * Empty means no filtering. It is compared as given against the lower-cased date, so only a
	 * lower-case filter can match any row.
	 */
	private String filter = "";

	public BackupList(BackupsScreen backupsScreen, MinecraftGuiRenderManager minecraftRenderManager, class_310 client, int width, int itemHeight, int belowHeight, int aboveHeight, int textHeight, String worldId) {
		super(client, width, itemHeight, belowHeight, textHeight);
		this.backupsScreen = backupsScreen;
		this.renderManager = minecraftRenderManager;
		this.worldId = worldId;
		// Loads rows during construction, so the list is already filled when the screen first
		// shows it.
		this.refreshEntries();
	}

	public void refreshEntries() {
		// method_25339 is called before the empty check, so it runs on every refresh, even when
		// the world has no backups.
		this.method_25339();
		List<Backup> backups = Backup.getBackups(this.worldId);

		if (backups.isEmpty())
			return;

		List<BackupEntry> entries = new ArrayList<>();

		// Newest backups first
		for (int i = backups.size() - 1; i > -1; i--) {
			// With three backups, indices 2, 1 and 0 are added in that order, which reverses the
			// order Backup.getBackups returned.
			entries.add(new BackupEntry(backups.get(i)));
		}

		for (BackupEntry entry : entries) {
			// A row is kept when the filter is empty or when its lower-cased date contains the
			// filter.
			if (!this.filter.isEmpty() && !entry.formattedDate.toLowerCase().contains(this.filter)) continue;

			this.method_25321(entry);
		}
	}

	@Override
	public int method_65507() {
		return super.method_65507() + 20;
	}

	@Override
	public int method_25322() {
		return super.method_25322() + 50;
	}

	public void setSelectedEntry(@Nullable Entry entry) {
		super.method_25313(entry);
		// The first flag is true only for a selectable entry and the second for any entry, so
		// clearing the selection passes false and false.
		this.backupsScreen.setButtonsEnabled(entry != null && entry.isSelectable(), entry != null);
	}

	public BackupsScreen getBackupsScreen() {
		return this.backupsScreen;
	}

	public void setFilter(String newFilter) {
		this.filter = newFilter;
		this.refreshEntries();
	}

	@Override
	public void method_25313(@Nullable class_350.class_351 entry) {
		// Routes selection made by the base list through setSelectedEntry so the screen's buttons
		// stay in step; an entry that is not a BackupList.Entry makes the cast throw
		// ClassCastException.
		this.setSelectedEntry((Entry) entry);
	}

	public @org.jspecify.annotations.Nullable class_364 method_25399() {
		return super.method_25336();
	}

	public final class BackupEntry extends Entry implements AutoCloseable, Comparable {
		private final Backup backup;
		final String formattedDate;

		public BackupEntry(Backup backup) {
			this.backup = backup;
			// Formatted once here; both drawing and filtering reuse this string.
			this.formattedDate = backup.timestamp.format(BackupList.DATE_FORMAT);
		}

		public void method_25343(class_332 guiGraphics, int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
			TextStyle2 textStyle = Brushes.fromArgb(-1);
			BackupList.this.renderManager.submitText(
				new TextElement2(
					RenderStateKey.NORMAL,
					// Matrix transform
					GraphicsMatrixStack.of(guiGraphics)
						.createTransform(),
					// Position
					mouseX, mouseY,
					// Text
					TextSequence.of(this.formattedDate),
					textStyle
				)
			);
		}

		/**
		 * Centres the date in the row. For example, with left 10, width 200 and a text width of
		 * 80, x is 10 + 100 - 40 = 70; y subtracts half of baseTextHeight in float.
		 */
		public void renderEntry(class_332 pose, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
			TextStyle2 textStyle = Brushes.fromArgb(-1);
			BackupList.this.renderManager.submitText(
				new TextElement2(
					RenderStateKey.NORMAL,
					// Matrix transform
					GraphicsMatrixStack.of(pose)
						.createTransform(),
					// Position

					left + (width / 2) - Fonts.stringWidth(this.formattedDate) / 2,
					top + (height / 2) - (Fonts.baseTextHeight() / 2f),
					// Text
					TextSequence.of(this.formattedDate),
					textStyle
				)
			);
		}

		public boolean method_25402(class_11909 event, boolean doubleClick) {
			// Passes the event's coordinates and button to onClick; doubleClick is not used.
			return this.onClick(event.comp_4798(), event.comp_4799(), event.method_74245());
		}

		public boolean onClick(double mouseX, double mouseY, int button) {
			// Any mouse button selects this row, and returning true reports the click as handled.
			BackupList.this.setSelectedEntry(this);
			return true;
		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		public LocalDateTime getDate() {
			return this.backup.timestamp;
		}

		public Backup getBackup() {
			return this.backup;
		}

		@NotNull
		public class_2561 method_37006() {
			return TextUtils.emptyComponent();
		}

		public int compareBackup(@NotNull BackupList.BackupEntry o) {
			return this.backup.compareTo(o.backup);
		}

		@Override
		public int compareTo(@NotNull Object o1) {
			// Comparable is raw here, so the argument is cast; anything other than a BackupEntry
			// throws ClassCastException. Order comes from Backup.compareTo.
			return this.compareBackup((BackupList.BackupEntry) o1);
		}
	}

	/**
	 * isSelectable decides the first flag that setSelectedEntry passes to setButtonsEnabled.
	 */
	public static abstract class Entry extends class_4281<Entry> implements AutoCloseable {
		public abstract boolean isSelectable();

		@Override
		public void close() {
		}
	}
}
