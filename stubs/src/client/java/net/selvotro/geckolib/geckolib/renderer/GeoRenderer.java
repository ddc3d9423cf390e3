// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
// It names the client's own render-graph types, so it is compiled with the client, not in module stubs.
package net.selvotro.geckolib.geckolib.renderer;

import gg.telvavio.renderer.matrix.FWorldPose;
import gg.telvavio.renderer.matrix.IWorldMatrixStack;
import gg.telvavio.renderer.matrix.IWorldPose;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.selvotro.geckolib.geckolib.cache.object.BakedGeoModel;
import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.cache.object.GeoCube;
import net.selvotro.geckolib.geckolib.cache.object.GeoQuad;
import net.selvotro.geckolib.geckolib.cache.object.GeoVertex;
import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;
import net.selvotro.geckolib.geckolib.core.object.Color;
import net.selvotro.geckolib.geckolib.model.GeoModel;
import net.selvotro.geckolib.geckolib.util.RenderUtils;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Draws the baked model of a {@link GeoModel} bone by bone. Two paths: onto a world matrix stack,
 * submitting each cube as a {@link GeoCubeGeometry} to a scene collector; or onto the game's pose
 * stack, writing each face's vertices to a vertex consumer. In both, a bone is placed by its
 * position, then rotated and scaled about its pivot; a cube is turned about its own pivot.
 * Texture coordinates are u * texU + texUOffset (likewise v), selecting a window of an atlas.
 */
public interface GeoRenderer<T extends GeoAnimatable> {
    /** Packed overlay coordinates meaning "no overlay". */
    int NO_OVERLAY = 10 << 16;

    GeoModel<T> getGeoModel();

    GeoAnimatable getAnimatable();

    default long getInstanceId(T animatable) {
        return System.identityHashCode(animatable);
    }

    /** The horizontal speed from which the animatable counts as moving. */
    default float getMotionAnimThreshold(T animatable) {
        return 0.015f;
    }

    default boolean shouldPlayAnimsWhileGamePaused() {
        return false;
    }

    default Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    default int getPackedOverlay(T animatable, float u) {
        return NO_OVERLAY;
    }

    default void fireCompileRenderLayersEvent() {
    }

