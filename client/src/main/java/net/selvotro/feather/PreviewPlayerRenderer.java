/*
 * Renders a PreviewPlayer as a posed, scaled model at a screen position, then runs each layer from
 * PreviewRenderer over it. The entity's five rotation fields are saved, overwritten from the
 * caller's rotationX and rotationY, and restored after drawing. On a normal return, the entity
 * keeps its earlier pose. Two player models, default and slim, are built in initModels and picked
 * per call from the player's skin info. Skins load asynchronously into the SkinState map that
 * isReady fills.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1071;
import net.minecraft.class_1921;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3879;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4896;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_7833;
import net.minecraft.class_8685;

import org.joml.Quaternionf;

public class PreviewPlayerRenderer extends PreviewRenderer {
    private class_591 defaultModel;
    private class_591 slimModel;
    /**
     * Running time for the arm animation. It grows by TimeUtil.getFixedTickDelta each frame the
     * model is drawn, and it is shared by every entity this renderer draws.
     */
    private float animTime;

    public PreviewPlayerRenderer() {
    }

    @Override
    public void render(
        PreviewPlayer entity,
        int posX,
        int posY,
        float scale,
        float rotationX,
        float rotationY,
        float partialTicks,
        int packedLight,
        Vector3f2 offset
    ) {
        Profiler.pushGroup("PreviewPlayerRendererImpl::render");
        class_591 model = this.getModel(entity);
        // This outer push and the inner push below are matched by the two pops near the end. The
        // outer level holds position, scale and pitch, and the inner level holds yaw and the
        // offset.
        RenderMatrices.pushStack();
        RenderMatrices.translate(posX, posY, 0.0F);
        // Z is scaled by -scale, which flips the depth axis.
        RenderMatrices.scale(scale, scale, -scale);
        RenderMatrices.rotate(class_7833.field_40718.rotationDegrees(180.0F));
        Quaternionf pitchRotation = class_7833.field_40714.rotationDegrees(rotationY);
        RenderMatrices.rotate(pitchRotation);
        // Save the rotation values so they can be put back once the model and layers are drawn.
        float oldBodyYaw = entity.feather$yBodyRot();
        float oldYaw = entity.feather$yRot();
        float oldPitch = entity.feather$xRot();
        float oldHeadYawO = entity.feather$yHeadRotO();
        float oldHeadYaw = entity.feather$yHeadRot();
        // Body yaw is 180 plus rotationX; for example, rotationX 30 gives 210. Yaw and both head
        // yaws copy it so the head faces with the body, and pitch is the negated rotationY.
        entity.feather$yBodyRot(180.0F + rotationX);
        entity.feather$yRot(entity.feather$yBodyRot());
        entity.feather$xRot(-rotationY);
        entity.feather$yHeadRot(entity.feather$yRot());
        entity.feather$yHeadRotO(entity.feather$yRot());
        // Switches the lighting to field_60028 for the preview. The same call sets field_60027 at
        // the end of the method.
        class_310.method_1551().field_1773.method_71114().method_71034(class_308.class_11274.field_60028);
        class_310.method_1551().method_1561();
        pitchRotation.conjugate();
        class_4597.class_4598 bufferSource = class_310.method_1551().method_22940().method_23000();
        RenderMatrices.pushStack();
        // Interpolates between feather$yBodyRotO and the body yaw just set. With partialTicks 1
        // and body yaw 210, renderYaw is 210, which gives a rotation of 180 - 210 = -30 degrees.
        float renderYaw = class_3532.method_17821(partialTicks, entity.feather$yBodyRotO(), entity.feather$yBodyRot());
        RenderMatrices.rotate(class_7833.field_40716.rotationDegrees(180.0F - renderYaw));
        RenderMatrices.scale(-1.0F, -1.0F, 1.0F);
        RenderMatrices.translate(0.0F, 0.5F, 0.0F);
        // Offset units are divided by 16, Y is shifted down by two units and Z is negated. For
        // example, Offsets.pivot (0, 16, 0) gives (0, (0.5 - 1) * 2, 0) = (0, -1, 0), and
        // Offsets.origin gives (0, -2, 0).
        RenderMatrices.translate(
            offset.x / 32.0F * 2.0F,
            (offset.y / 32.0F - 1.0F) * 2.0F,
            -offset.z / 32.0F * 2.0F
        );
        Profiler.pushGroup("PlayerModel::render");
        // The body is drawn only when visible and when a render type exists. The layers below run
        // in every case.
        if (entity.getModelVisible()) {
            class_1921 renderType = model.method_23500(this.getSkinTexture(entity));
            if (renderType != null) {
                // The animation advances only when the body is drawn, so animTime stands still
                // while the model is hidden.
                this.animateModel(model);
                class_4588 vertexConsumer = bufferSource.method_73477(renderType);
                // Gives the overlay argument. The light argument is the caller's packedLight.
                int overlay = this.getPackedLight(0.0F);
                ((class_3879) model).method_60879(RenderMatrices.peekPose(), vertexConsumer, packedLight, overlay);
            }
        }

        Profiler.popGroup("PlayerModel::render");
        // Stored on the entity so layers such as HeldItemLayer can read the model it was drawn
        // with.
        entity.model = this.getModel(entity);

        for (AnimatableLayer animatableLayer : this.layers) {
            // Per-layer profiler groups are pushed and popped only in debug mode. They are keyed
            // by the layer's simple class name, so each push and pop match.
            if (WishFlags.isDebug()) {
                Profiler.pushGroup("AnimatableLayer::render(" + animatableLayer.getClass().getSimpleName() + ")");
            }

            animatableLayer.render(entity, RenderMatrices.peekPose(), bufferSource, packedLight, partialTicks);
            if (WishFlags.isDebug()) {
                Profiler.popGroup("AnimatableLayer::render(" + animatableLayer.getClass().getSimpleName() + ")");
            }
        }

        RenderMatrices.popStack();
        RenderMatrices.popStack();
        // Called after both pops, once every layer has written to the buffer source.
        bufferSource.method_22993();
        // Put back the rotations saved before posing.
        entity.feather$yBodyRot(oldBodyYaw);
        entity.feather$yRot(oldYaw);
        entity.feather$xRot(oldPitch);
        entity.feather$yHeadRotO(oldHeadYawO);
        entity.feather$yHeadRot(oldHeadYaw);
        class_310.method_1551().field_1773.method_71114().method_71034(class_308.class_11274.field_60027);
        Profiler.popGroup("PreviewPlayerRendererImpl::render");
    }

    @Override
    public class_591 getModel(PreviewPlayer entity) {
        // The slim model is used only when the skin's model name equals "slim", and any other
        // value uses the default model. A null at any step of this chain throws.
        return entity.getPlayerInfo().method_52810().comp_1629().method_15434().equals("slim") ? this.slimModel : this.defaultModel;
    }

    @Override
    protected void initModels() {
        // Runs from the PreviewRenderer constructor before this class's own initializers. Both
        // model fields have no initializer, so the values set here are kept.
        class_5617.class_5618 context = ((RendererContextAccessor) class_310.method_1551().method_1561()).feather$getContext();
        this.defaultModel = new class_591(context.method_32167(class_5602.field_27577), false);
        this.slimModel = new class_591(context.method_32167(class_5602.field_27581), true);
    }

    @Override
    protected void loadSkin(PreviewPlayer entity) {
        class_1071 skinManager = class_310.method_1551().method_1582();
        GameProfile profile = entity.profile;
        UUID uuid = entity.feather$getUUID();
        // Relies on isReady having put a SkinState for this UUID before calling loadSkin. The
        // callback clears loading and stores the texture.
        Consumer<class_8685> callback = result -> {
            SkinState state = this.states.get(uuid);
            state.loading = false;
            state.skinTexture = result.comp_1626().comp_3627();
        };
        // An empty result never runs the callback, so loading stays true and isReady keeps
        // returning false for that player.
        skinManager.method_52863(profile).thenAccept(result -> result.ifPresent(callback));
    }

    /**
     * Zeroes the three rotation fields of field_3401 and field_27433 so each frame starts from
     * zero before class_4896.method_32789 applies animTime.
     */
    private void animateModel(class_591 model) {
        model.field_3401.field_3654 = 0.0F;
        model.field_3401.field_3675 = 0.0F;
        model.field_3401.field_3674 = 0.0F;
        model.field_27433.field_3654 = 0.0F;
        model.field_27433.field_3675 = 0.0F;
        model.field_27433.field_3674 = 0.0F;
        this.animTime += TimeUtil.getFixedTickDelta();
        class_4896.method_32789(model.field_3401, model.field_27433, this.animTime);
    }

    /**
     * Packs method_23210 of partialTicks and method_23212(false) into one int with
     * class_4608.method_23625.
     */
    private int getPackedLight(float partialTicks) {
        return class_4608.method_23625(class_4608.method_23210(partialTicks), class_4608.method_23212(false));
    }
}
