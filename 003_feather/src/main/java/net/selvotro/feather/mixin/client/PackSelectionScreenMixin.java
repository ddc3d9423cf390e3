/*
 * Adds a folder-aware pack browser to class_5375 when the pack organizer module is enabled. During
 * init it shifts the stock buttons, builds a search box and swaps the field_25472 list for a
 * PackListWidget. After populateLists fills the stock lists, populate rebuilds that widget for the
 * current folder with a back entry, one entry per subfolder and the packs sourced there.
 * packDirectory and packList are the state these steps share, and selectionLists is rebuilt to
 * match the lists on screen.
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
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.WishMod;
import net.selvotro.feather.OriginFolderAware;
import net.selvotro.feather.PackFolderScanner;
import net.selvotro.feather.PackListContainer;
import net.selvotro.feather.PackListWidget;
import net.selvotro.feather.PackOrganizerModule;
import net.selvotro.feather.PackSourceProvider;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ResourcePackEntry;
import net.selvotro.feather.SelectionListEntry;
import net.selvotro.feather.TextUtil;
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

@Mixin(value={class_5375.class})
public abstract class PackSelectionScreenMixin extends class_437 implements PackListContainer {

    @Unique private static final ValueHolder<PackOrganizerModule> packOrganizer = ModuleRegistry2.lazy(PackOrganizerModule.class);

    @Shadow
    @Final
    private class_5369 field_25468;

    @Shadow
    private class_4185 field_25475;

    @Unique
    private PackListWidget packList;

    // Folder the widget currently shows; it stays null until the first populate, and
    // populateSearchResults then falls back to the root pack folder.
    @Unique
    private Path packDirectory;

    @Unique
    private class_342 feather$searchBox;

    @Shadow
    private class_521 field_25473;

    @Shadow
    private class_521 field_25472;

    @Unique
    private final List<SelectionListEntry> selectionLists = new ArrayList<>();

    protected PackSelectionScreenMixin(class_2561 component) {
        super(component);
    }

    @Shadow
    protected abstract void method_25426();

    // Runs inside init just before its call to reload, so the search box and packList are in place
    // before that call.
    @Inject(method={"init"}, at={@At(value="INVOKE", target="Lnet/minecraft/client/gui/screens/packs/PackSelectionScreen;reload()V")})
    private void addSearchBox(CallbackInfo info) {
        PackOrganizerModule organizer = packOrganizer.getValue();
        if (organizer != null && organizer.isEnabled3()) {
            // Moves the button right by its own width minus 3 and narrows it to 55: a button at x
            // 100 with width 150 ends at x 247 with width 55.
            this.field_25475.method_46421(this.field_25475.method_46426() + this.field_25475.method_25368() - 3);
            this.field_25475.method_25358(55);
            this.feather$searchBox = new class_342(this.field_22793, this.field_22789 / 2 - 4 - 199, this.field_22790 - 48, 198, 20, this.feather$searchBox, TextUtil.literal("Search packs"));
            this.feather$searchBox.method_1863(s -> {
                this.feather$searchBox.method_1887("");
                this.packList.filterEntries();
            });
            // The left edge is the centre minus 4 minus this width: at screen width 480 the widget
            // starts at 240 - 4 - 210 = 26. The widget itself is still built 200 wide.
            int width = this.field_22789 >= 450 ? 210 : 200;
            this.method_37066(this.field_25472);
            this.packList = new PackListWidget(this.field_22787, this, 200, this.field_22790 - 66, () -> null, TextUtil.translatable("pack.available.title"));
            this.packList.method_46421(this.field_22789 / 2 - 4 - width);
            this.method_37063(this.packList);
            return;
        }
    }

    @Override
    public List<SelectionListEntry> feather$getSelectionLists() {
        return this.selectionLists;
    }

    // Only the first Button.Builder build in init is redirected. With the module enabled, the
    // built button moves 157 pixels right and becomes 145 wide; otherwise it is returned
    // untouched.
    @Redirect(method={"init"}, at=@At(value="INVOKE", target="Lnet/minecraft/client/gui/components/Button$Builder;build()Lnet/minecraft/client/gui/components/Button;", ordinal=0))
    private class_4185 adjustBuilderButton(class_4185.class_7840 builder) {
        class_4185 b = builder.method_46431();
        PackOrganizerModule organizer = packOrganizer.getValue();
        if (organizer != null && organizer.isEnabled3()) {
            b.method_46421(b.method_46426() + 155 + 2);
            b.method_25358(145);
            return b;
        }
        return b;
    }

    @Inject(method={"tick"}, at={@At(value="TAIL")})
    private void onTick(CallbackInfo info) {
        PackOrganizerModule organizer = packOrganizer.getValue();
        if (organizer != null && organizer.isEnabled3()) {
            return;
        }
    }

    @Inject(method={"populateLists"}, at={@At(value="INVOKE", target="Lnet/minecraft/client/gui/screens/packs/TransferableSelectionList;updateList(Ljava/util/stream/Stream;Lnet/minecraft/client/gui/screens/packs/PackSelectionModel$EntryBase;)V", shift=At.Shift.AFTER, ordinal=1)})
    private void populateSearchResults(CallbackInfo info) {
        PackOrganizerModule organizer = packOrganizer.getValue();
        if (organizer != null && organizer.isEnabled3()) {
            WishMod.getScheduler().execute(() -> {
                // A current folder that is not the resource pack root is reopened as-is. Otherwise
                // the view resets to the folder from method_1479 with showRoot set.
                if (this.packDirectory != null && !PackFolderScanner.isResourcePackFolder(this.packDirectory)) {
                    this.populate(this.packDirectory, false);
                } else {
                    this.populate(class_310.method_1551().method_1479(), true);
                }
            });
            return;
        }
    }

    @Inject(method={"populateLists"}, at={@At(value="TAIL")})
    public void refreshSelectionLists(CallbackInfo info) {
        this.selectionLists.clear();
        // packList is null while the module is off, so only field_25473 is registered then. Each
        // cast needs the runtime object to implement SelectionListEntry, or it throws
        // ClassCastException.
        if (this.packList != null) {
            this.selectionLists.add((SelectionListEntry) this.packList);
        }
        this.selectionLists.add((SelectionListEntry) this.field_25473);
        for (SelectionListEntry list : this.selectionLists) {
            list.feather$setParent(this);
        }
    }

    @Unique
    private void addPackEntries(PackListWidget list, Stream<class_5369.class_5371> stream) {
        stream.forEach(entry -> {
            // Each entry is built as an inner class_4271 of field_25473 and tagged with the
            // current packDirectory, yet it is added to the list passed in.
            class_521.class_4271 packEntry = this.field_25473.new class_4271(this.field_22787, this.field_25473, entry);
            ((OriginFolderAware) packEntry).setOriginFolder(this.packDirectory);
            list.method_25321(packEntry);
        });
    }

    @Override
    public void populate(Path file, boolean showRoot) {
        this.packDirectory = file;
        this.packList.method_25339();
        // The available packs are copied into a list once, so each folder filter can open a fresh
        // stream; a single stream could be consumed only once.
        List<class_5369.class_5371> entries = this.field_25468.method_29639().toList();
        if (!PackFolderScanner.isResourcePackFolder(this.packDirectory)) {
            Path parentFolder = this.packDirectory.getParent();
            // Outside the root, a back entry comes first, carrying the parent folder, its
            // subfolder count and the number of packs sourced from it.
            this.findPackFolders(parentFolder, paths -> this.packList.method_25321(new BackEntry(this.packList, this, parentFolder, (int)paths.count(), (int)this.filterEntriesByFolder(entries, parentFolder).count())));
        }
        // For every subfolder of the current folder, its own subfolders are listed just to count
        // them. A ResourcePackEntry then gets that count plus the packs sourced from the
        // subfolder.
        this.findPackFolders(this.packDirectory, paths -> paths.forEach(path -> this.findPackFolders(path, paths1 -> this.packList.method_25321(new ResourcePackEntry(this.packList, this, path, (int)paths1.count(), this.filterEntriesByFolder(entries, path).collect(Collectors.toList()))))));
        this.addPackEntries(this.packList, this.filterEntriesByFolder(entries, this.packDirectory));
        this.packList.refreshEntries();
    }

    @Unique
    private void findPackFolders(Path directory, Consumer<Stream<Path>> consumer) {
        // Lists direct children only, skipping the folder itself and any directory holding a
        // pack.mcmeta, so folder packs are not shown as folders. The stream closes when the
        // consumer returns, and on IOException the consumer is never called.
        try (Stream<Path> children = Files.find(directory, 1, (p, a) -> p != directory && a.isDirectory() && !Files.exists(p.resolve("pack.mcmeta")));){
            consumer.accept(children);
        } catch (IOException e) {
            // folders that cannot be listed are skipped
        }
    }

    @Unique
    private Stream<class_5369.class_5371> filterEntriesByFolder(List<class_5369.class_5371> availablePacks, Path folder) {
        // The root matches packs with no source folder. Any other folder matches packs whose
        // source folder, as a Path, equals it; Path.equals compares paths as written, without
        // resolving them.
        if (PackFolderScanner.isResourcePackFolder(folder)) {
            return availablePacks.stream().filter(entry -> ((PackSourceProvider)entry).getSourceFolder() == null);
        }
        return availablePacks.stream().filter(entry -> {
            PackSourceProvider provider = (PackSourceProvider)entry;
            return provider.getSourceFolder() != null && folder.equals(provider.getSourceFolder().toPath());
        });
    }
}
