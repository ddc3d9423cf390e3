/*
 * Turns the available-pack list of the pack selection screen into a folder browser while
 * CompactWidthFeature is loaded. During init a search box is added and a PackListWidget replaces
 * the vanilla list field_25472. After vanilla fills its lists, populate rebuilds that widget on
 * the config manager's executor with a back entry, folder entries and the packs of the current
 * folder. packFolder holds the folder being shown. selectionLists is rebuilt at the end of each
 * populateLists for SelectionListHost callers.
 */
package net.selvotro.feather.mixin.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selvotro.feather.BackEntry;
import net.selvotro.feather.CompactWidthFeature;
import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ElementSupplier;
import net.selvotro.feather.FeatherCore;
import net.selvotro.feather.FolderEntry;
import net.selvotro.feather.OriginFolderAware;
import net.selvotro.feather.PackFolderUtils;
import net.selvotro.feather.PackListWidget;
import net.selvotro.feather.PackSource;
import net.selvotro.feather.SelectionEntry;
import net.selvotro.feather.SelectionListHost;
import net.selvotro.feather.TextUtil2;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_521;
import net.minecraft.class_5369;
import net.minecraft.class_5375;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_5375.class)
public abstract class PackSelectionScreenMixin extends class_437 implements SelectionListHost {
    @Shadow
    private class_4185 field_25475;

    /**
     * Created in addSearchBox, so it stays null when the feature was not loaded at init; populate
     * dereferences it and must not run before then.
     */
    @Unique
    private PackListWidget packList;

    @Shadow
    @Final
    private class_5369 field_25468;

    @Unique
    private static final ElementSupplier<CompactWidthFeature> packOptions = ElementRegistry.lazyOf(CompactWidthFeature.class);

    /**
     * Null until the first populate; onPopulateListsAfterUpdate treats null like the root folder.
     */
    @Unique
    private Path packFolder;

    /**
     * Passed as the previous-box argument when a new box is built, so a re-init hands the old box
     * to the constructor.
     */
    @Unique
    private class_342 feather$searchBox;

    @Shadow
    private class_521 field_25472;

    @Shadow
    private class_521 field_25473;

    @Unique
    private final List<SelectionEntry> selectionLists = new ArrayList<>();

    @Shadow
    protected abstract void method_25426();

    protected PackSelectionScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "init", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/packs/PackSelectionScreen;reload()V"))
    private void addSearchBox(CallbackInfo ci) {
        CompactWidthFeature config = packOptions.get();
        if (config == null || !config.isLoaded()) {
            return;
        }

        // Moves field_25475 right by its width minus 3 and then sets its width to 55. For example,
        // x 100 and width 150 give x 247.
        int pos1 = field_25475.method_46426() + field_25475.method_25368() - 3;
        field_25475.method_46421(pos1);
        field_25475.method_25358(55);
        // Placed at x = width/2 - 203, 48 above the bottom, 198 by 20; a 480-wide screen puts it
        // at x 37.
        feather$searchBox = new class_342(this.field_22793, this.field_22789 / 2 - 4 - 199, this.field_22790 - 48, 198, 20, feather$searchBox, TextUtil2.literalText("Search packs"));
        // packList is read when the responder fires, not when it is registered, so it refers to
        // the widget created below. Each text change calls method_1887 with an empty string and
        // asks the list to refilter.
        feather$searchBox.method_1863((string) -> {
            feather$searchBox.method_1887("");
            packList.onSearchChanged();
        });
        // listWidth only positions the list: 210 on screens at least 450 wide, otherwise 200,
        // while the widget itself is always 200 wide. For example, width 480 gives x 240 - 4 - 210
        // = 26.
        int listWidth = this.field_22789 >= 450 ? 210 : 200;
        // field_25472 is passed to method_37066 and the new packList to method_37063, swapping the
        // replacement in where the vanilla list was.
        method_37066(field_25472);
        packList = new PackListWidget(this.field_22787, this, 200, this.field_22790 - 66, () -> null, TextUtil2.translatable("pack.available.title"));
        packList.method_46421(this.field_22789 / 2 - 4 - listWidth);
        method_37063(packList);
    }

    @Override
    public List<SelectionEntry> feather$getSelectionLists() {
        return this.selectionLists;
    }

