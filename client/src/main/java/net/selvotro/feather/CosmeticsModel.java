/*
 * Geo model for one cosmetic item that can also measure the model's bounds. createRenderer walks
 * every root bone and its children, composing each bone's and cube's transforms on a matrix stack,
 * and grows a MutableBox from the transformed vertex positions. Anchors and root bones are derived
 * from the animation processor's registered bones on first call and cached, so they reflect
 * whatever bones were registered at that moment. The texture atlas comes from
 * CosmeticsTextureManager and is null until its background build has registered it.
 */
package net.selvotro.feather;

import net.minecraft.class_7833;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.cache.object.GeoCube;
import net.selvotro.geckolib.geckolib.cache.object.GeoQuad;
import net.selvotro.geckolib.geckolib.cache.object.GeoVertex;
import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import net.selvotro.geckolib.geckolib.model.GeoModel;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public class CosmeticsModel extends GeoModel<AnimatableItem> implements CosmeticProvider {
    private final CosmeticItem cosmetic;
    /**
     * Scratch vector reused for every vertex in renderQuad, so bounds calculation allocates no
     * per-vertex objects.
     */
    private final Vector4f tempVector = new Vector4f();
    private final String modelSlug;

    /**
     * Both caches start null and are filled on first use by getAnchors and getRootBones; nothing
     * in this class resets them afterwards.
     */
    private ModelAnchor[] anchors;
    private CoreGeoBone[] rootBones;

    public CosmeticsModel(CosmeticItem cosmetic) {
        this.cosmetic = cosmetic;
        // The model slug falls back to the cosmetic's slug when no separate model is named; for
        // example, a cosmetic with slug "x" and no model uses model "x".
        this.modelSlug = cosmetic.getModel() != null ? cosmetic.getModel() : cosmetic.getSlug();

        if (WishFlags.isDebug()) {
            FeatherLog.FeatherLogger.infoFormatted("CosmeticsModel", "Initializing model for " + cosmetic.getSlug() + " (" + cosmetic.getType().name() + ") with parent type {}", modelSlug);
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
    public MutableBox createRenderer(MatrixStack context) {

        // The box starts empty and only grows as renderQuad includes vertices, so a model with no
        // cubes returns the empty box.
        final MutableBox bounds = MutableBox.createEmpty();

        context.push();
        // Scaling by 16 cancels the division by 16 that BoneTransforms applies to offsets, so a
        // bone position of 8 moves points by 0.5 × 16 = 8 units in the resulting box.
        context.scale(16, 16, 16);

        // Only parentless bones are visited here; renderBone recurses into children, so each bone
        // is handled with its ancestors' transforms already on the stack.
        for (final CoreGeoBone topBone : getRootBones()) {
            renderBone(context, bounds, (GeoBone) topBone);
        }

        return bounds;
    }

    public CosmeticItem.CosmeticType getCosmeticType() {
        return cosmetic.getType();
    }

    public ModelAnchor[] getAnchors() {
        if (anchors == null) {
            // Anchors map one-to-one, in the collection's iteration order, onto the processor's
            // registered bones, so the array length equals the bone count at the time of the first
            // call.
            final Collection<CoreGeoBone> registeredBones = getAnimationProcessor().getRegisteredBones();
            this.anchors = registeredBones.stream()
                    .map(bone -> ModelAnchor.getAnchorByIdentifier(bone.getName()))
                    .toArray(ModelAnchor[]::new);
        }

        return anchors;
    }

    @Nullable
    public Atlas getAtlas() {
        // Asking the manager may start a background atlas build and return null; a later call can
        // succeed once the build has registered the atlas.
        ManagedResource<Atlas> atlas = CosmeticsTextureManager.getInstance().getAtlas(cosmetic);

        if (atlas == null) {
            return null;
        }

        return atlas.get();
    }


    public CoreGeoBone[] getRootBones() {
        if (rootBones == null) {
            // A bone with no parent is a root; its children are reached later through renderBone's
            // recursion.
            List<CoreGeoBone> bones = new ArrayList<>();
            for (CoreGeoBone bone : getAnimationProcessor().getRegisteredBones()) {
                if (bone.getParent() != null) continue;

                bones.add(bone);
            }
            rootBones = bones.toArray(new CoreGeoBone[0]);
        }
        return rootBones;
    }

    private void renderBone(MatrixStack context, MutableBox bounds, GeoBone bone) {
        context.push();

        BoneTransforms.applyBone(context, bone);

        for (GeoCube geoCube : bone.getCubes()) {
            context.push();

            // the cube is not guaranteed to have all of its sides, so we need to find a valid side to start from
            GeoQuad quad = null;
            GeoQuad quad2 = null;
            int interval = 2;
            // Quads are checked in pairs (0,1), (2,3), (4,5), and the first pair with both sides
            // present is kept. If no pair is complete, the last pair read, (4,5), remains, and
            // renderQuad skips whichever of its quads is null.
            for (int i = 0; i < 6; i += interval) {
                quad = geoCube.quads()[i];
                quad2 = geoCube.quads()[i + 1];

                if (quad != null && quad2 != null) break;
            }

            // Rotating about the cube's pivot needs three steps: translate to the pivot, rotate,
            // then translate back. Without the surrounding translations, the cube would rotate
            // around the current origin instead.
            BoneTransforms.applyCubePivot(context, geoCube);
            BoneTransforms.applyCubeRotation(context, geoCube);
            BoneTransforms.revertCubePivot(context, geoCube);

            // Only the two chosen quads feed the bounds. Their vertices are taken under the cube's
            // transform, which is popped before the next cube.
            this.renderQuad(context.peek(), bounds, quad);
            this.renderQuad(context.peek(), bounds, quad2);

            context.pop();
        }

        // Children are visited while this bone's transform is still pushed, so their transforms
        // compose with it.
        for (GeoBone childBone : bone.getChildBones()) {
            renderBone(context, bounds, childBone);
        }

        context.pop();
    }

    private void renderQuad(Matrix4f pose, MutableBox bounds, @Nullable GeoQuad quad) {
        if (quad == null) return;

        for (GeoVertex vertex : quad.vertices()) {
            // w is set to 1 so the translation part of the pose matrix moves the point.
            tempVector.set(vertex.position().x(), vertex.position().y(), vertex.position().z(), 1);
            VectorMath.setWToOne(tempVector);
            MatrixUtils.MatrixAccessors.transformVector4f(pose, tempVector);
            // Only x, y and z of the transformed vector are used, and the box grows to contain
            // each vertex.
            bounds.includePoint(tempVector.x(), tempVector.y(), tempVector.z());
        }
    }

    /**
     * Stateless helpers. Each one divides model offsets by 16 before translating, matching the 16×
     * scale set in createRenderer.
     */
    static class BoneTransforms {
        private BoneTransforms() { }

        static void applyBone(final MatrixStack context, final GeoBone bone) {
            // Order matters: position first, then pivot, rotate, scale and un-pivot, so that
            // rotation and scale happen around the bone's pivot rather than its origin.
            applyPosition(context, bone);
            applyPivot(context, bone);
            applyRotation(context, bone);
            applyScale(context, bone);
            revertPivot(context, bone);
        }

        public static void applyPosition(MatrixStack context, CoreGeoBone bone) {
            // X is negated while Y and Z are not; for example, a bone with posX 4 shifts by -0.25
            // before the 16× scale.
            context.translate(
                    -bone.getPosX() / 16F,
                    bone.getPosY() / 16F,
                    bone.getPosZ() / 16F
            );
        }

        public static void applyRotation(MatrixStack context, CoreGeoBone bone) {
            // Zero angles are skipped, and nonzero ones are applied Z first, then Y, then X.
            if (bone.getRotZ() != 0) {
                context.rotate(class_7833.field_40718.rotation(bone.getRotZ()));
            }
            if (bone.getRotY() != 0) {
                context.rotate(class_7833.field_40716.rotation(bone.getRotY()));
            }
            if (bone.getRotX() != 0) {
                context.rotate(class_7833.field_40714.rotation(bone.getRotX()));
            }
        }

        public static void applyCubeRotation(MatrixStack context, GeoCube geoCube) {
            // Cube rotation is applied as three separate quaternions about Z, then Y, then X,
            // following the bone order in applyRotation. Unlike applyRotation, zero angles are not
            // skipped here.
            context.rotate(new Quaternionf().rotationXYZ(0, 0, (float) geoCube.rotation().method_10215()));
            context.rotate(new Quaternionf().rotationXYZ(0, (float) geoCube.rotation().method_10214(), 0));
            context.rotate(new Quaternionf().rotationXYZ((float) geoCube.rotation().method_10216(), 0, 0));
        }

        public static void applyScale(MatrixStack context, CoreGeoBone bone) {
            context.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        }

        public static void applyCubePivot(MatrixStack context, GeoCube geoCube) {
            // Cube pivots are divided as doubles, while bone pivots use float division; either way
            // the offset is in sixteenths.
            context.translate(
                    geoCube.pivot().method_10216() / 16.0,
                    geoCube.pivot().method_10214() / 16.0,
                    geoCube.pivot().method_10215() / 16.0
            );
        }

        public static void applyPivot(MatrixStack context, CoreGeoBone bone) {
            context.translate(
                    bone.getPivotX() / 16F,
                    bone.getPivotY() / 16F,
                    bone.getPivotZ() / 16F
            );
        }

        public static void revertCubePivot(MatrixStack context, GeoCube geoCube) {
            // This exactly negates applyCubePivot, so only the rotation applied between the two
            // calls persists.
            context.translate(
                    -geoCube.pivot().method_10216() / 16.0,
                    -geoCube.pivot().method_10214() / 16.0,
                    -geoCube.pivot().method_10215() / 16.0
            );
        }

        public static void revertPivot(MatrixStack context, CoreGeoBone bone) {
            // Mirror of applyPivot; without it, the pivot offset would remain in the bone's
            // transform and shift every child.
            context.translate(
                    -bone.getPivotX() / 16F,
                    -bone.getPivotY() / 16F,
                    -bone.getPivotZ() / 16F
            );
        }
    }
}
