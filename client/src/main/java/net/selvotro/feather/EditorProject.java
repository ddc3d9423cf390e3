/*
 * Carries an editor project payload as Gson fills it from JSON. It holds the raw document and
 * envelope objects, identity and edit metadata, two Preset lists (presets and mine), slot usage, a
 * list of call strings and the available fonts. getAction tags every instance as a CALLBACK
 * message. Every outer field is nullable because any key may be absent from the JSON. The nested
 * Preset, SlotUsage and FontEntry classes model the elements of those lists and objects.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor project payload deserialized by Gson; handled as a {@link MessageType#CALLBACK} message.
 */
public class EditorProject implements ActionProvider {
    /**
     * One preset element. editable and version are primitives here, so a preset without those keys
     * reads as false and 0.
     */
    public static class Preset {
        @SerializedName("ref")
        private @Nullable String ref;
        @SerializedName("name")
        private @Nullable String name;
        @SerializedName("swatches")
        private @Nullable List<String> swatches;
        @SerializedName("source")
        private @Nullable String source;
        @SerializedName("editable")
        private boolean editable;
        @SerializedName("version")
        private long version;

        public @Nullable String getRef() {
            return this.ref;
        }

        public @Nullable String getName() {
            return this.name;
        }

        /**
         * Returns the field itself, so a caller's changes to the list are seen by every other
         * holder of this preset.
         */
        public @Nullable List<String> getSwatches() {
            return this.swatches;
        }

        public @Nullable String getSource() {
            return this.source;
        }

        public boolean isEditable() {
            return this.editable;
        }

        public long getVersion() {
            return this.version;
        }
    }

    /**
     * used and limit read as 0 when absent. goldLimit is boxed, so null marks a missing key rather
     * than a limit of zero.
     */
    public static class SlotUsage {
        @SerializedName("used")
        private int used;
        @SerializedName("limit")
        private int limit;
        @SerializedName("goldLimit")
        private @Nullable Integer goldLimit;

        public int getUsed() {
            return this.used;
        }

        public int getLimit() {
            return this.limit;
        }

        public @Nullable Integer getGoldLimit() {
            return this.goldLimit;
        }
    }

    /**
     * Unlike the other nested types, it has a constructor, so entries can be built in code as well
     * as deserialized; either field may still be null.
     */
    public static class FontEntry {
        @SerializedName("id")
        private @Nullable String id;
        @SerializedName("name")
        private @Nullable String name;

        public FontEntry(@Nullable String id, @Nullable String name) {
            this.id = id;
            this.name = name;
        }

        public @Nullable String getId() {
            return this.id;
        }

        public @Nullable String getName() {
            return this.name;
        }
    }

    @Override
    public @NotNull
    MessageType getAction() {
        // Constant for every instance, whatever the payload holds.
        return MessageType.CALLBACK;
    }

    @SerializedName("envelope")
    private @Nullable JsonObject envelope;
    @SerializedName("document")
    private @Nullable JsonObject document;
    @SerializedName("ref")
    private @Nullable String ref;
    @SerializedName("name")
    private @Nullable String name;
    /**
     * Boxed here, unlike in Preset, so null separates a missing key from false; version below
     * follows the same rule.
     */
    @SerializedName("editable")
    private @Nullable Boolean editable;
    @SerializedName("version")
    private @Nullable Long version;
    @SerializedName("mode")
    private @Nullable String mode;
    @SerializedName("launcherRef")
    private @Nullable String launcherRef;
    @SerializedName("gameRef")
    private @Nullable String gameRef;
    @SerializedName("presets")
    private @Nullable List<Preset> presets;
    @SerializedName("mine")
    private @Nullable List<Preset> mine;
    @SerializedName("slots")
    private @Nullable SlotUsage slots;
    @SerializedName("calls")
    private @Nullable List<String> calls;
    @SerializedName("fonts")
    private @Nullable List<FontEntry> fonts;

    /**
     * Returns the live JsonObject, so mutating it changes this payload.
     */
    public @Nullable JsonObject getEnvelope() {
        return this.envelope;
    }

    /**
     * The raw project document JSON, or {@code null} when the payload carries none.
     */
    public @Nullable JsonObject getDocument() {
        return this.document;
    }

    public @Nullable String getRef() {
        return this.ref;
    }

    public @Nullable String getName() {
        return this.name;
    }

    public @Nullable Boolean getEditable() {
        return this.editable;
    }

    public @Nullable Long getVersion() {
        return this.version;
    }

    public @Nullable String getMode() {
        return this.mode;
    }

    public @Nullable String getLauncherRef() {
        return this.launcherRef;
    }

    public @Nullable String getGameRef() {
        return this.gameRef;
    }

    public @Nullable List<Preset> getPresets() {
        return this.presets;
    }

    public @Nullable List<Preset> getMine() {
        return this.mine;
    }

    public @Nullable SlotUsage getSlots() {
        return this.slots;
    }

    public @Nullable List<String> getCalls() {
        return this.calls;
    }

    public @Nullable List<FontEntry> getFonts() {
        return this.fonts;
    }
}
