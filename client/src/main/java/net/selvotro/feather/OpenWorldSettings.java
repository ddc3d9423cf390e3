/*
 * Holds the per-world open-world options that are saved to JSON and sent to the frontend, under
 * the Gson names the annotations give. Its two enums map to and from the game's own difficulty and
 * game-mode constants. Values are set through the constructor and read through getters; no setters
 * are declared.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import net.minecraft.class_1267;
import net.minecraft.class_1934;

public class OpenWorldSettings {
    @SerializedName("slots")
    private int slots;
    /**
     * Serialized under "whitelist" but only a flag; OpenWorldManager.onIsWhitelisted checks it
     * before looking at any entries.
     */
    @SerializedName("whitelist")
    private boolean whitelistEnabled;
    @SerializedName("featherFriends")
    private boolean featherFriends;
    @SerializedName("difficulty")
    private Difficulty difficulty;
    @SerializedName("gamemode")
    private GameMode gameMode;
    @SerializedName("cheats")
    private boolean cheats;

    public OpenWorldSettings(
            int slots,
            boolean whitelistEnabled,
            boolean featherFriends,
            Difficulty difficulty,
            GameMode gameMode,
            boolean cheats
    ) {
        this.slots = slots;
        this.whitelistEnabled = whitelistEnabled;
        this.featherFriends = featherFriends;
        this.difficulty = difficulty;
        this.gameMode = gameMode;
        this.cheats = cheats;
    }

    public int getSlots() {
        return slots;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public boolean isWhitelistEnabled() {
        return whitelistEnabled;
    }

    public boolean isFeatherFriends() {
        return featherFriends;
    }

    public boolean isCheats() {
        return cheats;
    }

    public enum Difficulty {
        /**
         * JSON uses the lowercase names, so "hard" in a saved file reads back as HARD, whose
         * getDifficulty() is class_1267.field_5807.
         */
        @SerializedName("peaceful")
        PEACEFUL(class_1267.field_5801),
        @SerializedName("easy")
        EASY(class_1267.field_5805),
        @SerializedName("normal")
        NORMAL(class_1267.field_5802),
        @SerializedName("hard")
        HARD(class_1267.field_5807),
        ;

        private final class_1267 difficulty;

        Difficulty(class_1267 difficulty) {
            this.difficulty = difficulty;
        }

        public class_1267 getDifficulty() {
            return difficulty;
        }

        /**
         * Reverse of getDifficulty: field_5805 gives EASY, and EASY.getDifficulty() gives
         * field_5805 again. A constant with no case falls through to null, and a null argument
         * throws NullPointerException from the switch.
         */
        public static Difficulty fromVanillaType(class_1267 vanillaType) {
            switch (vanillaType) {
                case field_5801:
                    return PEACEFUL;
                case field_5805:
                    return EASY;
                case field_5802:
                    return NORMAL;
                case field_5807:
                    return HARD;
            }

            return null;
        }
    }

    public enum GameMode {
        @SerializedName("survival")
        SURVIVAL(class_1934.field_9215),
        @SerializedName("creative")
        CREATIVE(class_1934.field_9220),
        @SerializedName("adventure")
        ADVENTURE(class_1934.field_9216),
        @SerializedName("spectator")
        SPECTATOR(class_1934.field_9219),
        ;

        private final class_1934 gameType;

        GameMode(class_1934 gameType) {
            this.gameType = gameType;
        }

        public class_1934 getGameType() {
            return gameType;
        }

        /**
         * Works like Difficulty.fromVanillaType: field_9220 gives CREATIVE, an unmatched constant
         * gives null and a null argument throws. OpenWorldManager uses it to seed defaults from
         * the running server.
         */
        public static GameMode fromVanillaType(class_1934 vanillaType) {
            switch (vanillaType) {
                case field_9215:
                    return SURVIVAL;
                case field_9220:
                    return CREATIVE;
                case field_9216:
                    return ADVENTURE;
                case field_9219:
                    return SPECTATOR;
            }

            return null;
        }
    }
}
