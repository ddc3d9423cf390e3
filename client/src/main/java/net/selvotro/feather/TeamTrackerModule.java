/*
 * Draws a camera-facing gradient square turned by 45 degrees, with an optional "[distance]" label,
 * above each teammate of the local player. initialize registers a per-entity render callback that
 * keeps only teammates and hands off to drawIndicator, plus an end-of-frame callback that ends the
 * highlighter batch. drawIndicator snapshots the current model matrix into elements and submits
 * them to the injected HudLayerRenderer for the WORLD_AFTER_TRANSLUCENCY phase. getIndicatorColor
 * and getTeamColor choose the color, and isTeammate compares team references; each RenderMatrices
 * push in this flow is matched by a pop in reverse order.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_7833;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_270;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

@Singleton
@ThemeBinding(primaryType = ModuleType.TEAM_TRACKER, secondaryType = @ModuleInfo2(translationKey = "feather.modulename.teamtracker", iconUrl = "https://static.example/game/mods/teamtracker.svg", description = "feather.moduledescription.teamtracker", sides = Module.Category.PVP))
/**
 * Team tracker module. Adds a colored indicator quad and distance label above nametags for
 * teammates, and handles related configuration.
 */
public class TeamTrackerModule extends ModBase<TeamTrackerModule.TeamTrackerSettings> {

    /**
     * Its batch is ended once per frame by the renderLastEvent listener registered in initialize.
     */
    private final CubeRenderer highlighter = new RenderBuffers();
    private final class_310 client;
    private final HudLayerRenderer batcher;

    @Inject
    TeamTrackerModule(class_310 client, HudLayerRenderer batcher) {
        this.client = client;
        this.batcher = batcher;
    }

    @Override
    public void initialize() {
        EntityRenderListener.secondaryRenderEvent.register((player, x, y, z, poseStack) -> {
            // Only class_1657 entities are considered; any other entity leaves the callback at
            // once.
            if (!(player instanceof class_1657 playerEntity)) {
                return;
            }

            class_1657 character = this.client.field_1724;
            if (character == null) {
                return;
            }

            // All three checks must pass; isTeammate also rejects the local player itself, so no
            // indicator is drawn over one's own model.
            if (isEnabled3() && config.nametagIndicator && isTeammate(playerEntity)) {
                RenderMatrices.pushPose(poseStack);
                RenderMatrices.pushStack();

                // Negates the callback's x, y and z offsets and lowers Y by one; that one is added
                // back to Y when the point is passed to drawIndicator.
                var realScalar = new class_243(-x, -y - 1, -z);
                var distance = character.method_5739(playerEntity);

                // Rescales the method_1029 result by the method_1033 value minus 4, so the point
                // passed on depends on both results of realScalar.
                var scaledScalar = scaleVector(realScalar.method_1029(), realScalar.method_1033() - 4);

                drawIndicator(new class_243(scaledScalar.field_1352, scaledScalar.field_1351 + 1, scaledScalar.field_1350), distance);

                // Pops in the reverse order of the pushes above, so the caller's poseStack and the
                // matrix stack are left as they were.
                RenderMatrices.popStack();
                RenderMatrices.popPose();
            }
        });

        RenderEvents.renderLastEvent.register(context -> highlighter.endBatch());
    }

    private class_243 scaleVector(class_243 vec, double scalar) {
        return new class_243(vec.field_1352 * scalar, vec.field_1351 * scalar, vec.field_1350 * scalar);
    }

    private void drawIndicator(class_243 relative, double distance) {
        var indicatorSize = config.indicatorSize;
        var indicatorColor = getIndicatorColor();

        RenderMatrices.pushStack();
        RenderMatrices.translateDouble(relative.field_1352, relative.field_1351, relative.field_1350);

        // Face the camera, then flip Y and scale down
        RenderMatrices.rotate(GameAccessUtil.getCameraRotation(class_310.method_1551()));
        // The negative Y factor flips the sign of every Y offset applied afterwards; X and Y
        // shrink 32-fold and Z 16-fold.
        RenderMatrices.scaleDouble(1 / 32d, -1 / 32d, 1 / 16d);
        // Half the diagonal of a square with side indicatorSize: the default 7 gives 7 × 0.5 ×
        // 1.414 ≈ 4.95, used for the shift below and to place the label.
        float indicatorRenderSize = (float) (indicatorSize * 0.5 * Math.sqrt(2));
        RenderMatrices.translate(0, -indicatorRenderSize / 2, 0);


        // Checked once and reused for both the label and the quad; when it is false the label is
        // skipped with no message, while the quad logs a warning below.
        boolean canRenderBatch = batcher.isSubmittable(RenderPhase.WORLD_AFTER_TRANSLUCENCY);

        if (config.indicatorDistanceText && canRenderBatch) {
            // The label sits indicatorRenderSize + 4 to the side and is centered vertically on
            // indicatorRenderSize with half a line height; the distance is rounded up, so 12.3
            // shows as "[13]". The matrix is copied here so the 45-degree rotation applied later
            // does not move the text.
            Placement distanceText = new Placement(ValueKey.DEFAULT_SECONDARY,
                    new Matrix4f(RenderMatrices.currentModelMatrix()),
                    indicatorRenderSize + 4,
                    indicatorRenderSize - TextRenderHelper.getLineHeight() / 2f,
                    FormattedText.plain("[" + (int) Math.ceil(distance) + "]"),
                    TextureFactory.fromColor(indicatorColor));

            batcher.submit(RenderPhase.WORLD_AFTER_TRANSLUCENCY, distanceText);
        }

        // Rotate the quad by 45 degrees
        RenderMatrices.rotate(class_7833.field_40716.rotationDegrees(45));

        // Build base colors
        int baseFull = indicatorColor;
        int zeroAlpha = ColorUtil.multiplyAlpha(indicatorColor, 0f);
        int midAlpha = ColorUtil.multiplyAlpha(indicatorColor, 0.75f);

        // Per-corner colors: transparent, 75% alpha, full color, 75% alpha
        HashKey colors = new HashKey(
                zeroAlpha, midAlpha,
                baseFull,
                midAlpha
        );

        ShapeStyle quadStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(colors)
                .build();

        // The quad spans indicatorSize by indicatorSize from the origin of the rotated, scaled
        // matrix, and is given its own copy of that matrix so later stack changes do not affect
        // it.
        PlacedElement quad = new PlacedElement(
                RenderLayer.WITH_CATEGORY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                0,
                0,
                0,
                indicatorSize,
                indicatorSize,
                quadStyle
        );

        if (canRenderBatch) {
            batcher.submit(RenderPhase.WORLD_AFTER_TRANSLUCENCY, quad);
        } else {
            FeatherLog.ConditionalLog.warnIn("TeamTracker", "Cannot submit nametag indicator to batch, not in a supported phase: " + RenderPhase.WORLD_AFTER_TRANSLUCENCY);
        }
        // Balances the pushStack at the top of this method and restores the matrix stack for the
        // caller.
        RenderMatrices.popStack();
    }

