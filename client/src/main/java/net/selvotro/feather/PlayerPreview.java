/*
 * Holds the fixed inputs for drawing a preview player model: pose, animated player state, an
 * optional cosmetic, screen position, scale, rotations, anchor and fit radius. It acts as both
 * geometry and scene data, reporting material id 0 and no transparency. Each construction is
 * recorded with SceneDataTracker after the preview-player check. The with* methods return the same
 * instance when the value is unchanged and an otherwise identical copy when it differs.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldPose;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import org.jetbrains.annotations.Nullable;

public class PlayerPreview implements IGeometryData, ISceneData {

    private static final FeatherAssert CHECKER = Assertions.forName("PreviewPlayerData");

    public final IWorldPose pose;
    public final AnimatablePlayerState playerState;
    public final @Nullable CosmeticSettings previewCosmetic;

    public final int x;
    public final int y;
    public final float scale;
    public final float rotX;
    public final float rotY;
    public final Vector3f2 anchor;
    public final float fitRadius;

    public final boolean showEquippedCosmetics;

    public PlayerPreview(
            IWorldPose pose,
            AnimatablePlayerState playerState,
            @Nullable CosmeticSettings previewCosmetic,
            int x,
            int y,
            float scale,
            float rotX,
            float rotY,
            Vector3f2 anchor
    ) {
        // Starts with a fit radius of 0 and equipped cosmetics hidden. The create factory takes
        // the same arguments and differs only in showing them.
        this(pose, playerState, previewCosmetic, x, y, scale, rotX, rotY, anchor, 0f, false);
    }

    private PlayerPreview(
            IWorldPose pose,
            AnimatablePlayerState playerState,
            @Nullable CosmeticSettings previewCosmetic,
            int x,
            int y,
            float scale,
            float rotX,
            float rotY,
            Vector3f2 anchor,
            float fitRadius,
            boolean showEquippedCosmetics
    ) {
        // Checks that the state belongs to a preview player before the instance is recorded or any
        // field is set.
        CHECKER.that(playerState.isPreviewPlayer(), "Player state is not for preview");
        SceneDataTracker.recordCreation(this);
        this.pose = pose;
        this.playerState = playerState;
        this.previewCosmetic = previewCosmetic;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotX = rotX;
        this.rotY = rotY;
        this.anchor = anchor;
        this.fitRadius = fitRadius;
        this.showEquippedCosmetics = showEquippedCosmetics;
    }

    public IWorldPose getPose() {
        return this.pose;
    }

    public static PlayerPreview create(
            IWorldPose pose,
            AnimatablePlayerState playerState,
            @Nullable CosmeticSettings previewCosmetic,
            int x,
            int y,
            float scale,
            float rotX,
            float rotY,
            Vector3f2 anchor
    ) {
        return new PlayerPreview(pose, playerState, previewCosmetic, x, y, scale, rotX, rotY, anchor, 0f, true);
    }

    public PreviewPlayerModel getModel() {
        return this.playerState.getPreviewPlayer();
    }

    @Override
    public long getMaterialUID() {
        return 0L;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    public PlayerPreview withPose(IWorldPose pose) {
        // Compares poses by reference, so an equal but distinct pose object still produces a new
        // instance, which is recorded again.
        return this.pose == pose ? this : new PlayerPreview(pose, this.playerState, this.previewCosmetic, this.x, this.y, this.scale, this.rotX, this.rotY, this.anchor, this.fitRadius, this.showEquippedCosmetics);
    }

    public PlayerPreview withPlayerState(AnimatablePlayerState playerState) {
        return this.playerState == playerState ? this : new PlayerPreview(this.pose, playerState, this.previewCosmetic, this.x, this.y, this.scale, this.rotX, this.rotY, this.anchor, this.fitRadius, this.showEquippedCosmetics);
    }

    public PlayerPreview withFitRadius(float fitRadius) {
        // Uses float ==, so withFitRadius(Float.NaN) always builds a new instance, because NaN
        // never equals itself.
        return this.fitRadius == fitRadius ? this : new PlayerPreview(this.pose, this.playerState, this.previewCosmetic, this.x, this.y, this.scale, this.rotX, this.rotY, this.anchor, fitRadius, this.showEquippedCosmetics);
    }

    public static class Offsets {

        /**
         * Anchor presets: the origin, and a point 16 units up the Y axis.
         */
        public static final Vector3f2 ORIGIN = new Vector3f2(0, 0, 0);
        public static final Vector3f2 TOP = new Vector3f2(0, 16, 0);

    }

}
