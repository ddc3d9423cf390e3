/*
 * Estimates a conservative box that a player and an animated cosmetic emote can fill, then builds
 * a matrix that centers and shrinks that box into a preview. The constructor turns each registered
 * bone's initial pose and keyframes into per-axis intervals (BoneTransform made of Range values).
 * It merges the live player model pose into bones that match a ModelAnchor, then sweeps fixed body
 * boxes and the emote's cubes through those intervals. The results stay in emoteBounds and
 * bodyBounds, which fitMatrix reads on each call; measureBone and addBoxCorners share the
 * tmpVector scratch.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.FWorldMatrixStack;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.cache.object.GeoCube;
import net.selvotro.geckolib.geckolib.cache.object.GeoQuad;
import net.selvotro.geckolib.geckolib.cache.object.GeoVertex;
import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import net.selvotro.geckolib.geckolib.core.animation.Animation;
import net.selvotro.geckolib.geckolib.core.animation.EasingType;
import net.selvotro.geckolib.geckolib.core.keyframe.AnimationPoint;
import net.selvotro.geckolib.geckolib.core.keyframe.BoneAnimation;
import net.selvotro.geckolib.geckolib.core.keyframe.Keyframe;
import net.selvotro.geckolib.geckolib.core.keyframe.KeyframeStack;
import net.selvotro.geckolib.geckolib.core.state.BoneSnapshot;
import net.selvotro.geckolib.geckolib.util.RenderUtils;
import net.selvotro.geckolib.shadowed.eliotlash.mclib.math.Constant;
import net.selvotro.geckolib.shadowed.eliotlash.mclib.math.IValue;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

public class EmoteBounds {
    private static final ModelAnchor[] ANCHORS = ModelAnchor.values();
    /**
     * Boxes in sixteenths, indexed by ModelAnchor ordinal; the constructor divides each by 16
     * before use.
     */
    private static final BoundingBox2[] BOXES = {
        new BoundingBox2(-4.5f, -8.5f, -4.5f, 4.5f, 0.5f, 4.5f),
        new BoundingBox2(-4.5f, -0.5f, -2.5f, 4.5f, 12.5f, 2.5f),
        new BoundingBox2(-1.5f, -2.5f, -2.5f, 3.5f, 10.5f, 2.5f),
        new BoundingBox2(-3.5f, -2.5f, -2.5f, 1.5f, 10.5f, 2.5f),
        new BoundingBox2(-2.5f, -0.5f, -2.5f, 2.5f, 12.5f, 2.5f),
        new BoundingBox2(-2.5f, -0.5f, -2.5f, 2.5f, 12.5f, 2.5f)
    };
    /**
     * Indexed by ModelAnchor ordinal; applyPivot subtracts one and undoPivot adds it back.
     */
    private static final Vector3f[] PIVOTS = {
        new Vector3f(),
        new Vector3f(),
        new Vector3f(5.0f, 2.0f, 0.0f),
        new Vector3f(-5.0f, 2.0f, 0.0f),
        new Vector3f(1.9f, 12.0f, 0.0f),
        new Vector3f(-1.9f, 12.0f, 0.0f)
    };
    /**
     * Union of bodyBounds and the transformed cube bounds of the root bones; fitMatrix takes its Y
     * center and extents.
     */
    private final BoundingBox emoteBounds = BoundingBox.empty();
    /**
     * Only the non-arm anchor boxes; fitMatrix takes its X center so horizontal centering ignores
     * the cubes.
     */
    private final BoundingBox bodyBounds = BoundingBox.empty();
    private final Vector3f tmpVector = new Vector3f();

    public EmoteBounds(EmotePlayback emote, @Nullable Animation animation, PlayerModelHolder model, boolean scaleLayers) {
        Map<String, BoneAnimation> map = new HashMap<>();
        if (animation != null) {
            for (BoneAnimation a : animation.boneAnimations()) map.put(a.boneName(), a);
        }

        IdentityHashMap<CoreGeoBone, BoneTransform> tfs = new IdentityHashMap<>();
        for (CoreGeoBone bone : (Collection<CoreGeoBone>) (Collection) emote.getCosmeticModel().getAnimationProcessor()
                .getRegisteredBones()) {
            BoneSnapshot init = bone.getInitialSnapshot();
            BoneTransform tf = new BoneTransform(init, map.get(bone.getName()));
            ModelAnchor anchor = ModelAnchor.getAnchorByIdentifier(bone.getName());
            if (anchor != null) {
                // The model part's current values are moved by the anchor pivot and sign-flipped,
                // then unioned in, so the bone's ranges cover both the emote's values and the live
                // player pose.
                BoneTransform modelTf = new BoneTransform(anchor.getModelPart().apply(model.getPlayerModel()), anchor);
                modelTf.applyPivot(PIVOTS[anchor.ordinal()]);
                tf.accumulate(modelTf);
            }
            tfs.put(bone, tf);
        }

        for (ModelAnchor anchor : ANCHORS) {
            if (anchor == ModelAnchor.LEFT_ARM || anchor == ModelAnchor.RIGHT_ARM) continue;
            CoreGeoBone geo = (CoreGeoBone)emote.getCosmeticModel().getBone(anchor.getBoneIdentifier()).orElse(null);
            BoneTransform tf = new BoneTransform(anchor.getModelPart().apply(model.getPlayerModel()), anchor);
            // The player pose is replaced by the accumulated bone transform only when the emote
            // animates the matching bone.
            if (geo != null && map.containsKey(geo.getName())) {
                // Copying first keeps undoPivot from rewriting the arrays stored in tfs, which
                // computeBoneBounds reads later.
                tf = new BoneTransform(tfs.get(geo));
                tf.undoPivot(PIVOTS[anchor.ordinal()]);
            }
            BoundingBox2 box0 = BOXES[anchor.ordinal()];
            BoundingBox box = new BoundingBox(
                box0.getMinX() / 16.0f, box0.getMinY() / 16.0f, box0.getMinZ() / 16.0f,
                box0.getMaxX() / 16.0f, box0.getMaxY() / 16.0f, box0.getMaxZ() / 16.0f
            );
            this.bodyBounds.include(tf.toBounds(box, new Vector3f()));
        }
        this.emoteBounds.include(this.bodyBounds);

        // Cube bounds pass through the base offset plus a small upward shift before joining
        // emoteBounds, while bodyBounds is added as is.
        if (emote.hasCubes()) {
            FWorldMatrixStack stack = new FWorldMatrixStack();
            FirstPersonArmTransforms.applyBaseOffset(stack);
            stack.translate(0.0f, 0.01f, 0.0f);

            for (CoreGeoBone bone : emote.getCosmeticModel().getRootBones()) {
                // The layer scale is applied once per root; children get 1.0 because the root's
                // transform already wraps their boxes.
                float scale = scaleLayers ? 1.025f : 1.0f;
                BoundingBox box = this.computeBoneBounds((GeoBone)bone, tfs, scale, true);
                // A root whose box has a non-finite X size is skipped so it cannot spread
                // infinities or NaN into emoteBounds.
                if (Float.isFinite(box.getXSize())) {
                    this.addBoxCorners(this.emoteBounds, stack.last(), box);
                }
            }
        }
    }

    /**
     * Maps both stored boxes into the space of inverse(pose) times matrix, then returns pose,
     * translate(x, y), scale, translate(-cx, -cy) and that space, which puts (cx, cy) at (data.x,
     * data.y). The radius is the hypotenuse of the larger horizontal and vertical half-extents
     * around that point, and the scale only shrinks: radius 2 with fitRadius 1 gives 0.5, radius
     * 0.5 keeps 1.0. A zero or non-finite radius returns matrix unchanged.
     */
    public Matrix4f fitMatrix(PlayerPreview data, Matrix4f matrix) {
        Matrix4f ms = new Matrix4f(data.pose.pose()).invert().mul(matrix);
        BoundingBox box = BoundingBox.empty();
        this.addBoxCorners(box, ms, this.emoteBounds);
        BoundingBox bodyBounds = BoundingBox.empty();
        this.addBoxCorners(bodyBounds, ms, this.bodyBounds);
        float cx = bodyBounds.getCenterX();
        float cy = box.getCenterY();
        float radius = (float)Math.hypot(
            Math.max(cx - box.getMinX(), box.getMaxX() - cx), Math.max(cy - box.getMinY(), box.getMaxY() - cy)
        );
        if (Float.isFinite(radius) && radius > 0.0f) {
            float scale = Math.min(1.0f, data.fitRadius / radius);
            return new Matrix4f(data.pose.pose()).translate(data.x, data.y, 0.0f).scale(scale).translate(-cx, -cy, 0.0f).mul(ms);
        }
        return matrix;
    }

    /**
     * Returns the box of a bone and its descendants in the parent's space: the bone's own vertices
     * are joined with each child's already transformed box, and the union goes through a copy of
     * the bone's intervals around its pivot in sixteenths. Children get scale 1.0 and root false,
     * so the layer scale and arm changes apply only at the top.
     */
    private BoundingBox computeBoneBounds(GeoBone gb, Map<CoreGeoBone, BoneTransform> tfs, float scale, boolean root) {
        BoundingBox box = this.measureBone(gb);

        for (GeoBone child : (List<GeoBone>) (List) gb.getChildBones()) {
            BoundingBox childBox = this.computeBoneBounds(child, tfs, 1.0f, false);
            box.include(childBox);
        }

        if (!Float.isFinite(box.getXSize())) {
            return box;
        } else {
            BoneTransform tf = new BoneTransform(tfs.get(gb));

            for (int i = 0; i < 3; i++) {
                tf.scale[i] = tf.scale[i].scale((double)scale);
            }

            // For root arm bones the Y offset range is extended 0.4 lower and the X scale range
            // 0.2 lower.
            if (root && (gb.getName().equals(ModelAnchor.LEFT_ARM.getBoneIdentifier()) || gb.getName().equals(ModelAnchor.RIGHT_ARM.getBoneIdentifier()))) {
                tf.offset[1].min -= 0.4F;
                tf.scale[0].min -= 0.2F;
            }

            // Negating flips the range, e.g. [1, 3] becomes [-3, -1].
            tf.offset[0] = tf.offset[0].scale(-1.0);
            return tf.toBounds(box, new Vector3f(gb.getPivotX(), gb.getPivotY(), gb.getPivotZ()).div(16.0F));
        }
    }

    /**
     * Gathers every vertex of the bone's own cubes, each rotated about its cube pivot, into a
     * local box. Null quads are skipped, and each push has a matching pop so one cube's rotation
     * never reaches the next.
     */
    private BoundingBox measureBone(GeoBone gb) {
        BoundingBox box = BoundingBox.empty();
        FWorldMatrixStack stack = new FWorldMatrixStack();

        for (GeoCube cube : (List<GeoCube>) (List) gb.getCubes()) {
            stack.pushMatrix();
            RenderUtils.translateToPivotPoint(stack, cube);
            RenderUtils.rotateMatrixAroundCube(stack, cube);
            RenderUtils.translateAwayFromPivotPoint(stack, cube);

            for (GeoQuad quad : cube.quads()) {
                if (quad != null) {
                    for (GeoVertex vertex : quad.vertices()) {
                        stack.last().transformPosition(this.tmpVector.set(vertex.position()));
                        box.include(this.tmpVector.x(), this.tmpVector.y(), this.tmpVector.z());
                    }
                }
            }

            stack.popMatrix();
        }

        return box;
    }

    /**
     * Grows box by the eight transformed corners of other; bits 0, 1 and 2 of i choose max over
     * min for X, Y and Z, so i = 5 gives (maxX, minY, maxZ).
     */
    private void addBoxCorners(BoundingBox box, Matrix4fc matrix, BoundingBox2 other) {
        for (int i = 0; i < 8; i++) {
            matrix.transformPosition(
                this.tmpVector.set(
                    (i & 1) == 0 ? other.getMinX() : other.getMaxX(), (i & 2) == 0 ? other.getMinY() : other.getMaxY(), (i & 4) == 0 ? other.getMinZ() : other.getMaxZ()
                )
            );
            box.include(this.tmpVector.x(), this.tmpVector.y(), this.tmpVector.z());
        }
    }

    /**
     * Per-axis intervals for offset, rotation and scale that enclose each value a bone can take,
     * so toBounds can sweep a box through all of them at once.
     */
    static class BoneTransform {
        final EmoteBounds.Range[] offset;
        private final EmoteBounds.Range[] rotation;
        final EmoteBounds.Range[] scale;

        BoneTransform(BoneSnapshot init, @Nullable BoneAnimation animation) {
            this.offset = newRanges(init.getOffsetX(), init.getOffsetY(), init.getOffsetZ());
            this.rotation = newRanges(init.getRotX(), init.getRotY(), init.getRotZ());
            this.scale = newRanges(init.getScaleX(), init.getScaleY(), init.getScaleZ());
            if (animation != null) {
                applyKeyframes(this.offset, animation.positionKeyFrames(), false);
                applyKeyframes(this.rotation, animation.rotationKeyFrames(), true);
                applyKeyframes(this.scale, animation.scaleKeyFrames(), false);
            }
        }

        /**
         * Three groups of class_630 fields seed offset, rotation and scale as point ranges. Arm
         * anchors union X and Z rotation with [-0.1, 0.1], e.g. [0.3, 0.3] becomes [-0.1, 0.3].
         */
        BoneTransform(class_630 model, ModelAnchor anchor) {
            this.offset = newRanges((double)model.field_3657, (double)model.field_3656, (double)model.field_3655);
            this.rotation = newRanges((double)model.field_3654, (double)model.field_3675, (double)model.field_3674);
            this.scale = newRanges((double)model.field_37938, (double)model.field_37939, (double)model.field_37940);
            if (anchor == ModelAnchor.LEFT_ARM || anchor == ModelAnchor.RIGHT_ARM) {
                this.rotation[0].expand(new EmoteBounds.Range(-0.1, 0.1));
                this.rotation[2].expand(new EmoteBounds.Range(-0.1, 0.1));
            }
        }

        /**
         * Makes a deep copy via scale(1.0). Range is mutable and expand edits it in place, so
         * sharing would leak changes.
         */
        BoneTransform(BoneTransform other) {
            this.offset = newRanges(0.0, 0.0, 0.0);
            this.rotation = newRanges(0.0, 0.0, 0.0);
            this.scale = newRanges(1.0, 1.0, 1.0);

            for (int i = 0; i < 3; i++) {
                this.offset[i] = other.offset[i].scale(1.0);
                this.rotation[i] = other.rotation[i].scale(1.0);
                this.scale[i] = other.scale[i].scale(1.0);
            }
        }

        void accumulate(BoneTransform other) {
            for (int i = 0; i < 3; i++) {
                this.offset[i].expand(other.offset[i]);
                this.rotation[i].expand(other.rotation[i]);
                this.scale[i].expand(other.scale[i]);
            }
        }

        /**
         * Shifting before negating matters: with pivot Y 2, an offset Y of [3, 5] becomes [1, 3],
         * then [-3, -1].
         */
        void applyPivot(Vector3f pivot) {
            for (int i = 0; i < 3; i++) {
                this.offset[i] = this.offset[i].shift((double)(-pivot.get(i)));
            }

            this.offset[1] = this.offset[1].scale(-1.0);
            this.rotation[0] = this.rotation[0].scale(-1.0);
            this.rotation[1] = this.rotation[1].scale(-1.0);
        }

        /**
         * Inverse of applyPivot, in reverse order: [-3, -1] is negated to [1, 3] and shifted by 2
         * back to [3, 5].
         */
        void undoPivot(Vector3f pivot) {
            this.offset[1] = this.offset[1].scale(-1.0);
            this.rotation[0] = this.rotation[0].scale(-1.0);
            this.rotation[1] = this.rotation[1].scale(-1.0);

            for (int i = 0; i < 3; i++) {
                this.offset[i] = this.offset[i].shift((double)pivot.get(i));
            }
        }

        /**
         * Moves the pivot to the origin, multiplies by the scale intervals, and rotates about X,
         * then Y, then Z, bounding over all corners and angles. It then moves back and adds the
         * offset interval over 16. Each step only widens, so the result encloses the shape but may
         * be larger.
         */
        BoundingBox toBounds(BoundingBox2 box, Vector3f pivot) {
            EmoteBounds.Range[] size = new EmoteBounds.Range[]{
                new EmoteBounds.Range((double)box.getMinX(), (double)box.getMaxX()),
                new EmoteBounds.Range((double)box.getMinY(), (double)box.getMaxY()),
                new EmoteBounds.Range((double)box.getMinZ(), (double)box.getMaxZ())
            };

            for (int i = 0; i < 3; i++) {
                size[i] = size[i].shift((double)(-pivot.get(i)));
                size[i] = size[i].multiplyRange(this.scale[i]);
            }

            for (int i = 0; i < 3; i++) {
                // j and k are the next two axes cyclically; new j = j·cos − k·sin, new k = k·cos +
                // j·sin.
                int j = (i + 1) % 3;
                int k = (i + 2) % 3;
                // Both are computed from the old size[j] and size[k] before either is stored.
                EmoteBounds.Range nextJ = EmoteBounds.Range.rotatedExtent(size[j], size[k].scale(-1.0), this.rotation[i]);
                EmoteBounds.Range nextK = EmoteBounds.Range.rotatedExtent(size[k], size[j], this.rotation[i]);
                size[j] = nextJ;
                size[k] = nextK;
            }

            for (int i = 0; i < 3; i++) {
                size[i] = size[i].shift((double)pivot.get(i));
                size[i].min = size[i].min + this.offset[i].min / 16.0;
                size[i].max = size[i].max + this.offset[i].max / 16.0;
            }

            return new BoundingBox(
                (float)size[0].min, (float)size[1].min, (float)size[2].min, (float)size[0].max, (float)size[1].max, (float)size[2].max
            );
        }

        private static EmoteBounds.Range[] newRanges(double x, double y, double z) {
            return new EmoteBounds.Range[]{new EmoteBounds.Range(x, x), new EmoteBounds.Range(y, y), new EmoteBounds.Range(z, z)};
        }

        /**
         * Unions one interval per keyframe and axis into dst. Rotation frames are relative to the
         * axis's starting value: X rotation 0.2 with a frame from 0 to 90 degrees gives [-π/2, 0],
         * shifted to about [-1.37, 0.2]. Offset and scale frames get no base.
         */
        private static void applyKeyframes(EmoteBounds.Range[] dst, KeyframeStack<Keyframe<IValue>> stack, boolean rot) {
            for (int i = 0; i < 3; i++) {
                List<Keyframe<IValue>> frames = i == 0 ? stack.xKeyframes() : (i == 1 ? stack.yKeyframes() : stack.zKeyframes());
                double base = rot ? dst[i].min : 0.0;

                for (Keyframe<IValue> frame : frames) {
                    double start = keyframeValue(frame.startValue(), rot ? i : -1);
                    double end = keyframeValue(frame.endValue(), rot ? i : -1);
                    EmoteBounds.Range range = new EmoteBounds.Range(Math.min(start, end), Math.max(start, end));
                    // A linear frame stays between its ends, but other easings can overshoot, so
                    // 63 interior points are sampled and the span padded 1% per side.
                    if (frame.length() > 0.0 && frame.easingType() != EasingType.LINEAR) {
                        for (int step = 1; step < 64; step++) {
                            double frac = frame.length() * step / 64.0;
                            double value = frame.easingType().apply(new AnimationPoint(frame, frac, frame.length(), start, end));
                            range.expand(new EmoteBounds.Range(value, value));
                        }

                        double pad = (range.max - range.min) * 0.01;
                        range.min -= pad;
                        range.max += pad;
                    }

                    dst[i].expand(range.shift(base));
                }
            }
        }

        /**
         * On rotation axes, non-Constant values go from degrees to radians, negated for X and Y;
         * Constant values and all offset and scale values are returned as read.
         */
        private static double keyframeValue(IValue value, int axis) {
            double scalar = value.get();
            return axis >= 0 && !(value instanceof Constant) ? Math.toRadians(scalar) * (axis < 2 ? -1.0F : 1.0F) : scalar;
        }
    }

    /**
     * Closed interval; expand mutates in place while shift, scale and multiplyRange return new
     * instances.
     */
    static class Range {
        double min;
        double max;

        Range(double min, double max) {
            this.min = min;
            this.max = max;
        }

        void expand(EmoteBounds.Range range) {
            this.min = Math.min(this.min, range.min);
            this.max = Math.max(this.max, range.max);
        }

        EmoteBounds.Range shift(double add) {
            return new EmoteBounds.Range(this.min + add, this.max + add);
        }

        EmoteBounds.Range scale(double factor) {
            return new EmoteBounds.Range(Math.min(this.min * factor, this.max * factor), Math.max(this.min * factor, this.max * factor));
        }

        /**
         * Hull of the end products, e.g. [-1, 2] times [0.5, 3] gives [-3, 6].
         */
        EmoteBounds.Range multiplyRange(EmoteBounds.Range other) {
            EmoteBounds.Range range = this.scale(other.min);
            range.expand(this.scale(other.max));
            return range;
        }

        /**
         * Bounds u·cos θ + v·sin θ over every corner and every θ in angleRad. Per corner this is
         * r·cos(θ − θ0), with extremes r·(−1)^k at θ0 + kπ; k0 and k1 are the first and last such
         * k in range. For u = [1, 1], v = [0, 0], angles [-0.5, 0.5]: ends give about 0.878, k0 =
         * k1 = 0 adds 1, result [0.878, 1].
         */
        static EmoteBounds.Range rotatedExtent(EmoteBounds.Range u, EmoteBounds.Range v, EmoteBounds.Range angleRad) {
            EmoteBounds.Range range = new EmoteBounds.Range(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);

            for (int i = 0; i < 4; i++) {
                double du = (i & 1) == 0 ? u.min : u.max;
                double dv = (i & 2) == 0 ? v.min : v.max;
                double angle0 = du * Math.cos(angleRad.min) + dv * Math.sin(angleRad.min);
                double angle1 = du * Math.cos(angleRad.max) + dv * Math.sin(angleRad.max);
                range.expand(new EmoteBounds.Range(Math.min(angle0, angle1), Math.max(angle0, angle1)));
                double theta0 = Math.atan2(dv, du);
                double k0 = Math.ceil((angleRad.min - theta0) / Math.PI);
                double k1 = Math.floor((angleRad.max - theta0) / Math.PI);
                if (k0 <= k1) {
                    double peak = Math.hypot(du, dv) * (k0 % 2.0 == 0.0 ? 1.0 : -1.0);
                    range.expand(new EmoteBounds.Range(peak, peak));
                    // Two or more extremes in range mean both +r and −r are reached.
                    if (k0 < k1) {
                        range.expand(new EmoteBounds.Range(-peak, -peak));
                    }
                }
            }

            return range;
        }
    }
}
