/*
 * Keeps a set of disabled module types and loads or unloads the matching modules through the
 * module loader. Disabling adds non-core types to the set and unloads them, enabling removes types
 * from the set and loads them, and reloading empties the set and loads all it held. Every batch
 * that loads or unloads something resyncs profiles, disposes the overlay and queues a toast
 * listing the translated module names. Only after register() has run does the set veto module
 * loading, and only then does a player join trigger a reload.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * One shared instance, so every injection point sees the same disabled set.
 */
@Singleton
class ModManagerImpl implements ModManager {

    /**
     * Resolves a ModuleType to its ToggleableModule; a null result counts as an unknown module and
     * is skipped.
     */
    @NotNull
    private final ElementRegistry modResolver;
    @NotNull
    private final ModuleLoader modLoader;
    @NotNull
    private Set<ModuleType> disabledMods = new HashSet<>();
    @NotNull
    private final ModSyncTasks configHandler;
    @NotNull
    private final Overlay refresher;
    /**
     * Shows the mod load/unload notifications.
     */
    @NotNull
    private final NotificationsHandler toaster;

    /**
     * All five collaborators come from the injector and none is null-checked here.
     */
    @Inject
    ModManagerImpl(@NotNull ElementRegistry modResolver, @NotNull ModuleLoader modLoader,
            @NotNull ModSyncTasks configHandler, @NotNull Overlay refresher,
            @NotNull NotificationsHandler toaster) {
        this.modResolver = modResolver;
        this.modLoader = modLoader;
        this.configHandler = configHandler;
        this.refresher = refresher;
        this.toaster = toaster;
    }

    @Override
    public void register() {
        // The field is read at each check rather than captured, so the veto follows the set even
        // after reloadMods replaces it.
        ModuleLoadEvents.shouldLoad.addListener(module -> this.disabledMods
                .contains(module.getRegistry())
                        ? Verdict.FAIL
                        : Verdict.PASS);
        // Each time this hook fires, every disabled mod is reloaded first, then the bypass is
        // turned off.
        PlayerJoinListener.SECOND_HOOK.addListener((__, ___) -> {
            this.reloadMods();

            this.setBypassMissPenalty(false);
        });
    }

    @Override
    public void disableMods(@NotNull Collection<ModuleType> modules) {
        // Keep only non-core mods that were newly added to the disabled set, to avoid
        // unnecessary reloading
        final List<ModuleType> shouldRemove = modules.stream()
                .filter(module -> !module.isCore())
                .filter(module -> this.disabledMods.add(module))
                .collect(Collectors.toList());

        // add() runs as a filter side effect during collect, so the set is updated before
        // unloadMods and an already disabled type drops out; disabling {A, B} with A already
        // disabled unloads only B.
        if (shouldRemove.isEmpty() || this.unloadMods(shouldRemove)) {
            // Refresh mods if unloadMods returned false, as it doesn't refresh.
            return;
        }
        this.refreshState();
    }

    @Override
    public void enableMods(@NotNull Collection<ModuleType> modules) {
        // Filter out mods that were successfully removed, to avoid unnecessary reloading
        final List<ModuleType> shouldEnable = modules.stream()
                .filter(module -> this.disabledMods.remove(module))
                .collect(Collectors.toList());
        // Types that were not in the set drop out in the filter above.
        if (shouldEnable.isEmpty()) {
            return; // Skip if previously disabled mods are empty
        }
        // Removal must come before this call because loadMods skips any type still in the disabled
        // set.
        if (this.loadMods(shouldEnable)) {
            // Otherwise refresh mods if loadMods returned false, as it doesn't refresh.
            return;
        }

        this.refreshState();
    }

    @Override
    public void reloadMods() {
        // Load all currently disabled mods again.
        if (this.disabledMods.isEmpty()) {
            return;
        }
        // The old set object goes to loadMods and the field gets an empty one first; otherwise
        // isDisabled would filter out every type.
        final Set<ModuleType> shouldEnable = this.disabledMods;
        // Recreate disabled set
        this.disabledMods = new HashSet<>();
        if (this.loadMods(shouldEnable)) {
            // Refresh mods if loadMods returned false, as it doesn't refresh.
            return;
        }
        this.refreshState();
    }

