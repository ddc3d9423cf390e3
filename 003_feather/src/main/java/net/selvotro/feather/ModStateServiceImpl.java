/*
 * Tracks the set of mods a server has disabled and loads or unloads mods at runtime to follow it.
 * init hooks the module load event so that any type in disabledSet fails to load. It also hooks
 * the leave event to clear the set and reset the miss-penalty bypass. addDisabled, removeDisabled
 * and clearDisabled change the set first and then call disableMods or enableMods. Those two load
 * or unload the matching registry modules, refresh through refreshAll and post a notification
 * listing the translated mod names. enableMods skips anything still in disabledSet, so the set
 * must be updated before it is called.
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

@Singleton
class ModStateServiceImpl implements ModStateService {

    private final @NotNull ModuleRegistry2 modRegistry;
    private final @NotNull ModuleLoader modLoader;
    /**
     * Not final because clearDisabled replaces it with a new set instead of emptying it.
     */
    private @NotNull Set<ModuleType> disabledSet;
    private final @NotNull UiActions uiRefresher;
    private final @NotNull HudController serverSync;
    private final @NotNull NotificationHandler notifier;

    @Inject
    ModStateServiceImpl(@NotNull ModuleRegistry2 modRegistry, @NotNull ModuleLoader modLoader,
                        @NotNull UiActions uiRefresher, @NotNull HudController serverSync,
                        @NotNull NotificationHandler notifier) {
        this.disabledSet = new HashSet<>();
        this.modRegistry = modRegistry;
        this.modLoader = modLoader;
        this.uiRefresher = uiRefresher;
        this.serverSync = serverSync;
        this.notifier = notifier;
    }

    @Override
    public void init() {
        // Returning FAIL vetoes the load, which keeps a disabled type from loading again until it
        // is removed from disabledSet.
        ModuleListener.failableLoadEvent.addListener((ModuleListener.Listener) component -> {
            final ModuleType moduleType = component.createSnapshot();
            return this.disabledSet.contains(moduleType) ? TestResult.FAIL : TestResult.PASS;
        });
        // Leaving a server drops every server-imposed restriction and turns the bypass off.
        PlayerHandlerListener.leaveEvent.addListener((handler, sender) -> {
            this.clearDisabled();
            this.setBypassMissPenalty(false);
        });
    }

    @Override
    public void addDisabled(@NotNull Collection<ModuleType> modules) {
        // Set.add returns false for types already present, so repeated or already disabled types
        // are left out. Only newly added, non-core types go on to be unloaded.
        final List<ModuleType> disabled = modules.stream()
                .filter(type -> !type.isCore())
                .filter(type -> this.disabledSet.add(type))
                .collect(Collectors.toList());
        // When nothing was unloaded, disableMods has not refreshed, so refreshAll runs here
        // instead. Either way there is exactly one refresh after a non-empty change to the set.
        if (!disabled.isEmpty() && !this.disableMods(disabled)) {
            this.refreshAll();
        }
    }

    @Override
    public void removeDisabled(@NotNull Collection<ModuleType> modules) {
        // Set.remove returns true only for types that were in the set, so only those are passed on
        // to be re-enabled.
        final List<ModuleType> enabled = modules.stream()
                .filter(type -> this.disabledSet.remove(type))
                .collect(Collectors.toList());
        if (!enabled.isEmpty() && !this.enableMods(enabled)) {
            this.refreshAll();
        }
    }

    @Override
    public void clearDisabled() {
        if (!this.disabledSet.isEmpty()) {
            // The old set is swapped out before enableMods runs, because enableMods filters out
            // types still in disabledSet and would otherwise enable nothing.
            Set<ModuleType> previous = this.disabledSet;
            this.disabledSet = new HashSet<>();
            if (!this.enableMods(previous)) {
                this.refreshAll();
            }
        }
    }

    @Override
    public boolean enableMods(@NotNull Collection<ModuleType> modules) {
        // A module is loaded only if it is not server-disabled, is found in the registry, is not
        // already loaded and its own config has it enabled. A mod the user had turned off
        // therefore stays off.
        final List<ModBase<?>> found = modules.stream()
                .filter(type -> !this.isDisabled(type))
                .map(this.modRegistry::get)
                .filter(Objects::nonNull)
                .filter(module -> !module.isLoaded())
                .filter(module -> module.getConfig().isEnabled())
                .collect(Collectors.toList());
        if (found.isEmpty()) return false;
        final StringBuilder builder = new StringBuilder();
        // Builds a comma-separated list of translated names with no separator after the last one,
        // e.g. two modules A and B give "A, B".
        for (int i = 0; i < found.size(); i++) {
            final ModBase<?> module = found.get(i);
            this.modLoader.load(module);
            final String translation = TextUtil.translate(module.getFeatherHandler().secondaryType().translationKey());
            builder.append(translation);
            if (i != found.size() - 1) builder.append(", ");
        }
        this.refreshAll();
        // Reached only when at least one module was loaded; returning true tells callers that the
        // refresh has already happened.
        this.sendNotification("feather.titles.enabledMods", "feather.notifications.enabledMods", builder.toString());
        return true;
    }


    @Override
    public boolean disableMods(@NotNull Collection<ModuleType> modules) {
        // Core types are filtered out and disabledSet is not consulted, so this unloads a mod
        // without keeping it out; only addDisabled does that.
        final List<ModBase<?>> found = modules.stream()
                .filter(type -> !type.isCore())
                .map(this.modRegistry::get)
                .filter(Objects::nonNull)
                .filter(ModBase::isLoaded)
                .collect(Collectors.toList());
        if (found.isEmpty()) return false;
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < found.size(); i++) {
            final ModBase<?> module = found.get(i);
            this.modLoader.unload(module);
            final String translation = TextUtil.translate(module.getFeatherHandler().secondaryType().translationKey());
            builder.append(translation);
            if (i != found.size() - 1) builder.append(", ");
        }
        this.refreshAll();
        this.sendNotification("feather.titles.disabledMods", "feather.notifications.serverDisabledMods", builder.toString());
        return true;
    }

    /**
     * The description is the translated key followed by the names in brackets, e.g. "<text>: [A,
     * B]".
     */
    private void sendNotification(String titleKey, String descriptionKey, String enabledMods) {
        final String title = TextUtil.translate(titleKey);
        final String description = TextUtil.translate(descriptionKey) + ": [" + enabledMods + "]";
        final Notification notification = new Notification(title, description).setDuration(6000);
        this.notifier.show(notification);
    }

    private void refreshAll() {
        this.uiRefresher.close();
        this.serverSync.clearAll();
    }

    @Override
    public boolean isDisabled(ModuleType moduleType) {
        return this.disabledSet.contains(moduleType);
    }

    @Override
    public @NotNull Set<ModuleType> getDisabledMods() {
        // Returns the live set, not a copy; a caller holding it keeps the old contents after
        // clearDisabled swaps in a new set.
        return this.disabledSet;
    }

    /**
     * Forwards the flag through a cast of class_310.method_1551() to MissPenaltyBypass.
     */
    @Override
    public void setBypassMissPenalty(boolean b) {
        ((MissPenaltyBypass) class_310.method_1551()).feather$bypassMissPenalty(b);
    }
}