    public int getIndicatorColor() {
        // With the override on, the configured java.awt.Color is used, whose getRGB carries alpha
        // in its top byte; otherwise the local team's color is looked up on every call.
        return config.teamColorOverride ? config.teamColor.getRGB() : getTeamColor();
    }

    public boolean isTeammate(@NotNull class_1657 entity) {
        var character = this.client.field_1724;
        if (character != null && entity != character) {
            // Teams are compared by reference and a null team never matches, so two players who
            // both have no team are not counted as teammates.
            return entity.method_5781() != null && entity.method_5781() == character.method_5781();
        } else {
            // Also reached when there is no local player or when the entity is the local player
            // itself.
            return false;
        }
    }

    /**
     * Returns the team-provided color as ARGB integer, or white if none available.
     */
    public int getTeamColor() {
        // Each missing link, whether no local player, no team or no color from method_532, falls
        // back to opaque white.
        class_1657 player = client.field_1724;
        if (player == null) {
            return 0xFFFFFFFF;
        }

        class_270 abstractTeam = player.method_5781();
        if (abstractTeam == null) {
            return 0xFFFFFFFF;
        }

        Integer color = abstractTeam.method_1202().method_532();
        if (color == null) {
            return 0xFFFFFFFF;
        }

        // Ensure full alpha is present
        return ColorUtil.withAlpha(color, 0xFF);
    }

    public static class TeamTrackerSettings extends ModuleConfig {

        @Order(value = 0)
        public ModInfo highlightingTitle = new ModInfo("feather.titles.teamtracker.highlighting");

        @SettingInfo(key = "nametagIndicator", translationKey = "feather.modules.teamtracker.nametagIndicator", defaultValue = "true", order = @Order(value = 1))
        public boolean nametagIndicator;

        @SettingInfo(key = "indicatorSize", translationKey = "feather.modules.teamtracker.indicatorSize", defaultValue = "7", order = @Order(value = 2))
        @Range(min = 1, max = 25)
        public int indicatorSize;

        @SettingInfo(key = "indicatorDistanceText", translationKey = "feather.modules.teamtracker.indicatorDistanceText", defaultValue = "true", order = @Order(value = 3))
        public boolean indicatorDistanceText;

        @Order(value = 10)
        public ModInfo compassTitle = new ModInfo("feather.titles.teamtracker.compass");

        @SettingInfo(key = "compass", translationKey = "feather.commonterm.enabled", defaultValue = "true", order = @Order(value = 11))
        public boolean compass;

        @Order(value = 50)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @SettingInfo(key = "teamColorOverride", translationKey = "feather.modules.teamtracker.teamColorOverride", defaultValue = "false", order = @Order(value = 51))
        public boolean teamColorOverride;

        @SettingInfo(
                key = "teamColor",
                translationKey = "feather.modules.teamtracker.teamColor",
                dependsOn = @Dependency(key = "teamColorOverride"),
                defaultValue = "0/255/0",
                order = @Order(value = 52)
        )
        public Color teamColor;


        @SettingInfo(key = "limitVisibleDistance", translationKey = "feather.modules.teamtracker.limitVisibleDistance", defaultValue = "false", order = @Order(value = 53))
        public boolean limitVisibleDistance;

        @SettingInfo(
                key = "distanceLimit",
                translationKey = "feather.modules.teamtracker.distanceLimit",
                dependsOn = @Dependency(key = "limitVisibleDistance"),
                defaultValue = "65",
                order = @Order(value = 54)
        )
        @Range(min = 16, step = 4, max = 1024)
        public int distanceLimit;

    }

}
