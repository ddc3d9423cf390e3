/*
 * Remembers the most recent light-coordinates lookup, so repeated queries with the same level,
 * position and epoch return it without calling class_761.method_23794 again.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_638;
import net.minecraft.class_761;

import org.jetbrains.annotations.Nullable;

@ProfileDisable
public final class LightCoordsCache {
    @Nullable
    private class_1920 lastLevel;

    private int lastX;
    private int lastY;
    private int lastZ;
    private long lastEpoch = -1;
    private int lastLightCoords;

    public int getLightCoords(class_1920 level, class_2338 pos) {
        // A level whose runtime class is not exactly class_638, or any call while LightCaches is
        // inactive, bypasses the cache and leaves the stored entry untouched.
        if (!(level.getClass() == class_638.class) || !LightCaches.isActive()) {
            return class_761.method_23794(level, pos);
        }

        // consume() runs on every cached-path call, before the match test; a new epoch misses even
        // at the same position.
        long epoch = PendingTickCounter.consume();
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();

        // lastLevel starts null, so the first call always misses; the level is compared by
        // identity.
        if (epoch == lastEpoch && x == lastX && y == lastY && z == lastZ && level == lastLevel) {
            return lastLightCoords;
        }

        int lightCoords = class_761.method_23794(level, pos);

        lastLevel = level;
        lastX = x;
        lastY = y;
        lastZ = z;
        lastEpoch = epoch;
        lastLightCoords = lightCoords;

        return lightCoords;
    }
}
