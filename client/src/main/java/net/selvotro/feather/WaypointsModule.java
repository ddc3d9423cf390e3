/*
 * Keeps the player's waypoints in an insertion-ordered set and derives the subset active for the
 * current server and world. Every edit is saved through WaypointStorage and announced on a
 * serialized subject that observeUpdates exposes. initialize wires the screen route, two message
 * handlers, three key bindings and the selection and player-ready events. onLoad fills the set
 * asynchronously from storage, and onUnload empties it. updateWaypoint, saveWaypoint and
 * removeWaypoint rebuild the visible list before saving, so isEnabled and getChildren see each
 * edit.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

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
                translationKey = "wish.modulename.waypoints",
                iconUrl = "https://assets.modclient.example/assets/game/mods/waypoints.svg",
                description = "wish.moduledescription.waypoints",
                dependencies = {}
        )
)
@Singleton
public class WaypointsModule extends ModBase<WaypointsModule.WaypointsConfig> implements ComponentHolder {

    @NotNull
    private final class_310 minecraft;
    @NotNull
    private final KeyBindHandler keyBindRegistry;
    @NotNull
    private final RenderGraphService messagingHandler;
    @NotNull
    private final SlotHighlighter waypointsDispatcher;
    @NotNull
    private final WishScreenRouter router;
    @NotNull
    private final WaypointManager serverWaypointHandler;
    private final FileWatcher backupsUtil;
    @NotNull
    public final Set<Waypoint> waypoints = new LinkedHashSet<>();
    @NotNull
    private final List<Waypoint> visibleWaypoints = new ArrayList<>();
    // toSerialized lets onNext be called from several threads without overlapping deliveries.
    // Being a PublishSubject, it replays nothing, so a late subscriber sees only later updates.
    private final Subject<SharedHolder> waypointUpdates = PublishSubject.<SharedHolder>create().toSerialized();
    private final WaypointRenderer waypointRenderer;
    private final WaypointStorage waypointStorage;
    private final NotificationManager notificationsHandler;
    // Flipped by the toggle key and separate from the base module state that isEnabled3 reports.
    private boolean enabled = true;

    @Inject
    WaypointsModule(
            @NotNull final class_310 minecraft,
            @NotNull final KeyBindHandler keyBindRegistry,
            @NotNull final RenderGraphService messagingHandler,
            @NotNull final SlotHighlighter waypointsDispatcher,
            @FeatherPathModule.MiscDir final Path miscPath,
            final WishScreenRouter router,
            @NotNull final WaypointManager serverWaypointHandler,
            final NotificationManager notificationsHandler,
            final PhaseSceneQueue sceneStorage,
            final LayoutManager layoutManager,
            final FileWatcher backupsUtil
    ) {
        this.backupsUtil = backupsUtil;
        this.minecraft = minecraft;
        this.keyBindRegistry = keyBindRegistry;
        this.messagingHandler = messagingHandler;
        this.waypointsDispatcher = waypointsDispatcher;
        this.router = router;
        this.serverWaypointHandler = serverWaypointHandler;
        // Storage is rooted at the injected misc directory, and the renderer receives this module
        // itself.
        this.waypointStorage = new WaypointStorage(miscPath);
        this.notificationsHandler = notificationsHandler;
        this.waypointRenderer = new WaypointRenderer(minecraft, layoutManager, sceneStorage, this, serverWaypointHandler);
    }

    @Override
    public void setConfig(@NotNull WaypointsConfig config) {
        // The base class takes the config first, then the renderer applies the same object.
        super.setConfig(config);
        this.waypointRenderer.applyConfig(config);
    }

    private void setCreateWaypointMode(boolean create) {
        this.router.open(WishUiDestination.WAYPOINTS, create);
    }

    @Override
    public void initialize() {
        // The route argument is a Boolean; null counts as false, so newServerForm gets true only
        // for an explicit true.
        this.router.register(WishUiDestination.WAYPOINTS, argument -> Screens2.newServerForm(argument != null && argument));

        this.messagingHandler.register(new WaypointMessageSender(this));
        this.messagingHandler.register(new DeleteWaypointHandler(this));

        // Keys are given as suppliers that read this.config at press time, so a config replaced by
        // setConfig takes effect without re-registering. The create and menu keys do nothing while
        // the module is off or minecraft.field_1724 is null.
        this.keyBindRegistry.register(() -> this.config.waypointCreateKey, () -> {
            if (!this.isEnabled3()) return;
            if (this.minecraft.field_1724 == null) return;
            setCreateWaypointMode(true);
        });
        this.keyBindRegistry.register(() -> this.config.waypointMenuKey, () -> {
            if (!this.isEnabled3()) return;
            if (this.minecraft.field_1724 == null) return;
            setCreateWaypointMode(false);
        });
        // The toggle key needs only the module to be on; it flips the local flag and queues a
        // toast naming the new state.
        this.keyBindRegistry.register(() -> this.config.toggleWaypointsKey, () -> {
            if (!this.isEnabled3()) return;
            this.enabled = !this.enabled;
            final String message = this.enabled ? "wish.notifications.waypointsOn" : "wish.notifications.waypointsOff";
            final Toast notification = new Toast("wish.modulename.waypoints", message);
            this.notificationsHandler.enqueue(notification);
        });

        SelectionListener.SELECTION_EVENT.register(selection -> {
            if (this.isEnabled3() && selection.equals(ModuleType.WAYPOINTS.getSlug())) {
                setCreateWaypointMode(false);
            }
        });
        // When the player is ready, the visible list is rebuilt, its waypoints are passed to
        // unhighlight, and subscribers are notified.
        PlayerHandlerListener.readyEvent.register((entity, level) -> {
            if (!this.isEnabled3()) return;
            this.refreshVisibleWaypoints();
            this.waypointsDispatcher.unhighlight(this.visibleWaypoints);
            this.waypointUpdates.onNext(SharedHolder.getInstance());
        });
    }

    @Override
    public void onLoad() {
        // Loaded waypoints are merged into the set when the future completes, so duplicates by
        // equals collapse. Visibility is recomputed only if minecraft.field_1687 is non-null, but
        // subscribers are notified either way.
        this.waypointStorage.loadWaypoints().thenAccept(waypoints -> {
            this.waypoints.addAll(waypoints);
            if (this.minecraft.field_1687 != null) {
                this.refreshVisibleWaypoints();
                this.waypointsDispatcher.unhighlight(this.visibleWaypoints);
            }
            this.waypointUpdates.onNext(SharedHolder.getInstance());
        });
    }

    @Override
    public void onUnload() {
        // Both collections are emptied and subscribers notified; nothing is written to storage
        // here.
        this.waypoints.clear();
        this.visibleWaypoints.clear();
        this.waypointUpdates.onNext(SharedHolder.getInstance());
    }

    public void refreshVisibleWaypoints() {
        // Rebuilt from scratch each time, keeping set order and only the waypoints whose
        // isActiveIn(this) is true.
        this.visibleWaypoints.clear();
        for (Waypoint waypoint : this.waypoints) {
            if (waypoint.isActiveIn(this)) {
                this.visibleWaypoints.add(waypoint);
            }
        }
    }

    public void updateWaypoint(@NotNull Waypoint waypoint) {
        // Removing before adding places the waypoint last in iteration order and replaces an equal
        // instance with this one. Visibility is then rebuilt and the whole set saved.
        this.waypoints.remove(waypoint);
        this.waypoints.add(waypoint);
        this.refreshVisibleWaypoints();
        this.saveWaypoints();
    }

    public void removeWaypoint(@NotNull Waypoint waypoint) {
        this.waypoints.remove(waypoint);
        this.refreshVisibleWaypoints();
        this.saveWaypoints();
    }

    private void saveWaypoints() {
        this.waypointStorage.saveWaypoints(this.waypoints);
        this.waypointUpdates.onNext(SharedHolder.getInstance());
    }

    public Observable<SharedHolder> observeUpdates() {
        return this.waypointUpdates;
    }

    public void saveWaypoint(@Nullable String existingName, @NotNull Waypoint payload) {
        // A null existingName means a new waypoint, stamped with the current server and world
        // before it is added.
        if (existingName == null) {
            payload.setServer(this.getCurrentServerId());
            payload.setWorld(this.getCurrentWorldId());
            this.updateWaypoint(payload);
            return;
        }

        // Otherwise a waypoint with that exact name is updated in place, and an unknown name
        // throws IllegalArgumentException. Server and world are restamped, so editing a waypoint
        // from elsewhere moves it to the current server and world.
        final Waypoint present = this.waypoints.stream().filter(waypoint -> waypoint.getName().equals(existingName)).findAny().orElseThrow(() -> new IllegalArgumentException("Waypoint not found"));
        present.setName(payload.getName());
        present.setToggled(payload.isToggled());
        present.setColor(payload.getColor());
        present.setLocation(payload.getLocation());
        present.setServer(this.getCurrentServerId());
        present.setWorld(this.getCurrentWorldId());
        this.refreshVisibleWaypoints();
        this.saveWaypoints();
    }

    public boolean removeWaypointByName(@NotNull String name) {
        // Returns false without saving when no name matches; otherwise it removes, refreshes and
        // saves.
        final Waypoint waypoint = this.waypoints.stream().filter(wp -> wp.getName().equals(name)).findAny().orElse(null);
        if (waypoint == null) return false;
        this.removeWaypoint(waypoint);
        return true;
    }

    @Nullable
    public String getCurrentWorldId() {
        // Null when there is no level; otherwise the string form of method_27983().method_29177().
        final class_638 world = this.minecraft.field_1687;
        if (world == null) {
            return null;
        }
        return world.method_27983().method_29177().toString();
    }

    @Nullable
    public String getCurrentServerId() {
        // When method_1496 is true, the id is "singleplayer/" plus the level name (for example
        // "singleplayer/MyWorld"), or null if getName returns null.
        if (this.minecraft.method_1496()) {
            final String levelId = this.backupsUtil.getName();
            return levelId == null ? null : "singleplayer/" + levelId;
        }
        final class_642 server = this.minecraft.method_1558();
        if (server == null) {
            return null;
        }
        // Null without server data; a remote server is identified by field_3752 and any other by
        // field_3761.
        if (MinecraftAccess.isOnRemoteServer(this.minecraft)) {
            return server.field_3752;
        }
        return server.field_3761;
    }

    @Override
    public boolean isEnabled() {
        // All three must hold. With waypoints toggled on but none active here, for example after
        // moving to another world, the module reports disabled.
        return this.isEnabled3() && this.enabled && !this.visibleWaypoints.isEmpty();
    }

    @Override
    public Collection<? extends SortableTinted> getChildren() {
        // Returns the live list, so callers see later refreshes.
        return this.visibleWaypoints;
    }

    @NotNull
    public Set<Waypoint> getWaypoints() {
        // Returns the mutable set itself; changes made through it skip saving, refresh and
        // notification.
        return this.waypoints;
    }

    @ComponentStyle(style = @ThemeProperty(key = "waypoints", label = "Waypoints", description = "https://assets.modclient.example/assets/game/hudselection/waypoints.svg", order = 0))
    public static class WaypointsConfig extends ModuleConfig {

        @Order(value = 0)
        public ModDescriptor keySettingsHeader = new ModDescriptor("wish.titles.keysettings");

        @SettingInfo(key = "waypointCreateKey", translationKey = "wish.modules.waypoints.waypointCreateKey", defaultValue = "59", order = @Order(value = 1))
        public KeyCombo waypointCreateKey;

        @SettingInfo(key = "waypointMenuKey", translationKey = "wish.modules.waypoints.waypointMenuKey", defaultValue = "192", order = @Order(value = 2))
        public KeyCombo waypointMenuKey;

        @SettingInfo(key = "toggleWaypointsKey", translationKey = "wish.modules.waypoints.toggleWaypointsKey", defaultValue = "0", order = @Order(value = 3))
        public KeyCombo toggleWaypointsKey;

        @Order(value = 10)
        public ModDescriptor generalHeader = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "showBeam", translationKey = "wish.modules.waypoints.showBeam", defaultValue = "true", order = @Order(value = 11))
        public boolean showBeam;

        /**
         * Bounded to 0.05 to 20 and tied to showBeam through dependsOn; nameScale has the same
         * range but no dependency.
         */
        @SettingInfo(key = "beamScale", translationKey = "wish.modules.waypoints.beamScale", defaultValue = "1", dependsOn = @Dependency(key = "showBeam"), order = @Order(value = 12))
        @Range(min = 0.05, max = 20)
        public double beamScale;

        @SettingInfo(key = "showName", translationKey = "wish.modules.waypoints.showName", defaultValue = "true", order = @Order(value = 13))
        public boolean showName;

        @SettingInfo(key = "nameScale", translationKey = "wish.modules.waypoints.nameScale", defaultValue = "1", order = @Order(value = 14))
        @Range(min = 0.05, max = 20)
        public double nameScale;

        @SettingInfo(key = "createWaypointOnDeath", translationKey = "wish.modules.waypoints.createWaypointOnDeath", defaultValue = "false", order = @Order(value = 13))
        public boolean createWaypointOnDeath;
    }
}
