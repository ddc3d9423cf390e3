/*
 * Team tracker module that draws a marker above teammates, and can show their distance, during
 * world rendering. initialize hooks the entity render event; for each player who passes the
 * checks, the handler copies the pose matrix, computes a point toward the camera and calls
 * drawIndicator, which queues a distance label and a rotated gradient square into the scene queue.
 * The color comes from either the configured override or the local player's team, and teammates
 * are recognised by sharing the same team object with the local player.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_270;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Singleton
@ThemeBinding(primaryType = ModuleType.TEAM_TRACKER,secondaryType = @ModuleInfo2(translationKey = "wish.modulename.teamtracker",iconUrl = "https://assets.example/assets/game/mods/teamtracker.svg",description = "wish.moduledescription.teamtracker",sides = Module.Category.PVP))
public class TeamTracker extends ModBase<TeamTracker.TeamTrackerConfig> {

    private final class_310 minecraft;
    private final PhaseSceneQueue sceneStorage;

    @Inject
    TeamTracker(class_310 minecraft, PhaseSceneQueue sceneStorage) {
        this.minecraft = minecraft;
        this.sceneStorage = sceneStorage;
    }

    @Override
    public void initialize() {
        // Runs for every entity render; non-players, a missing local player, a disabled module, a
        // disabled indicator setting or a non-teammate all return before any drawing.
        EntityRenderListener.secondaryRenderEvent.subscribe((entity, x, y, z, poseStack) -> {
            if (!(entity instanceof class_1657)) return;
            final class_1657 player = (class_1657) entity;
            class_1657 mcPlayer = minecraft.field_1724;

            if (mcPlayer == null || !isEnabled() || !config.nametagIndicator || !isTeammate(player)) {
                return;
            }

            // The pose matrix is copied so later translate, rotate and scale calls do not alter
            // the caller's pose stack.
            final Matrix4f matrix = new Matrix4f(poseStack.method_23760().method_23761());

            // Negated render offset, lowered by one, giving a direction from the entity toward the
            // camera.
            class_243 diff = new class_243(-x, -y - 1.0, -z);
            double distance = mcPlayer.method_5739(player);

            // Normalizing and scaling by length minus 4 places the point 4 units short of the full
            // offset: an offset of length 10 becomes the unit direction times 6.
            class_243 adjustVector = scaleVector(diff.method_1029(), diff.method_1033() - 4);

            // Adds the 1 removed earlier back to y before drawing.
            drawIndicator(matrix, new class_243(adjustVector.field_1352, adjustVector.field_1351 + 1.0, adjustVector.field_1350), distance);
        });
    }

    private class_243 scaleVector(class_243 input, double amount) {
        return new class_243(input.field_1352 * amount, input.field_1351 * amount, input.field_1350 * amount);
    }

    private void drawIndicator(Matrix4f baseMatrix, class_243 renderPos, double distancePlayer) {
        final int size = config.indicatorSize;

        int renderColor = getRenderColor();

        // Works on another copy so the matrix passed in stays unchanged.
        Matrix4f matrix = new Matrix4f(baseMatrix);
        matrix.translate((float) renderPos.field_1352, (float) renderPos.field_1351, (float) renderPos.field_1350);

        // Applying the camera rotation makes the marker face the viewer.
        Quaternionf cameraOrientation = MinecraftAccess.getCameraRotation(class_310.method_1551());
        matrix.rotate(cameraOrientation);

        final float scaleVal = 1 / 32f;
        // The negative y scale flips the y axis, so positive y points down in the marker's local
        // space, as in screen coordinates.
        matrix.scale(scaleVal, -scaleVal, 1 / 16f);

        // Equals size times the square root of 2, divided by 2; with the default size 7 this is
        // about 4.95, and the translation moves the marker up by half that in the flipped axis.
        final float diagonal = (float) (size * 0.5 * Math.sqrt(2));
        matrix.translate(0, -diagonal / 2f, 0);

        // The label is queued before the 45 degree rotation, so the text stays upright; it sits
        // diagonal + 4 units to the right, and a distance of 12.3 is shown as "[13]".
        if (config.indicatorDistanceText) {
            final TextElement2 textData = new TextElement2(
                    RenderStateKey.NO_DEPTH,
                    new Transform(matrix),
                    diagonal + 4,
                    diagonal - Fonts.baseTextHeight() / 2f,
                    TextSequence.of("[" + (int) Math.ceil(distancePlayer) + "]"),
                    Brushes.fromArgb(renderColor)
            );

            sceneStorage.submitScene(RenderPhase.WORLD_AFTER_TRANSLUCENCY, (ISceneData) textData);
        }

        // A 45 degree turn about z turns the square into a diamond.
        matrix.rotate((float) Math.toRadians(45), 0, 0, 1);

        // Four color values built from renderColor with alpha factors 0, 0.75, 1 and 0.75.
        final CornerRadii2 renderColorBrush = new CornerRadii2(ColorUtil.multiplyAlpha(renderColor, 0.0F), ColorUtil.multiplyAlpha(renderColor, 0.75F), renderColor, ColorUtil.multiplyAlpha(renderColor, 0.75F));

        final BoxStyle style = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(renderColorBrush)
                .build();


        // Drawn at the local origin with side length size, using the rotated matrix.
        final BackgroundRenderCommand rectData = new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                new Transform(matrix),
                0, 0, 0,
                size,
                size,
                style
        );

        sceneStorage.submitScene(RenderPhase.WORLD_AFTER_TRANSLUCENCY,
                rectData
        );
    }

    /**
     * The configured color wins when the override is on; otherwise the team color is used.
     */
    public int getRenderColor() {
        int renderColor;
        if (config.teamColorOverride) {
            renderColor = config.teamColor.getRGB();
        } else {
            renderColor = getTeamColor();
        }
        return renderColor;
    }

    public boolean isTeammate(@NotNull class_1657 player) {
        class_1657 mainPlayer = minecraft.field_1724;
        if (mainPlayer == null) {
            return false;
        }

        // Excludes the local player, and requires a non-null team that is the same object as the
        // local player's team.
        return player != mainPlayer && player.method_5781() != null && player.method_5781() == mainPlayer.method_5781();
    }

    public int getTeamColor() {
        class_1657 mainPlayer = minecraft.field_1724;

        if (mainPlayer == null) {
            // Returns -1 for a missing player, team or team color.
            return -1;
        }

        class_270 team = mainPlayer.method_5781();
        if (team == null) {
            return -1;
        }

        Integer color = team.method_1202().method_532();
        if (color == null) {
            return -1;
        }
        // The team color is passed through withAlpha with 255 before being returned.
        return ColorUtil.withAlpha(color, 255);
    }

    /**
     * Settings fall into three sections by order value: highlighting (0 to 3), compass (10 to 11)
     * and general (50 to 54).
     */
    public static class TeamTrackerConfig extends ModuleConfig {

        @Order(
                value = 0
        )
        public ModDescriptor highlightingSection = new ModDescriptor("wish.titles.teamtracker.highlighting");

        @SettingInfo(
                key = "nametagIndicator",
                translationKey = "wish.modules.teamtracker.nametagIndicator",
                defaultValue = "true",
                order = @Order(
                        value = 1
                )
        )
        public boolean nametagIndicator;

        /**
         * Side length of the marker square, between 1 and 25, default 7; drawIndicator also
         * derives the label offset from it.
         */
        @SettingInfo(
                key = "indicatorSize",
                translationKey = "wish.modules.teamtracker.indicatorSize",
                defaultValue = "7",
                order = @Order(
                        value = 2
                )
        )
        @Range(
                min = 1,
                max = 25
        )
        public int indicatorSize;

        @SettingInfo(
                key = "indicatorDistanceText",
                translationKey = "wish.modules.teamtracker.indicatorDistanceText",
                defaultValue = "true",
                order = @Order(
                        value = 3
                )
        )
        public boolean indicatorDistanceText;

        @Order(
                value = 10
        )
        public ModDescriptor compassSection = new ModDescriptor("wish.titles.teamtracker.compass");

        /**
         * Reuses the shared "enabled" translation key, with its own settings key "compass".
         */
        @SettingInfo(
                key = "compass",
                translationKey = "wish.commonterm.enabled",
                defaultValue = "true",
                order = @Order(
                        value = 11
                )
        )
        public boolean compass;

        // General

        @Order(
                value = 50
        )
        public ModDescriptor generalSection = new ModDescriptor("wish.titles.general");

        @SettingInfo(
                key = "teamColorOverride",
                translationKey = "wish.modules.teamtracker.teamColorOverride",
                defaultValue = "false",
                order = @Order(
                        value = 51
                )
        )
        public boolean teamColorOverride;

        /**
         * Depends on teamColorOverride; its default is written as "0/255/0".
         */
        @SettingInfo(
                key = "teamColor",
                translationKey = "wish.modules.teamtracker.teamColor",
                dependsOn = @Dependency(
                        key = "teamColorOverride"
                ),
                defaultValue = "0/255/0",
                order = @Order(
                        value = 52
                )
        )
        public Color teamColor;

        @SettingInfo(
                key = "limitVisibleDistance",
                translationKey = "wish.modules.teamtracker.limitVisibleDistance",
                defaultValue = "false",
                order = @Order(
                        value = 53
                )
        )
        public boolean limitVisibleDistance;

        /**
         * Depends on limitVisibleDistance; the range runs from 16 to 1024 in steps of 4, default
         * 65.
         */
        @SettingInfo(
                key = "distanceLimit",
                translationKey = "wish.modules.teamtracker.distanceLimit",
                dependsOn = @Dependency(
                        key = "limitVisibleDistance"
                ),
                defaultValue = "65",
                order = @Order(
                        value = 54
                )
        )
        @Range(
                min = 16,
                step = 4,
                max = 1024
        )
        public int distanceLimit;

    }

}
