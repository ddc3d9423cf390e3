/*
 * Computes a bounding box for a cosmetic's bone model, and exposes the cosmetic's slug, type,
 * anchors and texture atlas. load walks each parentless bone, and then its children recursively,
 * through a matrix stack. For each bone it applies position, pivot, rotation and scale, then each
 * cube's pivot and rotation. It grows the box by every vertex of at most two quads per cube. Root
 * bones and anchors are built from the animation processor's registered bones on first use and
 * then cached, so bones registered afterwards are not seen.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.cache.object.GeoCube;
import net.selvotro.geckolib.geckolib.cache.object.GeoQuad;
import net.selvotro.geckolib.geckolib.cache.object.GeoVertex;
import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import net.selvotro.geckolib.geckolib.model.GeoModel;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public class GeoCosmeticsModel extends GeoModel<ScenePreviewAnimatable> implements ModelAsset {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("GeoCosmeticsModel");

    /**
     * Source of the slug, title, icon type and texture placement; it is never reassigned.
     */
    private final FeatureInfo cosmetic;
    /**
     * Scratch vector that includeQuad overwrites for each vertex; its transformed coordinates go
     * into the box straight away, so it carries nothing between vertices.
     */
    private final Vector4f position = new Vector4f();
    private final String modelSlug;
    /**
     * Null until getAnchors first runs; after that it holds one entry per registered bone.
     */
    private ModelAnchor[] anchors;
    /**
     * Null until getRootBones first runs; after that it holds the cached parentless bones.
     */
    private CoreGeoBone[] rootBones;

    public GeoCosmeticsModel(FeatureInfo cosmetic) {
        this.cosmetic = cosmetic;
        // Uses the title when it is non-null and otherwise falls back to the slug.
        this.modelSlug = cosmetic.getTitle() != null ? cosmetic.getTitle() : cosmetic.getSlug();

        // Logs only when the debug flag is on; the message concatenates slug and icon and fills
        // the placeholder with modelSlug.
        if (WishFlags.isDebug()) {
            LOGGER.info("Initializing model for " + cosmetic.getSlug() + " (" + cosmetic.getIcon() + ") with parent type {}", this.modelSlug);
        }
    }

    @Override
    public String getSlug() {
        return cosmetic.getSlug();
    }

    @Override
    public String getModelSlug() {
        return modelSlug;
    }

    @Override
    public BoundingBox load(MatrixStack stack) {

        // Starts empty, so with no root bones or no cubes the empty box is returned unchanged.
        final BoundingBox boundingBox = BoundingBox.empty();

        stack.push();

        // BoneTransforms divides bone and cube offsets by 16, and this scale brings them back to
        // model units: a pivot of 8 becomes a 0.5 translation, and 8 again after scaling.
        stack.scale(16, 16, 16);

        for (final CoreGeoBone rootBone : this.getRootBones()) {
            includeBone(stack, boundingBox, (GeoBone) rootBone);
        }

        // Pops the push above, so the caller's stack is left as it was given.
        stack.pop();
        return boundingBox;
    }

    @Override
    public void close() {

    }


    public Cosmetic.CosmeticType getCosmeticType() {
        return this.cosmetic.getIcon();
    }

    public ModelAnchor[] getAnchors() {
        // Built once by mapping each registered bone's name through
        // ModelAnchor.getAnchorByIdentifier, in that collection's iteration order; later calls
        // return the same array.
        if (anchors == null) {
            Collection<CoreGeoBone> bones = getAnimationProcessor().getRegisteredBones();
            anchors = bones.stream().map(bone -> ModelAnchor.getAnchorByIdentifier(bone.getName()))
                    .toArray(ModelAnchor[]::new);
        }
        return anchors;
    }

    @Nullable
    public AnimationAtlas loadTexture(FrameSelection scene) {
        TextureManager textureManager = GuiceServices.getInstance(TextureManager.class);

        // The atlas is looked up for this cosmetic placed in the given scene; a null result means
        // none is available and is returned as null.
        var atlas = textureManager.getAtlas(new CosmeticPlacement(this.cosmetic, scene));
        if (atlas == null) {
            return null;
        }
        // The guard is held only while the atlas value is read, and try-with-resources closes it
        // on return.
        try (var guard = atlas.acquireGuard()) {
            return atlas.get();
        }
    }

    public CoreGeoBone[] getRootBones() {
        if (rootBones == null) {
            List<CoreGeoBone> rootBones = new ArrayList<>();

            // Keeps only bones with no parent, in registration order; these are the starting
            // points that load walks.
            for (final CoreGeoBone bone : this.getAnimationProcessor().getRegisteredBones()) {
                if (bone.getParent() != null) {
                    continue;
                }

                rootBones.add(bone);
            }
            this.rootBones = rootBones.toArray(new CoreGeoBone[0]);
        }
        return this.rootBones;
    }

    private void includeBone(MatrixStack stack, BoundingBox boundingBox, GeoBone bone) {
        // Each bone's transforms are pushed before its cubes and children, so children inherit
        // them, and popped at the end, so siblings start again from the parent's state.
        stack.push();
        BoneTransforms.applyBone(stack, bone);

        for (GeoCube cube : bone.getCubes()) {
            stack.push();

            // Take the first pair of quads where both are present
            GeoQuad quadA = null, quadB = null;

            // Tries quad index pairs 0/1, 2/3 and 4/5 and stops at the first pair where both are
            // present; if no pair is complete, the last pair is kept and includeQuad skips its
            // null members.
            for (int i = 0, len = 6; i < len; i += 2) {
                quadA = cube.quads()[i];
                quadB = cube.quads()[i + 1];

                if (quadA != null && quadB != null) {
                    break;
                }
            }

            // Apply cube pivot and rotations
            BoneTransforms.applyCubePivot(stack, cube);
            // Rotating between applying and undoing the pivot turns the cube about its own pivot
            // point rather than about the bone origin.
            BoneTransforms.applyCubeRotation(stack, cube);
            BoneTransforms.undoCubePivot(stack, cube);

            // stack.peek() gives the composed matrix of load's scale, every ancestor bone and this
            // cube.
            includeQuad(stack.peek(), boundingBox, quadA);
            includeQuad(stack.peek(), boundingBox, quadB);

            stack.pop();
        }

        // Children are walked inside this bone's push, before its pop, so their transforms compose
        // with this bone's.
        for (GeoBone childBones : bone.getChildBones()) {
            includeBone(stack, boundingBox, childBones);
        }

        stack.pop();
    }

    private void includeQuad(Matrix4f matrix, BoundingBox boundingBox, @Nullable GeoQuad quad) {
        // A quad missing from the cube adds nothing to the box.
        if (quad == null) {
            return;
        }
        // Transform every vertex in the current transformation matrix
        for (final GeoVertex vertex : quad.vertices()) {
            this.position.set(vertex.position().x(), vertex.position().y(), vertex.position().z(), 1);
            VectorOps.setWToOne(this.position);
            // The point is transformed with w at 1, so translations in the matrix move it.
            MatrixHelpers.MatrixMath.transform(matrix, this.position);
            boundingBox.include(this.position.x(), this.position.y(), this.position.z());
        }
    }

    /**
     * Static helpers that apply one GeoBone or GeoCube transform to a matrix stack; offsets are
     * given in sixteenths and are divided by 16.
     */
    static class BoneTransforms {

        private BoneTransforms() {

        }

        /**
         * The order matters: translate to the position, move to the pivot, rotate, scale, then
         * move back, so rotation and scale act about the pivot.
         */
        static void applyBone(MatrixStack stack, GeoBone bone) {
            applyPosition(stack, bone);
            applyPivot(stack, bone);
            applyRotation(stack, bone);
            applyScale(stack, bone);
            undoPivot(stack, bone);
        }


        public static void applyPosition(MatrixStack poseStack, CoreGeoBone bone) {
            // X is negated while Y and Z are not, so a bone at posX 16 moves by -1 along X.
            poseStack.translate(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        }

        public static void applyRotation(MatrixStack poseStack, CoreGeoBone bone) {
            // Applies Z, then Y, then X, and skips any angle that is zero.
            if (bone.getRotZ() != 0) {
                poseStack.rotate(Rotation.ROTATION_Z.rotation(bone.getRotZ()));
            }

            if (bone.getRotY() != 0) {
                poseStack.rotate(Rotation.ROTATION_Y.rotation(bone.getRotY()));
            }

            if (bone.getRotX() != 0) {
                poseStack.rotate(Rotation.ROTATION_X.rotation(bone.getRotX()));
            }
        }

        public static void applyCubeRotation(MatrixStack poseStack, GeoCube cube) {
            // Each call builds a single-axis quaternion: the component read by method_10215 turns
            // about Z first, method_10214 about Y, and method_10216 about X last, the same axes
            // applyCubePivot uses.
            poseStack.rotate(new Quaternionf().rotationXYZ(0, 0, (float)cube.rotation().method_10215()));
            poseStack.rotate(new Quaternionf().rotationXYZ(0, (float)cube.rotation().method_10214(),0));
            poseStack.rotate(new Quaternionf().rotationXYZ((float)cube.rotation().method_10216(),0, 0));
        }

        public static void applyScale(MatrixStack poseStack, CoreGeoBone bone) {
            poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        }

        public static void applyCubePivot(MatrixStack poseStack, GeoCube cube) {
            poseStack.translate(
                    cube.pivot().method_10216() / 16f,
                    cube.pivot().method_10214() / 16f,
                    cube.pivot().method_10215() / 16f
            );
        }

        public static void applyPivot(MatrixStack poseStack, CoreGeoBone bone) {
            poseStack.translate(
                    bone.getPivotX() / 16f,
                    bone.getPivotY() / 16f,
                    bone.getPivotZ() / 16f
            );
        }

        /**
         * Negates exactly the translation of applyCubePivot, so it must follow a matching apply
         * call on the same stack.
         */
        public static void undoCubePivot(MatrixStack poseStack, GeoCube cube) {
            poseStack.translate(
                    -cube.pivot().method_10216() / 16f,
                    -cube.pivot().method_10214() / 16f,
                    -cube.pivot().method_10215() / 16f
            );
        }

        /**
         * Reverses applyPivot, returning the stack to the bone's position after rotation and
         * scale.
         */
        public static void undoPivot(MatrixStack poseStack, CoreGeoBone bone) {
            poseStack.translate(
                    -bone.getPivotX() / 16f,
                    -bone.getPivotY() / 16f,
                    -bone.getPivotZ() / 16f
            );
        }

    }


}