    // region scene path
    default void defaultRender(IWorldMatrixStack stack, ISceneCollector collector, IGeoRenderState renderState, T animatable,
                               float yaw, float partialTick, int packedLight, float texU, float texV, float texUOffset, float texVOffset) {
        BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelSlug());
        int packedOverlay = getPackedOverlay(animatable, 0);
        int color = getRenderColor(animatable, partialTick, packedLight).argbInt();
        stack.pushMatrix();
        try {
            if (firePreRenderEvent(stack, collector, renderState, model, partialTick, packedLight)) {
                actuallyRender(stack, collector, renderState, animatable, model, false, partialTick, packedLight, packedOverlay, color,
                        texU, texV, texUOffset, texVOffset);
                firePostRenderEvent(stack, collector, renderState, model, partialTick, packedLight);
            }
        } finally {
            stack.popMatrix();
        }
    }

    default boolean firePreRenderEvent(IWorldMatrixStack stack, ISceneCollector collector, IGeoRenderState renderState,
                                       BakedGeoModel model, float partialTick, int packedLight) {
        return true;
    }

    default void firePostRenderEvent(IWorldMatrixStack stack, ISceneCollector collector, IGeoRenderState renderState,
                                     BakedGeoModel model, float partialTick, int packedLight) {
    }

    @SuppressWarnings("unchecked")
    default void actuallyRender(IWorldMatrixStack stack, ISceneCollector collector, IGeoRenderState renderState, GeoAnimatable animatable,
                                BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color,
                                float texU, float texV, float texUOffset, float texVOffset) {
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(stack, collector, renderState, (T) animatable, bone, isReRender, partialTick, packedLight, packedOverlay, color,
                    texU, texV, texUOffset, texVOffset);
        }
    }

    default void renderRecursively(IWorldMatrixStack stack, ISceneCollector collector, IGeoRenderState renderState, T animatable,
                                   GeoBone bone, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color,
                                   float texU, float texV, float texUOffset, float texVOffset) {
        stack.pushMatrix();
        RenderUtils.prepMatrixForBone(stack, bone);
        if (!bone.isHidden()) {
            for (GeoCube cube : bone.getCubes()) {
                stack.pushMatrix();
                RenderUtils.translateToPivotPoint(stack, cube);
                RenderUtils.rotateMatrixAroundCube(stack, cube);
                RenderUtils.translateAwayFromPivotPoint(stack, cube);
                IWorldPose pose = stack.lastPose();
                collector.submitGeometry(new GeoCubeGeometry(new FWorldPose(pose.pose(), pose.normal()), renderState, cube,
                        packedLight, packedOverlay, color, texU, texV, texUOffset, texVOffset));
                stack.popMatrix();
            }
        }
        if (!bone.isHidingChildren()) {
            for (GeoBone child : bone.getChildBones()) {
                renderRecursively(stack, collector, renderState, animatable, child, isReRender, partialTick, packedLight, packedOverlay,
                        color, texU, texV, texUOffset, texVOffset);
            }
        }
        stack.popMatrix();
    }
    // endregion

    // region pose stack path
    default void defaultRender(class_4587 poseStack, T animatable, class_4597 bufferSource, class_1921 renderType, class_4588 buffer,
                               float yaw, float partialTick, int packedLight, float texU, float texV, float texUOffset, float texVOffset) {
        BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelSlug());
        int packedOverlay = getPackedOverlay(animatable, 0);
        int color = getRenderColor(animatable, partialTick, packedLight).argbInt();
        poseStack.method_22903();
        if (firePreRenderEvent(poseStack, model, bufferSource, partialTick, packedLight)) {
            actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick, packedLight, packedOverlay,
                    color, texU, texV, texUOffset, texVOffset);
            firePostRenderEvent(poseStack, model, bufferSource, partialTick, packedLight);
        }
        poseStack.method_22909();
    }

    default boolean firePreRenderEvent(class_4587 poseStack, BakedGeoModel model, class_4597 bufferSource, float partialTick, int packedLight) {
        return true;
    }

    default void firePostRenderEvent(class_4587 poseStack, BakedGeoModel model, class_4597 bufferSource, float partialTick, int packedLight) {
    }

    default void actuallyRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_1921 renderType, class_4597 bufferSource,
                                class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color,
                                float texU, float texV, float texUOffset, float texVOffset) {
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight,
                    packedOverlay, color, texU, texV, texUOffset, texVOffset);
        }
    }

    default void renderRecursively(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType, class_4597 bufferSource,
                                   class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color,
                                   float texU, float texV, float texUOffset, float texVOffset) {
        poseStack.method_22903();
        poseStack.method_46416(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        poseStack.method_46416(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        if (bone.getRotZ() != 0) poseStack.method_22907(new Quaternionf().rotationZ(bone.getRotZ()));
        if (bone.getRotY() != 0) poseStack.method_22907(new Quaternionf().rotationY(bone.getRotY()));
        if (bone.getRotX() != 0) poseStack.method_22907(new Quaternionf().rotationX(bone.getRotX()));
        poseStack.method_22905(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.method_46416(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
        if (!bone.isHidden()) {
            for (GeoCube cube : bone.getCubes()) {
                poseStack.method_22903();
                float px = (float) cube.pivot().method_10216() / 16f, py = (float) cube.pivot().method_10214() / 16f,
                        pz = (float) cube.pivot().method_10215() / 16f;
                poseStack.method_46416(px, py, pz);
                poseStack.method_22907(new Quaternionf().rotationZ((float) cube.rotation().method_10215()));
                poseStack.method_22907(new Quaternionf().rotationY((float) cube.rotation().method_10214()));
                poseStack.method_22907(new Quaternionf().rotationX((float) cube.rotation().method_10216()));
                poseStack.method_46416(-px, -py, -pz);
                renderCube(poseStack, cube, buffer, packedLight, packedOverlay, color, texU, texV, texUOffset, texVOffset);
                poseStack.method_22909();
            }
        }
        if (!bone.isHidingChildren()) {
            for (GeoBone child : bone.getChildBones()) {
                renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick, packedLight,
                        packedOverlay, color, texU, texV, texUOffset, texVOffset);
            }
        }
        poseStack.method_22909();
    }

    default void renderCube(class_4587 poseStack, GeoCube cube, class_4588 buffer, int packedLight, int packedOverlay, int color,
                            float texU, float texV, float texUOffset, float texVOffset) {
        class_4587.class_4665 entry = poseStack.method_23760();
        Matrix4f pose = entry.method_23761();
        Matrix3f normalMatrix = entry.method_23762();
        for (GeoQuad quad : cube.quads()) {
            if (quad == null) {
                continue;
            }
            Vector3f normal = normalMatrix.transform(new Vector3f(quad.normal()));
            createVerticesOfQuad(quad, pose, normal, buffer, packedLight, packedOverlay, color, texU, texV, texUOffset, texVOffset);
        }
    }

    default void createVerticesOfQuad(GeoQuad quad, Matrix4f poseState, Vector3f normal, class_4588 buffer, int packedLight,
                                      int packedOverlay, int color, float texU, float texV, float texUOffset, float texVOffset) {
        for (GeoVertex vertex : quad.vertices()) {
            Vector3f position = vertex.position();
            Vector4f transformed = poseState.transform(new Vector4f(position.x(), position.y(), position.z(), 1));
            buffer.method_22912(transformed.x(), transformed.y(), transformed.z());
            buffer.method_39415(color);
            buffer.method_22913(vertex.texU() * texU + texUOffset, vertex.texV() * texV + texVOffset);
            buffer.method_22922(packedOverlay);
            buffer.method_60803(packedLight);
            buffer.method_22914(normal.x(), normal.y(), normal.z());
        }
    }
    // endregion
}
