/*
 * Singleton front end over WaypointsModule, which is fetched from ModuleRegistry2 on each use.
 * Reads go through a lazily built ReactiveCopyList that pairs the module's update stream with its
 * waypoint list. Writes run as FlowDataTasks jobs that return CompletableFutures, and
 * getNewWaypointDefaults derives a location and color for a new waypoint from the client player
 * and the last existing waypoint.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Observable;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

@Singleton
public class WaypointService {

    /**
     * Value pair of location and color; equals and hashCode compare both fields and accept nulls.
     */
    public static final class NewWaypointDefaults {

        private final Waypoint.Location2 location;

        private final ColorSetting color;

        public NewWaypointDefaults(Waypoint.Location2 location, ColorSetting color) {
            this.location = location;
            this.color = color;
        }
        public Waypoint.Location2 getLocation() { return this.location; }
        public ColorSetting getColor() { return this.color; }
        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof NewWaypointDefaults)) return false;
            final NewWaypointDefaults other = (NewWaypointDefaults)o;
                final Object this$location2 = this.getLocation();
                final Object other$location2 = other.getLocation();
                if (this$location2 == null ? other$location2 != null : !this$location2.equals(other$location2)) return false;
                final Object this$color = this.getColor();
                final Object other$color = other.getColor();
                if (this$color == null ? other$color != null : !this$color.equals(other$color)) return false;
                return true;
        }
        @Override
        public int hashCode() {
            // Starts at 1 and folds in each field as result*59 plus its hash, using 43 for null;
            // with both fields null this gives (1*59+43)*59+43 = 6061.
            final int PRIME = 59;
            int result = 1;
            final Object $location2 = this.getLocation();
            result = result * PRIME + ($location2 == null ? 43 : $location2.hashCode());
            final Object $color = this.getColor();
            result = result * PRIME + ($color == null ? 43 : $color.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "WaypointsDataService.NewWaypointDefaults(location=" + this.getLocation() + ", color=" + this.getColor() + ")";
        }
    }

    private final ModuleRegistry2 modules;
    private final class_310 minecraft;
    private final FlowDataTasks tasks;
    private final Gson gson;

    /**
     * Null until the first getCache call builds it; only that synchronized method writes it.
     */
    @Nullable
    private ReactiveCopyList<Waypoint> cache;

    @Inject
    WaypointService(
            ModuleRegistry2 moduleHolder,
            class_310 minecraft,
            FlowDataTasks tasks,
            @FeatherModule.GsonQualifier Gson gson) {
        this.modules = moduleHolder;
        this.minecraft = minecraft;
        this.tasks = tasks;
        this.gson = gson;
    }

    public List<Waypoint> getWaypoints() {
        return getCache().get();
    }

    public Observable<List<Waypoint>> observeWaypoints() {
        return getCache().observe();
    }

    @Nullable
    public NewWaypointDefaults getNewWaypointDefaults() {
        class_746 clientPlayer = this.minecraft.field_1724;
        // With no client player there are no defaults, so callers receive null.
        if (clientPlayer == null) {
            return null;
        }

        // The loop leaves the final waypoint in last, or null when the list is empty.
        Waypoint last = null;
        for (Waypoint waypoint : getModule().getWaypoints()) {
            last = waypoint;
        }

        // With no waypoints, the color falls back to a fixed Color with red, green, blue and alpha
        // components 191, 0, 32 and 223, and false as the first ColorSetting argument.
        ColorSetting color = last != null ? last.getColor() : new ColorSetting(false, new Color(191, 0, 32, 223));

        // Each player coordinate is floored before the int cast, so -0.5 becomes -1 rather than
        // the 0 that a plain cast gives.
        return new NewWaypointDefaults(
                new Waypoint.Location2(
                        (int) Math.floor(clientPlayer.field_6014),
                        (int) Math.floor(clientPlayer.field_6036),
                        (int) Math.floor(clientPlayer.field_5969)
                ),
                color
        );
    }

    public CompletableFuture<Void> saveWaypoint(@Nullable String existingName, Waypoint payload) {
        return this.tasks.submit(() -> this.getModule().saveWaypoint(existingName, payload));
    }

    /**
     * The future completes exceptionally with IllegalArgumentException when removeWaypointByName
     * returns false for the name.
     */
    public CompletableFuture<Void> checkWaypointExists(String name) {
        return this.tasks.submit(() -> {
            if (!this.getModule().removeWaypointByName(name)) {
                throw new IllegalArgumentException("Waypoint not found");
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls build only one ReactiveCopyList; the anonymous
     * TypeToken subclass keeps the List<Waypoint> generic type available to gson at runtime.
     */
    private synchronized ReactiveCopyList<Waypoint> getCache() {
        if (this.cache == null) {
            WaypointsModule module = getModule();
            this.cache = new ReactiveCopyList<>(
                    module.observeUpdates(),
                    module::getWaypoints,
                    new TypeToken<List<Waypoint>>() {
                    }.getType(),
                    this.gson,
                    this.tasks
            );
        }

        return cache;
    }

    private WaypointsModule getModule() {
        return this.modules.getInstance(WaypointsModule.class);
    }
}