    @Redirect(
            method = "init",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/Button$Builder;build()Lnet/minecraft/client/gui/components/Button;",
                    ordinal = 0
            )
    )
    private class_4185 adjustBuiltButton(class_4185.class_7840 builtInstance) {
        // Redirects the first Button.Builder build in init. The button is always built, and only
        // when the feature is loaded is it shifted 157 right and set to 145 wide.
        final class_4185 button = builtInstance.method_46431();
        CompactWidthFeature config = packOptions.get();

        if (config == null || !config.isLoaded()) {
            return button;
        }

        button.method_46421(button.method_46426() + 155 + 2);
        button.method_25358(145);

        return button;
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void onTickCheck(CallbackInfo ci) {
        CompactWidthFeature config = packOptions.get();
        if (config == null || !config.isLoaded()) {
            return;
        }
    }

    @Inject(method = "populateLists", at = @At(value = "INVOKE", shift = At.Shift.AFTER, target = "Lnet/minecraft/client/gui/screens/packs/TransferableSelectionList;updateList(Ljava/util/stream/Stream;Lnet/minecraft/client/gui/screens/packs/PackSelectionModel$EntryBase;)V", ordinal = 1))
    private void onPopulateListsAfterUpdate(CallbackInfo ci) {
        CompactWidthFeature config = packOptions.get();
        if (config == null || !config.isLoaded()) {
            return;
        }

        // Runs after the second updateList call in populateLists, and the rebuild is queued on the
        // config manager's executor rather than run inline.
        FeatherCore.getConfigManager().execute(() -> {
            // A null or root folder reloads from the client's method_1479 path with isRoot true.
            // Otherwise the current folder is shown again, so a refresh keeps the view inside that
            // folder.
            if (this.packFolder == null || PackFolderUtils.isRootFolder(packFolder)) {
                populate(class_310.method_1551().method_1479(), true);
            } else {
                populate(packFolder, false);
            }
        });
    }

    /**
     * Rebuilt on every populateLists, so the order is always packList (when it exists) then
     * field_25473, each parented to this screen.
     */
    @Inject(method = "populateLists", at = @At(value = "TAIL"))
    public void onPopulateListsTail(CallbackInfo ci) {
        selectionLists.clear();
        if (packList != null) {
            selectionLists.add((SelectionEntry) packList);
        }
        selectionLists.add((SelectionEntry) field_25473);
        for (SelectionEntry l : selectionLists) {
            l.feather$setParent(this);
        }
    }

    @Unique
    private void addPackEntries(PackListWidget packList, Stream<class_5369.class_5371> entries) {
        entries.forEach(entry -> {
            // Each pack becomes a vanilla entry bound to field_25473 but is added to packList. It
            // is tagged with the current packFolder through OriginFolderAware.
            class_521.class_4271 packEntry = field_25473.new class_4271(field_22787, this.field_25473, entry);
            ((OriginFolderAware) packEntry).setOriginFolder(packFolder);
            packList.method_25321(packEntry);
        });
    }

    @Override
    public void populate(final Path packFolder, boolean isRoot) {
        // Set first because the back entry, the folder entries and addPackEntries all read this
        // field.
        this.packFolder = packFolder;

        packList.method_25339();

        // Collected into a list once because it is filtered several times below, and a stream can
        // be consumed only once.
        List<class_5369.class_5371> availablePacks = field_25468.method_29639().toList();

        // Outside the root, a back entry comes first. It points at the parent and carries the
        // parent's subfolder and pack counts; a parent with 2 subfolders and 5 packs gives counts
        // 2 and 5.
        if (!PackFolderUtils.isRootFolder(this.packFolder)) {
            forEachSubfolder(this.packFolder.getParent(), childFolders -> {
                packList.method_25321(new BackEntry(packList, this, this.packFolder.getParent(), (int) childFolders.count(), (int) filterEntriesByFolder(availablePacks, this.packFolder.getParent()).count()));
            });
        }

        // Each direct subfolder becomes a FolderEntry holding its own subfolder count and the
        // packs whose source folder equals it. Folder entries are added before the pack entries
        // below.
        forEachSubfolder(this.packFolder, (childrenFolders) -> {
            childrenFolders.forEach(folder -> forEachSubfolder(folder, (grandchildrenFolders) -> {
                List<class_5369.class_5371> childrenPacks = filterEntriesByFolder(availablePacks, folder).collect(Collectors.toList());
                packList.method_25321(new FolderEntry(packList, this, folder, (int) grandchildrenFolders.count(), childrenPacks));
            }));
        });

        // Only packs of this exact folder are listed, not those of deeper folders. At the root,
        // the packs listed are those with no source folder.
        addPackEntries(packList, filterEntriesByFolder(availablePacks, this.packFolder));

        packList.onPopulated();
    }

    @Unique
    private void forEachSubfolder(Path directory, Consumer<Stream<Path>> consumer) {
        // Depth 1 lists direct children only. The start directory is excluded, and so is any
        // folder holding pack.mcmeta, since that folder is a pack rather than a grouping folder.
        try (Stream<Path> files = Files.find(directory, 1, (path, attrs) -> path != directory && attrs.isDirectory() && !Files.exists(path.resolve("pack.mcmeta")))) {
            // An IOException leaves the consumer uncalled, so that folder adds no entries;
            // try-with-resources closes the directory stream.
            consumer.accept(files);
        } catch (IOException ignored) {
        }
    }

    @Unique
    private Stream<class_5369.class_5371> filterEntriesByFolder(List<class_5369.class_5371> entries, Path folder) {
        // At the root, entries with no source folder match. Elsewhere the source folder must equal
        // folder exactly, so packs in nested folders are excluded.
        return (!PackFolderUtils.isRootFolder(folder)) ? entries.stream()
                .filter(entry -> {
                    PackSource entrySource = (PackSource) entry;
                    return entrySource.getSourceFolder() != null && folder.equals(entrySource.getSourceFolder().toPath());
                })
                : entries.stream()
                .filter(entry -> ((PackSource) entry).getSourceFolder() == null);
    }

}
