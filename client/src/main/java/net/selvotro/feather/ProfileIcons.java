package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The profile icons - a map of profile names to icon ids, persisted to
 * {@code profile-icons.json} in the configuration directory. A profile without a selection falls
 * back to {@link Icons#LAYER_GROUP}.
 */
@ProfileClass
final class ProfileIcons
{
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("ProfileIcons");

    /**
     * Used when LAYER_GROUP cannot be resolved, and as the placeholder glyph for every emoji icon.
     */
    static final char DEFAULT_GLYPH = '\uf5fd';

    // Custom emoji are not font glyphs - they live in their own ids so one selection slot can hold
    // either kind without colliding with a font glyph's id.
    private static final String EMOJI_PREFIX = "emoji:";
    private static final String EMOJI_TEXTURE_PATH = "resource:/assets/dawn/textures/gui/emoji/";

    static final String FILE_NAME = "profile-icons.json";

    /**
     * Order matters: the first resolved entry is the default icon in getIcon.
     */
    private static final List<ProfileIcon> BUILT_IN_ICONS = Collections.unmodifiableList(buildBuiltInIcons(
            "LAYER_GROUP", "CROWN", "TROPHY", "STAR", "HEART", "SHIRT",
            "GEAR", "SLIDERS", "USER", "USER_GROUP",
            "HOUSE", "SERVER", "MESSAGE", "LIGHTBULB", "PLAY",
            "EYE", "MOON", "SUN",
            "CLOCK", "CALENDAR_DAYS",
            "LOCK", "LOCK_OPEN", "COUCH", "ID_CARD",
            "FACE_SMILE", "THUMBTACK",
            "BORDER_ALL", "TABLE_CELLS", "LIST",
            "DISCORD"
    ));

    /**
     * Built once at class load from Emojis.aliases. Aliases added later are not listed.
     */
    private static final List<ProfileIcon> EMOJI_ICONS = Collections.unmodifiableList(buildEmojiIcons());

    private final Path configFile;
    /**
     * Insertion-ordered, so the file keeps its key order; a renamed profile moves to the end.
     */
    private final Map<String, String> selections = new LinkedHashMap<>();

    private boolean loaded;

    ProfileIcons(final Path configurationDirectory)
    {
        this.configFile = configurationDirectory.resolve(FILE_NAME);
    }

    static final class ProfileIcon
    {
        // The id is what gets persisted for a selection.
        private final String id;
        private final char glyph;
        private final @Nullable String image;

        ProfileIcon(final String id, final char glyph, final @Nullable String image)
        {
            this.id = id;
            this.glyph = glyph;
            this.image = image;
        }

        String getId()
        {
            return this.id;
        }

        char getGlyph()
        {
            return this.glyph;
        }

        /** The resource path of an emoji image, {@code null} for a plain font glyph. */
        @Nullable
        String getImage()
        {
            return this.image;
        }
    }

    /** The built-in icon glyphs, resolved from {@link Icons} by name. */
    static List<ProfileIcon> getBuiltInIcons()
    {
        return BUILT_IN_ICONS;
    }

    /** The emoji icons, built from {@link Emojis#aliases}. */
    static List<ProfileIcon> getEmojiIcons()
    {
        return EMOJI_ICONS;
    }

    static boolean isEmojiImage(final String image)
    {
        return image.startsWith(EMOJI_TEXTURE_PATH);
    }

    private static List<ProfileIcon> buildEmojiIcons()
    {
        final List<ProfileIcon> icons = new ArrayList<>(Emojis.aliases.size());

        for (final String alias : Emojis.aliases) {
            // The id is "emoji:" followed by the alias, so it cannot equal a built-in id, which is
            // a field name.
            icons.add(new ProfileIcon(EMOJI_PREFIX + alias, DEFAULT_GLYPH, Emojis.toTexturePath(alias)));
        }

        return icons;
    }

    /** Built from the {@link Icons} fields by name; names that are missing or not static
     *  chars are skipped. */
    private static List<ProfileIcon> buildBuiltInIcons(final String... ids)
    {
        final List<ProfileIcon> icons = new ArrayList<>(ids.length);

        for (final String id : ids) {
            try {
                final Field field = Icons.class.getField(id);

                // getField finds only public fields. Non-char fields and instance fields are
                // skipped.
                if (field.getType() != char.class || !Modifier.isStatic(field.getModifiers())) {
                    continue;
                }

                icons.add(new ProfileIcon(id, field.getChar(null), null));
            } catch (final ReflectiveOperationException e) {
                // Unknown glyph names are skipped.
            }
        }

        return icons;
    }

    ProfileIcon getIcon(final String username)
    {
        this.ensureLoaded();

        final String savedId = this.selections.get(username);

        if (savedId != null) {
            for (final ProfileIcon icon : BUILT_IN_ICONS) {
                if (icon.getId().equals(savedId)) {
                    return icon;
                }
            }

            // A selection whose id matches no icon falls through to the default.
            for (final ProfileIcon icon : EMOJI_ICONS) {
                if (icon.getId().equals(savedId)) {
                    return icon;
                }
            }
        }

        // Also used when the user has no selection at all.
        return BUILT_IN_ICONS.isEmpty()
                ? new ProfileIcon("LAYER_GROUP", DEFAULT_GLYPH, null)
                : BUILT_IN_ICONS.get(0);
    }

    void setIcon(final String username, final ProfileIcon icon)
    {
        this.ensureLoaded();
        this.selections.put(username, icon.getId());
        // Every change rewrites the whole file at once.
        this.save();
    }

    void renameProfile(final String from, final String to)
    {
        this.ensureLoaded();

        // Nothing is saved when the old name has no selection. An existing selection under the new
        // name is overwritten.
        final String savedId = this.selections.remove(from);

        if (savedId != null) {
            this.selections.put(to, savedId);
            this.save();
        }
    }

    void removeProfile(final String username)
    {
        this.ensureLoaded();

        if (this.selections.remove(username) != null) {
            this.save();
        }
    }

    private void ensureLoaded()
    {
        if (this.loaded) {
            return;
        }

        // Set before reading, so a failed read is not retried, and the next save writes only what
        // was read.
        this.loaded = true;

        if (!Files.isRegularFile(this.configFile)) {
            return;
        }

        try (final Reader reader = Files.newBufferedReader(this.configFile, StandardCharsets.UTF_8)) {
            // A root that is not a JSON object throws here and is caught below.
            final JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

            for (final Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // A non-string value throws and stops the read, dropping every entry after it.
                // Empty ids are skipped.
                final String id = entry.getValue().getAsString();

                if (!id.isEmpty()) {
                    this.selections.put(entry.getKey(), id);
                }
            }
        } catch (final IOException | RuntimeException e) {
            // Unreadable file: keep what was read; the next save rewrites it.
            LOG.warn("Could not read profile icons from {}", this.configFile, e);
        }
    }

    private void save()
    {
        final JsonObject root = new JsonObject();

        for (final Map.Entry<String, String> entry : this.selections.entrySet()) {
            root.addProperty(entry.getKey(), entry.getValue());
        }

        try {
            Files.createDirectories(this.configFile.getParent());

            // Writes the file in place, truncating what was there before.
            try (final Writer writer = Files.newBufferedWriter(this.configFile, StandardCharsets.UTF_8)) {
                writer.write(root.toString());
            }
        } catch (final IOException e) {
            LOG.warn("Could not write profile icons to {}", this.configFile, e);
        }
    }
}
