/*
 * Owns the player's saved waypoints and wires them into the client. initialize registers the
 * create and delete message handlers, three keybinds, a menu-button hook and a ready-event hook.
 * The full set in waypoints is filled from WaypointStorage by loadWaypoints and written back after
 * each saveWaypoint or deleteWaypoint. visibleWaypoints holds the subset passing
 * SavedWaypoint.matches(this), rebuilt by refreshVisibleWaypoints. The module is one of the two
 * WaypointViewSource instances handed to its WaypointRenderer, with WaypointCache as the other,
 * and setConfig forwards settings to that renderer.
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

@ThemeBinding(
    primaryType = ModuleType.WAYPOINTS,
    secondaryType = @ModuleInfo2(
        translationKey = "feather.modulename.waypoints",
        iconUrl = "https://assets.modcdn.example/game/mods/waypoints.svg",
        description = "feather.moduledescription.waypoints",
        keywords = {}
    )
)
@Singleton
public class WaypointModule extends ModBase<WaypointModule.Settings> implements WaypointViewSource {
    @NotNull
    private final class_310 client;

    @NotNull
    private final KeybindHandler keyBindings;

    @NotNull
    private final ComponentRegistry messageRouter;

    @NotNull
    private final MarkerService waypointHud;

    @NotNull
    private final BrowserScreen menuScreen;

    @NotNull
    private final WaypointCache waypointCache;

    // Insertion order is kept, and it is both the order written to disk and the order
    // refreshVisibleWaypoints preserves in the visible list.
    @NotNull
    public final Set<SavedWaypoint> waypoints = new LinkedHashSet<>();

    // Returned live by getVisibleWaypoints, so it has to be rebuilt after any change to waypoints
    // for the renderer to see it.
    @NotNull
    private final List<SavedWaypoint> visibleWaypoints = new ArrayList<>();

    private final WaypointRenderer renderer;
    private final WaypointStorage storage;
    private final NotificationHandler notifications;
    // Flipped by the toggle keybind and checked in hasVisibleWaypoints, so it hides rendering
    // without touching the stored waypoints.
    private boolean enabled = true;

    @Inject
    WaypointModule(
        @NotNull class_310 client,
        @NotNull KeybindHandler keyBindings,
        @NotNull ComponentRegistry messageRouter,
        @NotNull MarkerService waypointHud,
        @FeatherPathModule.MiscDir Path miscPath,
        @NotNull BrowserScreen menuScreen,
        @NotNull WaypointCache waypointCache,
        NotificationHandler notifications,

        BufferBatcher renderQueue,
        HudLayerRenderer renderPipeline,
        LayoutManager renderer
    ) {
        this.client = client;
        this.keyBindings = keyBindings;
        this.messageRouter = messageRouter;
        this.waypointHud = waypointHud;
        this.menuScreen = menuScreen;
        this.waypointCache = waypointCache;
        this.storage = new WaypointStorage(miscPath);
        this.notifications = notifications;
        // The renderer draws from both this module and the cache, so saved waypoints and
        // server-sent WaypointData entries share one render pass.
        this.renderer = new WaypointRenderer(
            renderer,
            renderQueue,
            renderPipeline,
            this,
            this.waypointCache
        );
    }

    @Override
    public void setConfig(@NotNull Settings settings) {
        super.setConfig(settings);
        // WaypointRenderer reads showBeam, beamScale, showName and nameScale while drawing, so
        // settings must reach it before the first frame with visible waypoints.
        this.renderer.setSettings(settings);
    }

    @Override
    public void initialize() {
        this.messageRouter.registerComponent(new CreateWaypointHandler(this));
        this.messageRouter.registerComponent(new DeleteWaypointHandler(this));

        // Both menu keybinds open the same screen and publish all saved waypoints. They differ
        // only in the flag passed to publishMarkers: true here, false for the menu key.
        this.keyBindings.addKeybind(() -> config.createWaypointKey, () -> {
            if (!this.isActive()) {
                return;
            }

            if (this.client.field_1724 == null) {
                return;
            }

            this.client.method_1507(this.menuScreen);
            this.waypointHud.publishMarkers(true, this.waypoints);
        });

        this.keyBindings.addKeybind(() -> config.waypointMenuKey, () -> {
            if (!this.isActive()) {
                return;
            }

            if (this.client.field_1724 == null) {
                return;
            }

            this.client.method_1507(this.menuScreen);
            this.waypointHud.publishMarkers(false, this.waypoints);
        });

        this.keyBindings.addKeybind(() -> config.toggleWaypointsKey, () -> {
            if (!this.isActive()) {
                return;
            }

            // The toggle flips only the render flag and shows a localized on or off notification.
            // Unlike the other keybinds, it does not require field_1724.
            this.enabled = !this.enabled;

            String text = this.enabled ? "feather.notifications.waypointsOn" : "feather.notifications.waypointsOff";
            Notification notification = new Notification("feather.modulename.waypoints", text);
            this.notifications.show(notification);
        });

        ButtonEvents.SELECT.register(id -> {
            if (!this.isActive()) {
                return;
            }

            if (id.equals(ModuleType.WAYPOINTS.getSlug())) {
                this.client.method_1507(this.menuScreen);
                this.waypointHud.publishMarkers(false, this.waypoints);
            }
        });

        PlayerHandlerListener.readyEvent.register((handler, player) -> {
            if (!this.isActive()) {
                return;
            }

            // The visible list is rebuilt first so clearMarkers receives the freshly filtered
            // list.
            this.refreshVisibleWaypoints();
            this.waypointHud.clearMarkers(this.visibleWaypoints);
        });
    }

    @Override
    public void loadWaypoints() {
        // storage.load completes its future on the main thread, so the set and visible list are
        // mutated there. Loaded entries are merged into whatever the set already holds rather than
        // replacing it.
        this.storage.load().thenAccept(waypoints -> {
            this.waypoints.addAll(waypoints);
            // The rebuild is done only when field_1687 is non-null, the same value
            // getCurrentWorldId reads.
            if (this.client.field_1687 != null) {
                this.refreshVisibleWaypoints();
                this.waypointHud.clearMarkers(this.visibleWaypoints);
            }
        });
    }

    /** Removes all saved waypoints. */
    @Override
    public void clearWaypoints() {
        // Only memory is emptied; the file keeps its last written contents until the next persist
        // call.
        this.waypoints.clear();
        this.visibleWaypoints.clear();
    }

    public void refreshVisibleWaypoints() {
        this.visibleWaypoints.clear();
        for(SavedWaypoint waypoint : this.waypoints) {
            if(waypoint.matches(this)) {
                this.visibleWaypoints.add(waypoint);
            }
        }
    }

    // Removing first matters because adding to a LinkedHashSet leaves an existing equal element in
    // place. Remove then add stores the given object and moves it to the end of the iteration
    // order.
    public void saveWaypoint(@NotNull SavedWaypoint waypoint) {
        this.waypoints.remove(waypoint);
        this.waypoints.add(waypoint);
        this.refreshVisibleWaypoints();
        this.persist();
    }

    public void deleteWaypoint(@NotNull SavedWaypoint waypoint) {
        this.waypoints.remove(waypoint);
        this.refreshVisibleWaypoints();
        this.persist();
    }

    // storage.save copies the set and writes it asynchronously, so later edits here do not change
    // the write in progress.
    private void persist() {
        this.storage.save(this.waypoints);
    }

    @Nullable
    public String getCurrentWorldId() {
        class_638 world = this.client.field_1687;
        if(world == null) {
            return null;
        }
        return world.method_27983().method_29177().toString();
    }

    @Nullable
    public String getServerIp() {
        // Returns null when method_1496 is true or there is no current server entry. Otherwise
        // GameAccessUtil.prefersHostName chooses between the entry's field_3752 and field_3761,
        // and the result is stamped into created and updated waypoints.
        if(this.client.method_1496()) {
            return null;
        } else {
            class_642 server = this.client.method_1558();
            if(server == null) {
                return null;
            } else {
                if(GameAccessUtil.prefersHostName(this.client)) {
                    return server.field_3752;
                } else {
                    return server.field_3761;
                }
            }
        }
    }

    @Override
    public boolean hasVisibleWaypoints() {
        // All three conditions must hold: the module is active, the render toggle is on, and at
        // least one waypoint passes matches.
        return this.isActive() && this.enabled && !this.visibleWaypoints.isEmpty();
    }

    @Override
    public Collection<? extends WaypointView> getVisibleWaypoints() {
        // The live list is returned rather than a copy; WaypointRenderer copies entries into its
        // own list before sorting.
        return this.visibleWaypoints;
    }

    @NotNull
    public Set<SavedWaypoint> getWaypoints() {
        return this.waypoints;
    }

    @SettingsDisplay(display = @DisplayInfo(
        id = "waypoints",
        name = "Waypoints",
        iconUrl = "https://assets.modcdn.example/game/hudselection/waypoints.svg",
        order = 0
    ))
    public static class Settings extends ModuleConfig {
        /**
         * Fields carrying Order or SettingInfo form the settings entries, and the Range
         * annotations bound both scale values to 0.05 through 20.
         */
        @Order(0)
        public ModInfo keySettingsTitle = new ModInfo("feather.titles.keysettings");

        @SettingInfo(key = "waypointCreateKey", translationKey = "feather.modules.waypoints.waypointCreateKey", defaultValue = "59", order = @Order(1))
        public KeyCombination createWaypointKey;

        @SettingInfo(key = "waypointMenuKey", translationKey = "feather.modules.waypoints.waypointMenuKey", defaultValue = "192", order = @Order(2))
        public KeyCombination waypointMenuKey;

        @SettingInfo(key = "toggleWaypointsKey", translationKey = "feather.modules.waypoints.toggleWaypointsKey", defaultValue = "0", order = @Order(3))
        public KeyCombination toggleWaypointsKey;

        @Order(10)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @SettingInfo(key = "showBeam", translationKey = "feather.modules.waypoints.showBeam", defaultValue = "true", order = @Order(11))
        public boolean showBeam;

        /**
         * Depends on showBeam. It sets the beam base radius as 0.5 × beamScale and the ring width
         * as 0.07 × beamScale in WaypointRenderer.
         */
        @SettingInfo(key = "beamScale", translationKey = "feather.modules.waypoints.beamScale", defaultValue = "1", dependsOn = @Dependency(key = "showBeam"), order = @Order(12))
        @Range(min = 0.05, max = 20)
        public double beamScale;

        @SettingInfo(key = "showName", translationKey = "feather.modules.waypoints.showName", defaultValue = "true", order = @Order(13))
        public boolean showName;

        @SettingInfo(key = "nameScale", translationKey = "feather.modules.waypoints.nameScale", defaultValue = "1", order = @Order(14))
        @Range(min = 0.05, max = 20)
        public double nameScale;

        @SettingInfo(key = "createWaypointOnDeath", translationKey = "feather.modules.waypoints.createWaypointOnDeath", defaultValue = "false", order = @Order(13))
        public boolean createWaypointOnDeath;

    }

}
