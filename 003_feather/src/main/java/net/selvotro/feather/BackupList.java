/*
 * Shows one world's backups as a selectable list, newest first, each row drawn as its formatted
 * timestamp. Rows are rebuilt from Backup.getBackups each time refreshEntries runs: at
 * construction, when setSearchFilter changes the filter, and when the owning BackupScreen reacts
 * to a backup event. Selecting a row reports back to the screen through setButtonsEnabled, which
 * turns its restore and delete buttons on or off.
 */
package net.selvotro.feather;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4280;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public class BackupList extends class_4280<BackupList.Entry> {
    /**
     * The pattern is day, full month name, year, then 24-hour time. Month names follow the default
     * locale, so search text has to match them in that language.
     */
    static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd MMMM, yyyy; HH:mm:ss");
    private final BackupScreen screen;
    final GuiBatchRenderer drawer;
    private final String worldName;
    /**
     * Used by the contains test in refreshEntries. The empty string keeps every backup.
     */
    private String searchFilter = "";

    public BackupList(BackupScreen screen, GuiBatchRenderer drawer, class_310 client, int width, int height, int top, int bottom, int itemHeight, String worldName) {
        super(client, width, height, top, itemHeight);
        this.screen = screen;
        this.drawer = drawer;
        this.worldName = worldName;
        // worldName must be assigned before this call, because refreshEntries reads it to fetch
        // the backups.
        refreshEntries();
    }

    /**
     * Runs method_25339 first, then adds only the entries whose date text passes the filter.
     * Backups are walked from the end of their list because that list is kept oldest first, so the
     * newest row comes out on top.
     */
    public void refreshEntries() {
        this.method_25339();
        List<Backup> backups = Backup.getBackups(this.worldName);
        // With no backups the method stops after method_25339 and adds no rows.
        if (backups.isEmpty()) { //Early return
            return;
        }
        List<BackupEntry> tmp = new ArrayList<>();
        for (int i = backups.size() - 1; i > -1; i--) {
            tmp.add(new BackupEntry(backups.get(i)));
        }
        for (BackupEntry entry : tmp) {
            // Only the date text is lowercased here; the filter is matched exactly as it was set.
            if (!this.searchFilter.isEmpty() && !entry.dateText.toLowerCase().contains(this.searchFilter)) {
                continue;
            }
            this.method_25321(entry);
        }
    }

    protected int getRowWidth() {
        // Adds 20 to the width returned by method_65507.
        return super.method_65507() + 20;
    }

    @Override
    public int method_25322() {
        // Adds 50 to the inherited value.
        return super.method_25322() + 50;
    }

    @Override
    public void method_25313(@Nullable Entry entry) {
        // Restore needs a selectable entry, while delete only needs some entry; a null selection
        // disables both. The screen's buttons must already exist when this runs.
        super.method_25313(entry);
        this.screen.setButtonsEnabled(entry != null && entry.isSelectable(), entry != null);
    }

    public BackupScreen getScreen() {
        return this.screen;
    }

    public void setSearchFilter(String filter) {
        this.searchFilter = filter;
        this.refreshEntries();
    }

    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }

    @Environment(EnvType.CLIENT)
    public abstract static class Entry extends class_4280.class_4281<Entry> implements AutoCloseable {
        public abstract boolean isSelectable();

        @Override
        public void close() {
        }
    }

    @Environment(EnvType.CLIENT)
    public final class BackupEntry extends Entry implements AutoCloseable, Comparable<BackupEntry> {
        private final Backup backup;
        final String dateText;

        public BackupEntry(Backup backup) {
            this.backup = backup;
            // Formatted once here, so rendering and filtering reuse the same string.
            this.dateText = backup.timestamp.format(DATE_FORMAT);
        }

        /**
         * Draws the date text at the given i and j with no centering, unlike renderEntry.
         */
        public void method_25343(class_332 guiGraphics, int i, int j, boolean bl, float f) {
            TextStyle2 color = TextureFactory.fromColor(0xFFFFFFFF);

            BackupList.this.drawer.renderText(new Placement(
                            ValueKey.DEFAULT_PRIMARY,
                            new Matrix4f(RenderMatrices.currentModelMatrix()),
                            i,
                            j,
                            FormattedText.of(this.dateText),
                            color
                    )
            );
        }

        /**
         * Centers the date text in the row. With left 10, width 220 and a text width of 100, x is
         * 10 + 110 - 50 = 70. With height 36 and a line height of 9, y is top + 18 - 4.5 = top +
         * 13.5.
         */
        public void renderEntry(class_332 graphics, int entryIndex, int top, int left, int width, int height, int mouseX, int mouseY, boolean isHovered, float deltaTime) {
            TextStyle2 color = TextureFactory.fromColor(0xFFFFFFFF);

            BackupList.this.drawer.renderText(new Placement(
                            ValueKey.DEFAULT_PRIMARY,
                            new Matrix4f(RenderMatrices.currentModelMatrix()),
                            left + (width / 2) - (TextRenderHelper.getTextWidth(this.dateText) / 2),
                            top + (height / 2) - (TextRenderHelper.getLineHeight() / 2f),
                            FormattedText.of(this.dateText),
                            color
                    )
            );
        }

        /**
         * Selects this row through the overridden method_25313, so the screen's buttons update,
         * and returns true for every button.
         */
        public boolean onClick(double mouseX, double mouseY, int button) {
            BackupList.this.method_25313(this);
            return true;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        public LocalDateTime getTime() {
            return this.backup.timestamp;
        }

        public Backup getBackup() {
            return this.backup;
        }

        @NotNull
        public class_2561 method_37006() {
            return TextUtil.emptyText();
        }

        @Override
        public int compareTo(@NotNull BackupList.BackupEntry o) {
            // Orders rows by backup timestamp, earliest first.
            return this.backup.compareTo(o.backup);
        }
    }
}
