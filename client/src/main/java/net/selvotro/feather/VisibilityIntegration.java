package net.selvotro.feather;

import java.awt.Color;

import lombok.Data;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Read-only bridge to Better Name Visibility's client settings.
 *
 * <p>The integration is entirely reflective: the upstream classes are looked up lazily the first time the settings
 * are requested, and a failure disables the integration instead of crashing.
 */
public final class VisibilityIntegration {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("WishBetterNameVisibility");

    @Nullable
    private static VisibilityIntegration instance;
    private static boolean loadFailed;

    private final BooleanFieldAccessor namesToggledOption;
    private final FieldAccessor        foregroundColorOption;
    private final FieldAccessor        backgroundColorOption;
    private final BooleanFieldAccessor fullbrightOption;
    private final FieldAccessor        distanceScaleOption;
    private final BooleanFieldAccessor disableTeamColorsOption;

    /**
     * A snapshot of Better Name Visibility's name-label settings.
     */
    @Data
    public static final class Settings {
        /* ARGB text/foreground color. */
        private final int     foregroundColor;
        /* ARGB background color. */
        private final int     backgroundColor;
        /* Whether names are rendered fullbright. */
        private final boolean fullbright;
        /* The "distance scale" exponent; 0 means disabled. */
        private final float   distanceScaleExponent;
        /* Whether team (display-name) colors should be stripped. */
        private final boolean disableTeamColors;

        /**
         * Returns the nameplate with team colors stripped if that option is enabled, otherwise unchanged.
         */
        public class_2561 processName(final class_2561 name) {
            return this.disableTeamColors ? stripTeamColors(name) : name;
        }

        /**
         * Recursively clears the text color from {@code name} and its siblings.
         */
        private static class_2561 stripTeamColors(final class_2561 name) {
            // Changes go to a copy, so the caller's text keeps its colors. Each sibling is
            // replaced by index with its own stripped copy, so nested siblings are cleared as
            // well.
            final class_5250 copy = name.method_27661();
            copy.method_10862(copy.method_10866().method_27703((class_5251) null));
            for (int i = 0; i < copy.method_10855().size(); i++) {
                copy.method_10855().set(i, stripTeamColors(copy.method_10855().get(i)));
            }
            return copy;
        }

        /**
         * Applies Better Name Visibility's distance-scale effect to a nametag's pose, scaling the label by its
         * distance raised to the configured exponent. {@code poseTranslate} is the Y offset the scale is applied
         * around. No-op when the exponent is 0 or the distance is zero or not finite.
         */
        public void applyDistanceScale(final Matrix4f pose, final float poseTranslate) {
            // An exponent of 0 would give a scale of 1 anyway; returning early skips the square
            // root and pow.
            if (this.distanceScaleExponent == 0.0F) {
                return;
            }
            // The distance is the length of the pose's translation column.
            final float dist = (float) Math.sqrt(
                    pose.m30() * pose.m30() + pose.m31() * pose.m31() + pose.m32() * pose.m32());
            // At distance zero, pow gives 0 for a positive exponent and infinity for a negative
            // one, and either would break the label.
            if (dist == 0.0F || !Float.isFinite(dist) || !Float.isFinite(this.distanceScaleExponent)) {
                return;
            }
            // For example, distance 16 with exponent 0.5 gives scale 4, and exponent -1 gives
            // 0.0625.
            final float scale = (float) Math.pow(dist, this.distanceScaleExponent);
            // Translating, scaling and translating back keeps Y = poseTranslate fixed, so the
            // label grows around that height instead of the origin.
            pose.translate(0.0F, poseTranslate, 0.0F).scale(scale).translate(0.0F, -poseTranslate, 0.0F);
        }

        /**
         * Colors print as signed decimal ints, so opaque colors show as negative numbers.
         */
        @Override
        public String toString() {
            return "WishBetterNameVisibility.Settings(foregroundColor=" + this.foregroundColor
                    + ", backgroundColor=" + this.backgroundColor
                    + ", fullbright=" + this.fullbright
                    + ", distanceScaleExponent=" + this.distanceScaleExponent
                    + ", disableTeamColors=" + this.disableTeamColors + ")";
        }
    }

    VisibilityIntegration(final Class<?> entrypointClass, final Class<?> configClass) {
        this.namesToggledOption = new BooleanFieldAccessor(
                null, entrypointClass, "NamesToggled", "NamesToggled", false
        );

        this.foregroundColorOption = new FieldAccessor(null, configClass, "foregroundColor", "foregroundColor", false);
        this.backgroundColorOption = new FieldAccessor(null, configClass, "backgroundColor", "backgroundColor", false);
        this.fullbrightOption = new BooleanFieldAccessor(
                null, configClass, "enableFullbrightNames", "enableFullbrightNames", false
        );
        this.distanceScaleOption = new FieldAccessor(
                null, configClass, "distantNameScaleExponent", "distantNameScaleExponent", false
        );
        this.disableTeamColorsOption = new BooleanFieldAccessor(
                null, configClass, "disableTeamColors", "disableTeamColors", false
        );
    }

    /**
     * Returns the current Better Name Visibility name-label settings, or {@code null} when the mod is not
     * installed, names are toggled off, or its settings cannot be read. A read failure disables the integration
     * and logs a single error.
     */
    @Nullable
    public static VisibilityIntegration.Settings getSettings() {
        // The mod-loaded check comes before any Class.forName, so nothing from the mod is loaded
        // when it is absent. Once loadFailed is set it is never cleared, so every later call
        // returns null without retrying.
        if (loadFailed || !FabricLoader.getInstance().isModLoaded("name_visibility")) {
            return null;
        }

        try {
            // The accessors are built once. If construction throws, instance stays null and
            // loadFailed stops further attempts.
            if (instance == null) {
                instance = new VisibilityIntegration(
                        Class.forName("com.hoetty.name.visibility.Main"),
                        Class.forName("com.hoetty.name.visibility.NameConfig")
                );
            }
            return instance.createSettings();
        } catch (final ReflectiveOperationException | LinkageError | RuntimeException exception) {
            loadFailed = true;
            logger.error("Better Name Visibility settings could not be read", exception);
            return null;
        }
    }

    @Nullable
    Settings createSettings() {
        // When names are toggled off, the other fields are never read and callers get null, the
        // same as when the mod is absent.
        if (!this.namesToggledOption.getBooleanValue()) {
            return null;
        }

        // Color.getRGB packs alpha into the top byte, so opaque red becomes 0xFFFF0000.
        return new VisibilityIntegration.Settings(
                ((Color) this.foregroundColorOption.get()).getRGB(),
                ((Color) this.backgroundColorOption.get()).getRGB(),
                this.fullbrightOption.getBooleanValue(),
                ((Number) this.distanceScaleOption.get()).floatValue(),
                this.disableTeamColorsOption.getBooleanValue()
        );
    }
}
