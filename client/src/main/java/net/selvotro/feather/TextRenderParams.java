/*
 * Holds, in final fields, the options for drawing a text label, which may be tied to an entity.
 * Callers pass them as one value instead of separate arguments. The six-argument constructor
 * delegates to the full one with visibilitySettings set to null, so both the entity and the
 * visibility settings may be absent.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;

import org.jetbrains.annotations.Nullable;

public class TextRenderParams {

    @Nullable
    public final class_1297 entity;
    public final boolean canDrawBackground;
    public final boolean canSeeThrough;
    public final boolean isScoreboard;
    public final boolean shouldOverrideFontColor;
    public final int overriddenFontColor;
    @Nullable
    public final VisibilityIntegration.Settings visibilitySettings;

    public TextRenderParams(
            @Nullable final class_1297 entity,
            final boolean canDrawBackground,
            final boolean canSeeThrough,
            final boolean isScoreboard,
            final boolean shouldOverrideFontColor,
            final int overriddenFontColor
    ) {
        // Callers without visibility settings get null for them, which is why that field is marked
        // @Nullable.
        this(entity, canDrawBackground, canSeeThrough, isScoreboard, shouldOverrideFontColor, overriddenFontColor, null);
    }

    public TextRenderParams(
            @Nullable final class_1297 entity,
            final boolean canDrawBackground,
            final boolean canSeeThrough,
            final boolean isScoreboard,
            final boolean shouldOverrideFontColor,
            final int overriddenFontColor,
            @Nullable final VisibilityIntegration.Settings visibilitySettings
    ) {
        // Every field is final and set once here, so the fields cannot be reassigned after
        // construction; the objects they point to are not copied.
        this.visibilitySettings = visibilitySettings;
        this.entity = entity;
        this.canDrawBackground = canDrawBackground;
        this.canSeeThrough = canSeeThrough;
        this.isScoreboard = isScoreboard;
        this.shouldOverrideFontColor = shouldOverrideFontColor;
        this.overriddenFontColor = overriddenFontColor;
    }
}
