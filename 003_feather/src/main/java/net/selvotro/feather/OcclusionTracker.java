/*
 * Measures how a cosmetic's bounding box corners move when projected with the current render phase
 * matrix, rescaled and back-projected, and turns the smallest resulting distance ratio into an
 * offset. Per use, reset() clears the running results, update() stores the voice user settings
 * entry and size and fetches the box, and computeOffset() builds a matrix, projects the box center
 * and runs checkCorner over all eight corners. Those checks update occluded, minDepth and
 * depthOffset, which computeOffset folds into its result. Without reset() between uses, the
 * smallest ratio from an earlier call keeps winning.
 */
package net.selvotro.feather;

import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class OcclusionTracker {
    private int width;
    private int height;
    private boolean occluded = false;
    /**
     * Starts at Float.MAX_VALUE so the first finite corner ratio replaces it; reset() restores
     * this value.
     */
    private float minDepth = Float.MAX_VALUE;
    private float depthOffset = 0.0f;
    private VoiceUserSettings entry;
    private BoundingBox2 bounds;
    private static final float VIEW_SCALE = 16.0f;
    private static final float PIXEL_SIZE = 0.0625f;

    public void reset() {
        this.width = 0;
        this.height = 0;
        this.occluded = false;
        this.depthOffset = 0.0f;
        this.minDepth = Float.MAX_VALUE;
    }

    /**
     * Must run before getCenter or computeOffset, which read entry without a null check.
     */
    public void update(VoiceUserSettings entry, int width, int height) {
        this.entry = entry;
        this.width = width;
        this.height = height;
        // When all three flags are false, bounds keep their previous value, and getCenter then
        // returns entry.position without reading them.
        if (!this.entry.legacy && !this.entry.showNametag && !this.entry.enabled) return;

        this.bounds = getBoundingBox(new MatrixStack(4, 2));
    }

    /**
     * When enabled, the midpoint of each axis of the stored bounds, e.g. x from -2 to 4 gives 1.
     */
    public Vector3f2 getCenter() {
        if (!this.entry.enabled) {
            return this.entry.position;
        }
        return new Vector3f2((this.bounds.getMinX() + this.bounds.getMaxX()) / 2.0f, (this.bounds.getMinY() + this.bounds.getMaxY()) / 2.0f, (this.bounds.getMinZ() + this.bounds.getMaxZ()) / 2.0f);
    }

    public float computeOffset(float zOffset) {
        // Half the height times the entry scale, e.g. height 32 and scale 1.5 give 24.
        var baseOffset = (float)((double)this.height / 2.0 * this.entry.scale);

        // Cloaks, auras and shields skip the projection and always get baseOffset.
        if (this.entry.hud.getType() == CosmeticItem.CosmeticType.CLOAKS || this.entry.hud.getType() == CosmeticItem.CosmeticType.AURAS || this.entry.hud.getType() == CosmeticItem.CosmeticType.SHIELDS)
            return baseOffset;

        if (!this.entry.showNametag && !this.entry.legacy) return baseOffset;

        // Uniform scale for the matrix: half the height times 0.0625, e.g. height 32 gives 1.
        float halfSize = (float) this.height / 2.0f * 0.0625f;
        Vector3f2 center = this.getCenter();

        MatrixStack context = new MatrixStack(4, 2);

        // Move along the z axis by the given offset
        context.translate(0.0f, 0.0f, zOffset);

        context.scale(halfSize, halfSize, halfSize);

        context.rotate(class_7833.field_40716.rotationDegrees(-this.entry.offsetX));

        context.rotate(class_7833.field_40714.rotationDegrees(this.entry.offsetY));

        // Move the center of the bounds to the origin
        context.translate(-center.x, -center.y, -center.z);

        RenderGraphExecutor executor = GuiceServices.getInstance(RenderGraphExecutor.class);
        // The phase matrix is copied before being inverted, so the phase state itself is left
        // unchanged.
        Matrix4f view = new Matrix4f(executor.getPassScheduler().getPhaseState(executor.getCurrentPhase()).matrix);
        Matrix4f viewInverse = new Matrix4f(view);
        viewInverse.invert();

        Vector4f centerPoint = new Vector4f(center.x, center.y, center.z, 1.0f);

        // Center transformed by the context matrix
        Vector4f contextPoint = Matrix4fExtension.transformVector4f(context.peek(), centerPoint);

        // Center projected with the current phase matrix
        Vector4f projected = Matrix4fExtension.transformVector4f(view, VectorMath.copy(contextPoint));
        // Perspective divide
        projected.mul(1.0f / projected.w());

        // Check all corners of the bounding box
        this.checkBoxCorners(context, viewInverse, contextPoint, projected);

        // Legacy entries without a nametag keep baseOffset unless at least one corner came back
        // with a ratio below 1.
        if (this.entry.legacy && !this.entry.showNametag && !this.occluded) return baseOffset;

        // E.g. height 32, depthOffset 8 and minDepth 0.5 give (16 - 8) * 0.5 = 4.
        return (float)(((double)this.height / 2.0 - (double)this.depthOffset) * (double)this.minDepth);
    }

    /**
     * Checks the eight corners of the box built with the same context matrix, bottom face then top
     * face; the order does not affect the outcome, since only the minimum ratio and an any-corner
     * occluded flag are kept.
     */
    private void checkBoxCorners(MatrixStack matrixStack, Matrix4f viewInverse, Vector4f contextPoint, Vector4f projected) {
        MutableBox box = this.getBoundingBox(matrixStack);

        Vector4f corner = new Vector4f();

        // Corners at min Y
        corner.set(box.getMinX(), box.getMinY(), box.getMinZ(), 1.0f);
        this.checkCorner(viewInverse, corner, contextPoint, projected);

        corner.set(box.getMaxX(), box.getMinY(), box.getMinZ(), 1.0f);
        this.checkCorner(viewInverse, corner, contextPoint, projected);

        corner.set(box.getMaxX(), box.getMinY(), box.getMaxZ(), 1.0f);
        this.checkCorner(viewInverse, corner, contextPoint, projected);

        corner.set(box.getMinX(), box.getMinY(), box.getMaxZ(), 1.0f);
        this.checkCorner(viewInverse, corner, contextPoint, projected);

        // Corners at max Y
        corner.set(box.getMinX(), box.getMaxY(), box.getMinZ(), 1.0f);
        this.checkCorner(viewInverse, corner, contextPoint, projected);

        corner.set(box.getMaxX(), box.getMaxY(), box.getMinZ(), 1.0f);
        this.checkCorner(viewInverse, corner, contextPoint, projected);

        corner.set(box.getMaxX(), box.getMaxY(), box.getMaxZ(), 1.0f);
        this.checkCorner(viewInverse, corner, contextPoint, projected);

        corner.set(box.getMinX(), box.getMaxY(), box.getMaxZ(), 1.0f);
        this.checkCorner(viewInverse, corner, contextPoint, projected);
    }

    private void checkCorner(Matrix4f viewInverse, Vector4f corner, Vector4f contextPoint, Vector4f projected) {
        // Distance between the corner and the transformed center
        float baseLength = VectorMath.length(VectorMath.subtract(VectorMath.copy(corner), contextPoint));

        RenderGraphExecutor executor = GuiceServices.getInstance(RenderGraphExecutor.class);
        Vector4f screen = Matrix4fExtension.transformVector4f(new Matrix4f(executor.getPassScheduler().getPhaseState(executor.getCurrentPhase()).matrix), corner);
        screen.mul(1.0f / screen.w());

        // Scale x and y relative to the projected center depth so the larger of them becomes 1
        screen.add(0.0f, 0.0f, -projected.z(), 0.0f);
        // Divides every component so the larger of |x| and |y| becomes 1, e.g. (0.5, -2) becomes
        // (0.25, -1); z was shifted by the center depth first, so only its distance from that
        // depth is scaled.
        screen.mul(1.0f / Math.max(Math.abs(screen.x()), Math.abs(screen.y())));
        screen.add(0.0f, 0.0f, projected.z(), 0.0f);
        // w is forced back to 1 after the scaling so the inverse transform treats the result as a
        // point.
        VectorMath.setWToOne(screen);

        // Back-project with the inverse matrix
        Vector4f ray = Matrix4fExtension.transformVector4f(viewInverse, screen);
        ray.mul(1.0f / ray.w());

        // Ratio of the back-projected distance to the original corner distance
        float ratio = VectorMath.length(VectorMath.subtract(ray, contextPoint)) / baseLength;

        // A ratio below 1 means the back-projected point lies closer to the center than the corner
        // did; one such corner marks the box occluded until reset.
        if (ratio < 1.0f) {
            this.occluded = true;
        }
        // Keep the smallest ratio found
        if (ratio < this.minDepth) {
            this.minDepth = ratio;
            // Depends only on height and volume, e.g. height 32 and volume 0.25 give 8, so it is
            // the same whichever corner sets the minimum.
            this.depthOffset = (float)this.height * this.entry.volume;
        }
    }

    /**
     * The box comes from the settings of the renderer for entry.hud; a missing renderer or missing
     * settings yields an empty box.
     */
    private MutableBox getBoundingBox(MatrixStack context) {
        PlayerRenderCallback playerCallback = CosmeticsRenderManager.INSTANCE.getRenderer(this.entry.hud);

        if(playerCallback == null) {
            return MutableBox.createEmpty();
        }

        CosmeticProvider provider = playerCallback.getSettings();

        if(provider == null) {
            return MutableBox.createEmpty();
        }

        return provider.createRenderer(context);
    }
}
