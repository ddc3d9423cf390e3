package net.selvotro.feather;

import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.jetbrains.annotations.Nullable;

/**
 * The local player's game mode, as the interaction manager reports it.
 */
public final class GameModes {

    private GameModes() {
    }

    /** Null when there is no interaction manager or it reports no mode. */
    public static @Nullable GameMode getCurrent() {
        class_636 interactionManager = class_310.method_1551().field_1761;
        if (interactionManager == null) {
            return null;
        }
        return GameMode.of(interactionManager.method_2920());
    }

    public enum GameMode {
        SURVIVAL(class_1934.field_9215, "Survival"),
        CREATIVE(class_1934.field_9220, "Creative"),
        ADVENTURE(class_1934.field_9216, "Adventure"),
        SPECTATOR(class_1934.field_9219, "Spectator");

        private final class_1934 gameType;
        private final String displayName;

        GameMode(class_1934 gameType, String displayName) {
            this.gameType = gameType;
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return this.displayName;
        }

        static @Nullable GameMode of(@Nullable class_1934 gameType) {
            for (GameMode mode : values()) {
                if (mode.gameType == gameType) {
                    return mode;
                }
            }
            return null;
        }
    }
}
