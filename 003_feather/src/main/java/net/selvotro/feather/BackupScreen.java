/*
 * Screen for managing one world's backups: a search box filters a BackupList, and four buttons
 * restore, create, delete or go back. The buttons only hand work to BackupsModule. When its
 * BackupManager reports a change, the static BackupsModule.changeListener, which points at this
 * screen while it is open, refreshes the list on the client. The list calls setButtonsEnabled when
 * the selection changes, which needs the buttons built in method_25426 first.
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

import org.joml.Matrix4f;

public class BackupScreen extends FlaggedScreen {

	protected final class_437 parentScreen;
	protected final BackupsModule module;
	private class_4185 deleteButton;
	private class_4185 restoreButton;
	protected class_342 searchBox;
	private BackupList backupList;
	private final String worldName;
	private final Path worldPath;
	private final GuiBatchRenderer drawer;

	public BackupScreen(GuiBatchRenderer drawer, class_437 parentScreen, BackupsModule module, String worldName, Path worldPath) {
		super(TextUtil.translatable(BackupsModule.moduleTitleKey));
		this.parentScreen = parentScreen;
		this.module = module;
		this.worldName = worldName;
		this.worldPath = worldPath;
		// Only one screen at a time receives events, since changeListener is a single static
		// field. method_25426 sets it again, and method_25432 resets it to a no-op.
		BackupsModule.changeListener = this::onBackupChanged;
		this.drawer = drawer;
	}

	/**
	 * Empty override, so nothing inherited runs here.
	 */
	@Override
	public void method_25393() {
	}

	/**
	 * Events come from the background task that created or deleted a backup, so the refresh is
	 * passed to field_22787.execute instead of running here. The null checks cover a client not
	 * yet set and a list not yet built.
	 */
	public void onBackupChanged(BackupManager.BackupEvent ev) {
		if (this.field_22787 == null) {
			return;
		}
		this.field_22787.execute(() -> {
			if (this.backupList != null) {
				this.backupList.refreshEntries();
			}
		});
	}

	protected void method_25426() {
		BackupsModule.changeListener = this::onBackupChanged;
		// Passing the previous search box carries its text over when the screen is rebuilt.
		this.searchBox = new class_342(this.field_22793, this.field_22789 / 2 - 100, 22, 200, 20, this.searchBox, TextUtil.translatable("selectWorld.search"));
		// The lambda reads backupList when the text changes, so the list created on the next line
		// is the one it filters.
		this.searchBox.method_1863(text -> this.backupList.setSearchFilter(text));
		// The list starts at y 48 with height field_22790 - 112, and each row is 36 pixels tall.
		this.backupList = new BackupList(this, this.drawer, this.field_22787, this.field_22789, this.field_22790 - 112, 48, this.field_22790 - 64, 36, this.worldName);
		this.method_37063(this.searchBox);
		this.method_37063(this.backupList);
		// Buttons sit in two columns 150 wide at field_22789 / 2 - 154 and field_22789 / 2 + 4,
		// leaving an 8-pixel gap; with field_22789 at 400 the columns start at 46 and 204. The
		// rows are at field_22790 - 52 and field_22790 - 28.
		this.restoreButton = (class_4185) this.method_37063(TextButtonBuilder.of(TextUtil.translate(BackupsModule.restoreButtonKey))
			.onPress(button -> {
				// The selection is cast to BackupEntry, the only row type the list adds. With
				// nothing selected, the press does nothing.
				BackupList.BackupEntry selected = (BackupList.BackupEntry) this.backupList.method_25334();
				if (selected == null) {
					return;
				}
				this.module.restoreBackup(this.worldName, selected.getBackup(), this.worldPath);
			})
			.setPosition(this.field_22789 / 2 - 154, this.field_22790 - 52)
			.setSize(150, 20)
			.build()
		);
		// Backs up this screen's world by its stored name and path, not whichever world the
		// manager reports as loaded.
		class_4185 createButton = this.method_37063(TextButtonBuilder.of(TextUtil.translate(BackupsModule.createLabelKey))
			.onPress(button -> this.module.backupWorld(this.worldName, this.worldPath))
			.setPosition(this.field_22789 / 2 + 4, this.field_22790 - 52)
			.setSize(150, 20)
			.build()
		);
		this.deleteButton = (class_4185) this.method_37063(TextButtonBuilder.of(TextUtil.translate(BackupsModule.deleteLabelKey))
			.onPress(button -> {
				BackupList.BackupEntry selected = (BackupList.BackupEntry) this.backupList.method_25334();
				if (selected == null) {
					return;
				}
				this.module.deleteBackup(this.worldName, selected.getBackup());
			})
			.setPosition(this.field_22789 / 2 - 154, this.field_22790 - 28)
			.setSize(150, 20)
			.build()
		);
		class_4185 cancelButton = this.method_37063(TextButtonBuilder.of(class_5244.field_24335.getString())
			.onPress(button -> this.field_22787.method_1507(this.parentScreen))
			.setPosition(this.field_22789 / 2 + 4, this.field_22790 - 28)
			.setSize(150, 20)
			.build()
		);
		// Nothing is selected yet, so restore and delete start disabled.
		this.setButtonsEnabled(false, false);
		this.method_48265(this.searchBox);
		this.restoreButton.field_22763 = false;
		createButton.field_22763 = true;
		this.deleteButton.field_22763 = false;
		cancelButton.field_22763 = true;
	}

	@Override
	public boolean method_25404(class_11908 keyInput) {
		// Keys that the screen and its widgets don't consume go to the search box.
		return super.method_25404(keyInput) ? true : this.searchBox.method_25404(keyInput);
	}

	@Override
	public void method_25419() {
		// Going back leads to the parent screen, the same as the cancel button.
		this.field_22787.method_1507(this.parentScreen);
	}

	public boolean charTyped(char nSoChar, int nModifiers) {
		// Every typed character goes to the search box, whatever has focus.
		return this.searchBox.method_25400(new class_11905(nSoChar, nModifiers));
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// The title is centered at y 8. With field_22789 at 400 and a title 60 wide, x is 200 - 30
		// = 170.
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		this.searchBox.method_25394(graphics, mouseX, mouseY, partialTick);

		RenderState color = TextureFactory.fromColor(0xFFFFFFFF);

		this.drawer.renderText(new Placement(
						ValueKey.DEFAULT_PRIMARY,
						new Matrix4f(RenderMatrices.currentModelMatrix()),
						this.field_22789 / 2 - TextRenderHelper.getTextWidth(this.field_22785.getString()) / 2,
						8.0F,
						FormattedText.plain(this.field_22785.getString()),
						color
				)
		);
	}

	public void setButtonsEnabled(boolean canRestore, boolean canDelete) {
		this.restoreButton.field_22763 = canRestore;
		this.deleteButton.field_22763 = canDelete;
	}

	public void method_25432() {
		// Dropping the listener stops events from refreshing a list that is no longer shown; each
		// row is then closed.
		BackupsModule.changeListener = ev -> {};
		if (this.backupList != null) {
			this.backupList.method_25396().forEach(BackupList.Entry::close);
		}
	}
}
