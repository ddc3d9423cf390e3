/*
 * Client module that owns the user's saved LocationZone waypoints. It loads them through
 * WaypointStorage on start, rewrites the file after each save or removal, and keeps
 * visibleWaypoints as the subset whose matches accepts this module. update2 wires message
 * handlers, key bindings, a selection callback and a join hook; these pass waypointScreen to
 * method_1507 or send lists through waypointRenderer. As a WaypointSource it feeds
 * visibleWaypoints, gated by load state and a toggle key, to the WaypointRenderer it builds
 * together with the server-driven WaypointRegistry.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_642;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ModuleDefinition(type = ModuleType.WAYPOINTS, info = @ModuleMetadata(name = "feather.modulename.waypoints", icon = "https://assets.modcdn.example/game/mods/waypoints.svg", description = "feather.moduledescription.waypoints", keywords = {}))
@Singleton
public class WaypointsModule extends ToggleableModule<WaypointsModule.WaypointsSettings>
        implements WaypointSource {

    // Fields are filled from the ConfigOption keys and defaults. SettingOrder values order the
    // entries, and the NamedEntry fields sit between groups as titles.
    @HudSelection(entry = @HudSelectionEntry(id = "waypoints", name = "Waypoints", icon = "https://assets.modcdn.example/game/hudselection/waypoints.svg", sortIndex = 0))
    public static class WaypointsSettings extends ModuleConfig {

        @SettingOrder(0)
        public NamedEntry keySettingsTitle = new NamedEntry("feather.titles.keysettings");

        @ConfigOption(key = "waypointCreateKey", name = "feather.modules.waypoints.waypointCreateKey", defaultValue = "59", order = @SettingOrder(1))
        public KeyBinding waypointCreateKey;

        @ConfigOption(key = "waypointMenuKey", name = "feather.modules.waypoints.waypointMenuKey", defaultValue = "192", order = @SettingOrder(2))
        public KeyBinding waypointMenuKey;

        @ConfigOption(key = "toggleWaypointsKey", name = "feather.modules.waypoints.toggleWaypointsKey", defaultValue = "0", order = @SettingOrder(3))
        public KeyBinding toggleWaypointsKey;

        @SettingOrder(10)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

        @ConfigOption(key = "showBeam", name = "feather.modules.waypoints.showBeam", defaultValue = "true", order = @SettingOrder(11))
        public boolean showBeam;

        /**
         * Only offered while showBeam is on. The renderer multiplies both the beam width and the
         * ground ring's inner offset by it, within 0.05 to 20.
         */
        @ConfigOption(key = "beamScale", name = "feather.modules.waypoints.beamScale", defaultValue = "1", dependsOn = @Dependency(key = "showBeam"), order = @SettingOrder(12))
        @Range(min = 0.05, max = 20d)
        public double beamScale;

        @ConfigOption(key = "showName", name = "feather.modules.waypoints.showName", defaultValue = "true", order = @SettingOrder(13))
        public boolean showName;

        /**
         * Extra factor applied to the label on top of the distance-based scale the renderer
         * computes.
         */
        @ConfigOption(key = "nameScale", name = "feather.modules.waypoints.nameScale", defaultValue = "1", order = @SettingOrder(14))
        @Range(min = 0.05, max = 20d)
        public double nameScale;

        @ConfigOption(key = "createWaypointOnDeath", name = "feather.modules.waypoints.createWaypointOnDeath", defaultValue = "false", order = @SettingOrder(13))
        public boolean createWaypointOnDeath;

    }

    @NotNull
    private final class_310 minecraft;
    @NotNull
    private final KeyBindingHandler keyBindings;
    @NotNull
    private final ResponseDispatcher eventBus;
    @NotNull
    private final WaypointBroadcaster waypointRenderer;
    @NotNull
    private final WebViewScreen waypointScreen;
    @NotNull
    private final WaypointRegistry waypointRegistry;

    // Insertion-ordered set of every saved zone across all worlds and servers, and the set saveAll
    // writes. It is public and is also returned by getWaypointSet.
    @NotNull
    public final Set<LocationZone> waypoints = new LinkedHashSet<>();
    // Rebuilt in place by updateVisibleWaypoints. getWaypoints hands out this same list, so
    // readers see each rebuild.
    @NotNull
    private final List<LocationZone> visibleWaypoints = new ArrayList<>();

    private final WaypointRenderer renderer;
    private final WaypointStorage storage;
    private final NotificationsHandler notifier;

    // Flipped only by the toggle key. It starts on and is not persisted.
    private boolean enabled = true;

    @Inject
    WaypointsModule(@NotNull class_310 minecraft,
            @NotNull KeyBindingHandler keyBindings,
            @NotNull ResponseDispatcher eventBus,
            @NotNull WaypointBroadcaster waypointRenderer,
            @CoreModule.MiscDirectory Path miscFolder,
                                                   @NotNull WebViewScreen waypointScreen,
            @NotNull WaypointRegistry waypointRegistry,
            final NotificationsHandler notifier,
            final DeferredRenderQueue renderQueue,
            final ShaderLayoutManager shaderLayouts
    ) {
        this.minecraft = minecraft;
        this.keyBindings = keyBindings;
        this.eventBus = eventBus;
        this.waypointRenderer = waypointRenderer;
        this.waypointScreen = waypointScreen;
        this.waypointRegistry = waypointRegistry;
        // The storage path is fixed at construction from the injected misc directory.
        this.storage = new WaypointStorage(miscFolder);
        this.notifier = notifier;
        // The renderer reads from both this module and the registry, so local and server waypoints
        // are drawn along one path.
        this.renderer = new WaypointRenderer(shaderLayouts, renderQueue, this, this.waypointRegistry);
    }

    @Override
    public void setContext(@NotNull WaypointsSettings context) {
        super.setContext(context);
        // Forwarded so the renderer reads the same settings object the module uses.
        this.renderer.setSettings(context);
    }

    @Override
    public void update2() {
        this.eventBus.dispatch(new CreateUpdateWaypointHandler(this));
        this.eventBus.dispatch(new DeleteWaypointHandler(this));

        // Bindings take suppliers that read context on each use, so a key changed in the settings
        // later applies without rebinding.
        this.keyBindings.addBinding(
                () -> this.context.waypointCreateKey,
                () -> {
                    if (!this.isLoaded()) {
                        return;
                    }

                    if (this.minecraft.field_1724 == null) {
                        return; // Ensures a player is in the world
                    }
                    this.minecraft.method_1507(this.waypointScreen);
                    // Differs from the menu key below only in passing true to sendBeacon. Both
                    // send the full waypoints set, not just the visible subset.
                    this.waypointRenderer.sendBeacon(true, this.waypoints);
                }
        );
        this.keyBindings.addBinding(
                () -> this.context.waypointMenuKey,
                () -> {
                    if (!this.isLoaded()) {
                        return;
                    }

                    if (this.minecraft.field_1724 == null) {
                        return;
                    }

                    this.minecraft.method_1507(this.waypointScreen);
                    this.waypointRenderer.sendBeacon(false, this.waypoints);
                }
        );
        this.keyBindings.addBinding(
                () -> this.context.toggleWaypointsKey,
                () -> {
                    if (!this.isLoaded()) {
                        return;
                    }

                    // Unlike the other two keys, this one does not require field_1724. The flag
                    // only gates hasWaypoints, so the stored and visible lists are untouched.
                    this.enabled = !this.enabled;
                    final String translationKey = this.enabled
                            ? "feather.notifications.waypointsOn"
                            : "feather.notifications.waypointsOff";
                    final Toast toast = new Toast("feather.modulename.waypoints", translationKey);
                    this.notifier.enqueue(toast);
                }
        );
        // Reacts only to the waypoints module's slug, then acts like the menu key, but without the
        // field_1724 check.
        StringSelectCallback.selectEvent.subscribe(select -> {
            if (!this.isLoaded() || !select.equals(ModuleType.WAYPOINTS.getSlug())) return;
            this.minecraft.method_1507(this.waypointScreen);
            this.waypointRenderer.sendBeacon(false, this.waypoints);
        });
        // On each join, the visible subset is recomputed for the new world and sent.
        PlayerJoinListener.THIRD_HOOK.subscribe((viaMineAPI, mineAPIType) -> {
            if (!this.isLoaded()) return;
            this.updateVisibleWaypoints();
            this.waypointRenderer.sendWaypointList(this.visibleWaypoints);
        });
    }

    @Override
    public void onStart2() {
        // The future is completed through executeOnMainThread. addAll merges into whatever the set
        // already holds. The visible list is rebuilt and sent only when field_1687 is non-null.
        this.storage.loadWaypoints().thenAccept(waypoints -> {
            this.waypoints.addAll(waypoints);
            if (this.minecraft.field_1687 != null) {
                this.updateVisibleWaypoints();
                this.waypointRenderer.sendWaypointList(this.visibleWaypoints);
            }
        });
    }

    @Override
    public void onStop() {
        // Only memory is cleared and nothing is written here; each earlier change already went
        // through saveAll.
        this.waypoints.clear();
        this.visibleWaypoints.clear();
    }

    // Clears first and then filters, so an empty waypoints set leaves nothing visible.
    public void updateVisibleWaypoints() {
        this.visibleWaypoints.clear();
        for (LocationZone waypointZone : this.waypoints) {
            if (waypointZone.matches(this)) {
                this.visibleWaypoints.add(waypointZone);
            }
        }
    }

    public void saveWaypoint(@NotNull LocationZone waypointZone) {
        // LinkedHashSet.add keeps an existing equal element, so removing first lets the new
        // instance replace it and moves it to the end of the order.
        this.waypoints.remove(waypointZone);
        this.waypoints.add(waypointZone);
        this.updateVisibleWaypoints();

        // Each change writes the whole set. WaypointStorage copies it before writing off-thread.
        this.saveAll();
    }

    public void removeWaypoint(@NotNull LocationZone waypointZone) {
        this.waypoints.remove(waypointZone);
        this.updateVisibleWaypoints();

        this.saveAll();
    }

    private void saveAll() {
        this.storage.saveWaypoints(this.waypoints);
    }

    @Nullable
    public String getCurrentWorldId() {
        // Null while field_1687 is null; otherwise the string form of
        // method_27983().method_29177().
        final class_638 level = this.minecraft.field_1687;
        if (level == null) return null;
        return level.method_27983().method_29177().toString();
    }

    @Nullable
    public String getCurrentServerAddress() {
        // Null when method_1496 is true or method_1558 gives null. Otherwise
        // GameAccess.isOnOnlineServer decides which of the two fields is returned.
        if (this.minecraft.method_1496()) return null;
        final class_642 info = this.minecraft.method_1558();
        if (info == null) return null;
        if (GameAccess.isOnOnlineServer(this.minecraft)) {
            return info.field_3752;
        }
        return info.field_3761;
    }

    @Override
    public boolean hasWaypoints() {
        // All three must hold. The registry's own hasWaypoints is separate and is not gated by
        // this toggle.
        return this.isLoaded() && enabled && !this.visibleWaypoints.isEmpty();
    }

    @Override
    public Collection<? extends WaypointInfo> getWaypoints() {
        return this.visibleWaypoints;
    }

    @NotNull
    public Set<LocationZone> getWaypointSet() {
        return this.waypoints;
    }
}
