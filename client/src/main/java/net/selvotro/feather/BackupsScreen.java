/*
 * Shows the backups of one world as a filterable list with restore, create, delete and cancel
 * buttons, and sends each press to the shared BackupsModule along with the world id and level path
 * given at construction. Backup changes reach the screen through the static
 * BackupsModule.changeListener. The constructor and method_25426 point it at onBackupChange, and
 * method_25432 swaps in a no-op, so only the most recently registered screen gets events.
 * method_25426 must run before setButtonsEnabled or any button handler, because it creates the
 * list, the search field and the buttons. Typed characters and unhandled keys go to the search
 * field, whose text drives the list filter.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

public class BackupsScreen extends FlaggedScreen {

    /**
     * Reopened both by the cancel button and by method_25419.
     */
    protected final class_437 parentScreen;
    protected final BackupsModule backups;
    private class_4185 deleteButton;
    private class_4185 restoreButton;
    protected class_342 searchField;

    /**
     * Assigned only in method_25426 and null before then, which is why onBackupChange and
     * method_25432 check it.
     */
    private BackupList backupList;

    /**
     * Passed unchanged to the list and to every BackupsModule call, so all actions on this screen
     * target one world.
     */
    private final String worldId;
    private final Path levelPath;
    private final MinecraftGuiRenderManager renderManager;

    public BackupsScreen(MinecraftGuiRenderManager minecraftRenderManager, class_437 screen, BackupsModule backups, String worldId, Path levelPath) {
        super(TextUtils.translatable("wish.modulename.backups"));
        this.parentScreen = screen;
        this.backups = backups;
        this.worldId = worldId;
        this.levelPath = levelPath;

        // The listener is static and shared, so registering here replaces any listener an earlier
        // screen set.
        BackupsModule.changeListener = this::onBackupChange;
        this.renderManager = minecraftRenderManager;
    }

    public void onBackupChange(BackupManager.BackupEvent change) {
        // Events come from task-executor threads, so the list is refreshed on the game's thread.
        if (this.field_22787 == null) {
            return;
        }
        this.field_22787.execute(() -> {
            // An event can arrive before method_25426 has built the list.
            if (this.backupList != null) {
                this.backupList.refreshEntries();
            }
        });
    }

    @Override
    public void method_25393() {
    }

    @Override
    protected void method_25426() {
        // Registered again here because method_25432 replaces the listener with a no-op, so a
        // screen shown again after removal would otherwise get no events.
        BackupsModule.changeListener = this::onBackupChange;
        // The previous searchField, null on the first call, is handed to the new one. An x of
        // width / 2 - 100 with width 200 centres it: on a 320-wide screen it spans 60 to 260.
        searchField = new class_342(this.field_22793, this.field_22789 / 2 - 100, 22, 200, 20, searchField, TextUtils.translatable("selectWorld.search"));
        // The lambda reads backupList when it runs, not now, so it relies on the list being
        // assigned just below before any text change fires.
        searchField.method_1863(string -> this.backupList.setFilter(string));

        this.backupList = new BackupList(this, this.renderManager, this.field_22787, this.field_22789, this.field_22790 - 112, 48, this.field_22790 - 64, 36, this.worldId);

        this.method_37063(this.searchField);
        this.method_37063(this.backupList);

        // The buttons form two columns at width / 2 - 154 and width / 2 + 4, each 150 wide,
        // leaving an 8-pixel gap on the centre line. On a 320-wide screen that is x 6 and x 164.
        // The rows sit 52 and 28 pixels above the bottom.
        this.restoreButton = this.method_37063(ButtonBuilder.create(TextUtils.translate("wish.modules.backups.sBackupRestore"))
                .onPress(button -> {
                    // method_25334 supplies the selected entry; when nothing is selected it is
                    // null and the press does nothing.
                    BackupList.BackupEntry entry = (BackupList.BackupEntry) this.backupList.method_25334();
                    if (entry == null) {
                        return;
                    }
                    this.backups.restoreBackup(this.worldId, entry.getBackup(), this.levelPath);
                })
                .setPos(this.field_22789 / 2 - 154, this.field_22790 - 52)
                .setSize(150, 20)
                .build());

        class_4185 createButton = ButtonBuilder.create(TextUtils.translate("wish.commonterm.create"))
                .onPress(button -> this.backups.backupWorld(this.worldId, this.levelPath))
                .setPos(this.field_22789 / 2 + 4, this.field_22790 - 52)
                .setSize(150, 20)
                .build();
        this.method_37063(createButton);

        this.deleteButton = this.method_37063(ButtonBuilder.create(TextUtils.translate("wish.commonterm.delete"))
                .onPress(button -> {
                    BackupList.BackupEntry entry = (BackupList.BackupEntry) this.backupList.method_25334();
                    if (entry == null) return;
                    this.backups.deleteBackup(this.worldId, entry.getBackup());
                })
                .setPos(this.field_22789 / 2 - 154, this.field_22790 - 28)
                .setSize(150, 20)
                .build());

        class_4185 backupCancelButton = ButtonBuilder.create(class_5244.field_24335.getString())
                .onPress(button -> MinecraftHelper.openScreen(parentScreen))
                .setPos(this.field_22789 / 2 + 4, this.field_22790 - 28)
                .setSize(150, 20)
                .build();
        this.method_37063(backupCancelButton);
        // Restore and delete start off. The writes below set the same field_22763 flag that
        // setButtonsEnabled uses, with create and cancel on.
        this.setButtonsEnabled(false, false);

        this.method_48265(this.searchField);

        this.restoreButton.field_22763 = false;
        createButton.field_22763 = true;
        this.deleteButton.field_22763 = false;
        backupCancelButton.field_22763 = true;

    }

    @Override
    public boolean method_25404(class_11908 keyEvent) {
        // The search field gets a key only when super reports it unhandled.
        return super.method_25404(keyEvent) ? true : this.searchField.method_25404(keyEvent);
    }

    @Override
    public void method_25419() {
        MinecraftHelper.openScreen(this.parentScreen);
    }

    @Override
    public boolean charTyped(char codepoint, int modifiers) {
        // Every typed character goes to the search field; super is not consulted.
        return this.searchField.method_25400(new class_11905(codepoint, modifiers));
    }

    @Override
    public void method_25394(class_332 pose, int mouseX, int mouseY, float gameTimeDeltaTicks) {
        // Super draws first, so the search field and then the title are drawn over it.
        super.method_25394(pose, mouseX, mouseY, gameTimeDeltaTicks);

        this.searchField.method_25394(pose, mouseX, mouseY, gameTimeDeltaTicks);

        // -1 sets every ARGB bit, giving opaque white.
        TextStyle2 textStyle = Brushes.fromArgb(-1);
        TextSequence titleContent = TextSequence.ofComponent(this.field_22785);
        // For example, a width of 320 and a title 60 pixels wide give an x of 130.
        this.renderManager.submitText(new TextElement2(RenderStateKey.NORMAL, GraphicsMatrixStack.of(pose).createTransform(), this.field_22789 / 2 - this.field_22793.method_27525(this.field_22785) / 2, 8, titleContent, textStyle));
    }

    /**
     * Valid only after method_25426 has created both buttons; before then the fields are null.
     */
    public void setButtonsEnabled(boolean restore, boolean delete) {
        this.restoreButton.field_22763 = restore;
        this.deleteButton.field_22763 = delete;
    }

    @Override
    public void method_25432() {
        // Swapped for a no-op so that events after the screen closes no longer reach it.
        BackupsModule.changeListener = change -> {};
        if (this.backupList != null) {
            // Calls close on each child entry that method_25396 returns as the screen goes away.
            this.backupList.method_25396().forEach(BackupList.Entry::close);
        }
    }
}
