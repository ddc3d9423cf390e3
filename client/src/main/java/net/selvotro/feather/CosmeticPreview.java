/*
 * Shows a player model wearing a chosen cosmetic inside a GUI box that the user can rotate by
 * dragging. equipCosmetic and setCosmetic resolve a slug through CosmeticsHandler into
 * CosmeticSettings and create the PreviewPlayerModel if none exists yet. Mouse press, drag and
 * release move the rotation angles. renderPreview builds a PlayerPreview from the box and the
 * stored angles and queues it on PhaseSceneQueue, while submitPreview sends one to a caller's
 * collector using a caller-given size and angles. A box must be set through equipCosmetic before
 * renderPreview or isInsidePreview do anything.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.FWorldPose;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public class CosmeticPreview {

    private final CosmeticsHandler cosmeticsHandler;
    private final PhaseSceneQueue sceneStorage;

    /**
     * Drag origin in GUI coordinates; -1 on both axes means no drag is in progress.
     */
    private int dragStartX = -1;
    private int dragStartY = -1;
    /**
     * The live angles shown while dragging; the saved pair below is the base each new drag adds
     * its offset to, and is updated only on release.
     */
    private float previewRotationX;
    private float previewRotationY;
    private float savedRotationX;
    private float savedRotationY;
    private PreviewPlayerModel previewPlayer;
    private CosmeticSettings equippedCosmetic;
    private RenderModPreview.Box previewBox;

    @Inject
    public CosmeticPreview(CosmeticsHandler cosmeticsHandler, PhaseSceneQueue sceneStorage) {
        this.cosmeticsHandler = cosmeticsHandler;
        this.sceneStorage = sceneStorage;
        // On each account switch the preview model is replaced with a fresh PreviewPlayerModel.
        AccountSwitchEvents.EVENT.register((AccountSwitchEvents) this::createPreviewPlayer);
    }

    public boolean hasPreview() {
        return previewBox != null && previewPlayer != null;
    }

    public boolean isInsidePreview(int mouseX, int mouseY) {
        if (!hasPreview()) {
            return false;
        }
        RenderModPreview.Box box = this.previewBox;
        // Box corners are divided by the GUI scale to compare them with mouse coordinates, e.g.
        // pos1 (100, 50) at scale 2 accepts mouseX from 50 and mouseY from 25.
        double scale = WindowInfo.getGuiScale();

        return mouseX >= box.getPos1().getX() / scale
                && mouseY >= box.getPos1().getY() / scale
                && mouseX <= box.getPos2().getX() / scale
                && mouseY <= box.getPos2().getY() / scale;
    }
    public void renderPreview(int mouseX, int mouseY) {
        if (!hasPreview()) {
            return;
        }
        RenderModPreview.Box box = this.previewBox;
        double scale = WindowInfo.getGuiScale();
        int boxWidth = box.getPos2().getX() - box.getPos1().getX();
        int boxHeight = box.getPos2().getY() - box.getPos1().getY();
        // Equals 0.3 of the box height in GUI units, e.g. a height of 400 at scale 2 gives (200 -
        // 80) / 2 = 60.
        int previewScale = (int) ((boxHeight / 2f - (boxHeight * 0.2f)) / scale);

        if (dragStartX != -1 && dragStartY != -1) {
            // Rotation follows the mouse while a drag is active, so it is applied here every frame
            // instead of waiting for a drag event.
            onMouseDragged(mouseX, mouseY);
        }

        FWorldPose pose = new FWorldPose();
        pose.translate(0, 0, 1000);

        AnimatablePlayerState playerState = RenderStateConverter.toRenderData(previewPlayer, 0xF000F0, 0f, true, null);

        // The model is centred horizontally and pushed down by previewScale from the box centre.
        // Pitch is atan(rotationY / 20) in degrees, halved, so it stays within ±45°; a drag of 20
        // pixels gives atan(1) = 45°, then 22.5°.
        PlayerPreview previewData = PlayerPreview.create(
                pose,
                playerState,
                this.equippedCosmetic,
                (int) ((box.getPos1().getX() + boxWidth / 2f) / scale),
                (int) ((box.getPos1().getY() + boxHeight / 2f) / scale) + previewScale,
                previewScale,
                this.previewRotationX,
                (float) Math.toDegrees(Math.atan(previewRotationY / 20)) / 2f,
                PlayerPreview.Offsets.ORIGIN
        );

        this.sceneStorage.submitScene(RenderPhase.GUI_END, (ISceneData) previewData);
    }

    public void update() {
        // Needs a box as well as a model, unlike advancePreview, which only needs the model.
        if (!this.hasPreview() || this.previewPlayer == null) return;
        this.previewPlayer.updateState();
    }

    public void onMousePressed(int mouseX, int mouseY, int mouseButton) {
        this.dragStartX = mouseX;
        this.dragStartY = mouseY;
    }

    public void onMouseDragged(int mouseX, int mouseY) {
        // A drag changes rotation only if it started inside the box.
        if (this.isInsidePreview(dragStartX, dragStartY)) {
            // Moving the mouse 30 pixels left from the press point adds 30 to the saved X angle.
            this.previewRotationX = this.dragStartX != -1 ? this.savedRotationX + (this.dragStartX - mouseX) : this.previewRotationX;
            this.previewRotationY = this.dragStartY != -1 ? this.savedRotationY + (this.dragStartY - mouseY) : this.previewRotationY;
        }
    }

    public boolean onMouseReleased() {
        boolean wasInBox = this.isInsidePreview(this.dragStartX, this.dragStartY);
        this.dragStartX = -1;
        this.dragStartY = -1;
        // Stores the current angles as the base for the next drag, so a later drag continues from
        // here and does not snap back.
        this.savedRotationX = this.previewRotationX;
        this.savedRotationY = this.previewRotationY;
        return wasInBox;
    }

    /**
     * Replaces the box even when it is null, which turns hasPreview off. Returns true only when
     * the slug resolves to a cosmetic; an unknown or null slug clears the equipped cosmetic.
     */
    public boolean equipCosmetic(@Nullable String cosmeticSlug, @Nullable RenderModPreview.Box box) {
        if (this.previewPlayer == null) this.createPreviewPlayer();

        Cosmetic cosmetic = null;
        if (cosmeticSlug != null) cosmetic = this.cosmeticsHandler.getCosmetic(cosmeticSlug);
        this.previewBox = box;

        if (cosmetic != null) this.setEquippedCosmetic(new CosmeticSettings(cosmetic));
        else this.setEquippedCosmetic(null);

        return cosmetic != null;
    }

    /**
     * Same lookup as equipCosmetic, but leaves the box unchanged.
     */
    public void setCosmetic(@Nullable String cosmeticSlug) {
        if (this.previewPlayer == null) this.createPreviewPlayer();
        Cosmetic cosmetic = cosmeticSlug == null ? null : this.cosmeticsHandler.getCosmetic(cosmeticSlug);
        this.setEquippedCosmetic(cosmetic == null ? null : new CosmeticSettings(cosmetic));
    }

    public void advancePreview() {
        if (this.previewPlayer != null) {
            this.previewPlayer.updateState();
        }
    }

    public void submitPreview(ISceneCollector collector, Transform transform, float width, float height, float rotationX, float rotationY) {
        if (this.previewPlayer == null) return;
        // No division by GUI scale here; width and height are used as given.
        int previewScale = (int) ((height / 2f - (height * 0.2f)));

        FWorldPose pose = new FWorldPose();
        // The caller's transform is applied first, so the depth translation happens in its local
        // space.
        pose.mulPose(transform.toMat4());
        pose.translate(0, 0, 1000);

        AnimatablePlayerState playerState = RenderStateConverter.toRenderData(previewPlayer, 0xF000F0, 0f, true, null);

        collector.submit(PlayerPreview.create(pose, playerState, this.equippedCosmetic,
                (int) (width / 2f),
                (int) (height / 2f) + previewScale,
                previewScale,
                rotationX,
                (float) Math.toDegrees(Math.atan(rotationY / 20)) / 2f,
                PlayerPreview.Offsets.ORIGIN
        ));
    }

    private void createPreviewPlayer() {
        this.previewPlayer = new PreviewPlayerModel();
    }

    public PreviewPlayerModel getPreviewPlayer() {
        return this.previewPlayer;
    }

    public void setEquippedCosmetic(CosmeticSettings equippedCosmeticDescriptor) {
        this.equippedCosmetic = equippedCosmeticDescriptor;
    }

    public CosmeticSettings getEquippedCosmetic() {
        return this.equippedCosmetic;
    }
}