    @Override
    public boolean loadMods(@NotNull Collection<ModuleType> modules) {
        final List<ToggleableModule> toLoad = modules.stream()
                // ignore disabled modules
                .filter(type -> !this.isDisabled(type))
                .map(this.modResolver::getByKey)
                // skip unknown modules
                .filter(Objects::nonNull)
                // do not load already loaded modules
                .filter(module -> !module.isLoaded())
                // do not load disabled modules
                .filter(module -> module.getContext().isEnabled())
                .collect(Collectors.toList());

        // Returns false with no refresh or toast; callers that changed the set refresh on their
        // own in that case.
        if (toLoad.isEmpty()) {
            return false;
        }

        final StringBuilder modNames = new StringBuilder();
        // Do the load
        for (int i = 0; i < toLoad.size(); i++) {
            final ToggleableModule module = toLoad.get(i);
            this.modLoader.load(module);
            modNames.append(TextUtil2.translate(module.getHost().getInfo().getNameKey()));
            // A separator follows every name but the last: modules A, B, C give "A, B, C".
            if (i != toLoad.size() - 1)
                modNames.append(", ");
        }

        // One refresh for the whole batch, not one per module.
        this.refreshState();

        this.notifyMods("feather.titles.enabledMods", "feather.notifications.enabledMods",
                modNames.toString());
        return true;
    }

    @Override
    public boolean unloadMods(@NotNull Collection<ModuleType> modules) {
        // Unlike loadMods, this ignores the disabled set; only the core flag, resolver and loaded
        // state filter.
        final List<ToggleableModule> toUnload = modules.stream()
                // only use non-core modules
                .filter(e -> !e.isCore())
                .map(this.modResolver::getByKey)
                // skip unknown modules
                .filter(Objects::nonNull)
                // do not unload already unloaded modules
                .filter(ToggleableModule::isLoaded)
                .collect(Collectors.toList());
        if (toUnload.isEmpty()) {
            return false;
        }

        final StringBuilder modNames = new StringBuilder();
        for (int i = 0; i < toUnload.size(); i++) {
            final ToggleableModule module = toUnload.get(i);
            this.modLoader.unload(module);
            modNames.append(TextUtil2.translate(module.getHost().getInfo().getNameKey()));
            if (i != toUnload.size() - 1)
                modNames.append(", ");
        }

        this.refreshState();

        this.notifyMods("feather.titles.disabledMods",
                "feather.notifications.serverDisabledMods", modNames.toString());
        return true;
    }

    private void notifyMods(String titleKey, String blocksKey, String modNames) {
        // With a title key, a body key translating to X and names "A, B", the body reads "X: [A,
        // B]"; the duration is always 6000.
        final Toast toast =
                new Toast(TextUtil2.translate(titleKey),
                        TextUtil2.translate(blocksKey) + ": [" + modNames + "]")
                                .setDisplayDuration(6000L);
        this.toaster.enqueue(toast);
    }

    private void refreshState() {
        // Shared by both batch paths and called directly when the set changed but nothing was
        // loaded or unloaded.
        this.configHandler.syncProfiles();
        this.refresher.dispose();
    }

    @Override
    public boolean isDisabled(ModuleType module) {
        return this.disabledMods.contains(module);
    }

    @Override
    @NotNull
    public Set<ModuleType> getDisabledMods() {
        return this.disabledMods;
    }

    /**
     * A ClassCastException results if the object from class_310.method_1551() does not implement
     * BypassableMissPenalty.
     */
    @Override
    public void setBypassMissPenalty(boolean bypass) {
        ((BypassableMissPenalty) class_310.method_1551())
                .feather$bypassMissPenalty(bypass);
    }
}
