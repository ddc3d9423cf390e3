/*
 * Server settings exchanged as JSON through Gson, with two nested enums that translate between
 * lowercase JSON names and vanilla class_1267 and class_1934 values. Each enum constant holds its
 * vanilla value for the outbound direction, and fromVanillaType maps back by switching on the
 * vanilla constant. The six settings are set once by the constructor or by Gson and read through
 * getters.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import net.minecraft.class_1267;
import net.minecraft.class_1934;

public class ServerSettings {

    /**
     * The SerializedName values are the JSON keys; the Java field names play no part in Gson's
     * mapping.
     */
    @SerializedName("slots")
    private int slots;

    @SerializedName("whitelist")
    private boolean whitelist;

    @SerializedName("featherFriends")
    private boolean featherFriends;

    /**
     * Gson deserializes a string that matches no constant to null, so this field and gamemode may
     * be null.
     */
    @SerializedName("difficulty")
    private Difficulty difficulty;

    @SerializedName("gamemode")
    private GameMode gamemode;

    @SerializedName("cheats")
    private boolean cheats;

    /**
     * Stores every argument as given, with no range check on slots and no null check on the two
     * enums.
     */
    public ServerSettings(
            int slots, boolean whitelist, boolean featherFriends, Difficulty difficulty, GameMode gamemode,
            boolean cheats) {
        this.slots = slots;
        this.whitelist = whitelist;
        this.featherFriends = featherFriends;
        this.difficulty = difficulty;
        this.gamemode = gamemode;
        this.cheats = cheats;
    }

    /**
     * No setters are declared, so values change only through the constructor or Gson's reflective
     * field writes.
     */
    public int getSlots() {
        return this.slots;
    }

    public Difficulty getDifficulty() {
        return this.difficulty;
    }

    public GameMode getGamemode() {
        return this.gamemode;
    }

    public boolean isWhitelist() {
        return this.whitelist;
    }

    public boolean isFeatherFriends() {
        return this.featherFriends;
    }

    public boolean isCheats() {
        return this.cheats;
    }

    /**
     * Each constant carries one vanilla value, and its SerializedName gives the lowercase JSON
     * spelling, so Gson reads "hard" as HARD.
     */
    public enum Difficulty {
        @SerializedName("peaceful")
        PEACEFUL(class_1267.field_5801),

        @SerializedName("easy")
        EASY(class_1267.field_5805),

        @SerializedName("normal")
        NORMAL(class_1267.field_5802),

        @SerializedName("hard")
        HARD(class_1267.field_5807);

        private final class_1267 difficulty;

        Difficulty(class_1267 difficulty) {
            this.difficulty = difficulty;
        }

        /**
         * Converts back to vanilla, so fromVanillaType(HARD.getDifficulty()) returns HARD.
         */
        public class_1267 getDifficulty() {
            return this.difficulty;
        }

        /**
         * Converts a vanilla value to this enum; default maps anything unlisted to null.
         */
        public static Difficulty fromVanillaType(class_1267 difficulty) {
            // Switching on a null argument throws NullPointerException before any case runs.
            return switch (difficulty) {
                // The case labels are the vanilla enum's constants named bare, which Java allows
                // in a switch on an enum.
                case field_5801 -> Difficulty.PEACEFUL;
                case field_5805 -> Difficulty.EASY;
                case field_5802 -> Difficulty.NORMAL;
                case field_5807 -> Difficulty.HARD;
                default -> null;
            };
        }
    }

    /**
     * Built like Difficulty: the lowercase name is the JSON form, and getGameType returns the
     * matching vanilla value.
     */
    public enum GameMode {
        @SerializedName("survival")
        SURVIVAL(class_1934.field_9215),

        @SerializedName("creative")
        CREATIVE(class_1934.field_9220),

        @SerializedName("adventure")
        ADVENTURE(class_1934.field_9216),

        @SerializedName("spectator")
        SPECTATOR(class_1934.field_9219);

        private final class_1934 gameType;

        GameMode(class_1934 gameType) {
            this.gameType = gameType;
        }

        public class_1934 getGameType() {
            return this.gameType;
        }

        /**
         * Same mapping as Difficulty: unlisted values give null, and a null argument throws
         * NullPointerException.
         */
        public static GameMode fromVanillaType(class_1934 gameType) {
            return switch (gameType) {
                case field_9215 -> GameMode.SURVIVAL;
                case field_9220 -> GameMode.CREATIVE;
                case field_9216 -> GameMode.ADVENTURE;
                case field_9219 -> GameMode.SPECTATOR;
                default -> null;
            };
        }
    }
}
