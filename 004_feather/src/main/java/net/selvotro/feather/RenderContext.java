/*
 * Mutable per-pass holder of world-render state, exposed through the RenderContext2 and
 * BlockContext views. setup overwrites the pass-wide fields and sets the outline buffer and pose
 * stack to null, after which the optional setters fill them in. setRenderOutline and setEntityInfo
 * are separate, and setup leaves their values from earlier passes in place. Every getter returns
 * whatever was last stored.
 */
package net.selvotro.feather;

import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public final class RenderContext implements RenderContext2, RenderContext2.BlockContext {

    private class_761 worldRenderer;
    private class_9779 deltaTracker;
    private boolean captureFrustum;
    private class_4184 camera;
    private class_757 gameRenderer;
    private Matrix4f projectionMatrix;
    private Matrix4f modelViewMatrix;
    private class_4597 bufferSource;
    private boolean translucentPass;
    private class_638 level;
    @Nullable
    private class_4604 outlineBuffer;
    @Nullable
    private class_4587 poseStack;
    private boolean renderOutline;
    private class_1297 entity;
    private double entityX;
    private double entityY;
    private double entityZ;
    private class_2338 blockPos;
    private class_2680 blockState;
    /**
     * Public and mutable; nothing in this class reads it.
     */
    public boolean enabled = true;

    public void setup(
            class_761 worldRenderer,
            class_9779 deltaTracker,
            boolean captureFrustum,
            class_4184 camera,
            class_757 gameRenderer,
            Matrix4f projectionMatrix,
            Matrix4f modelViewMatrix,
            class_4597 bufferSource,
            boolean translucentPass,
            class_638 level
    ) {
        this.worldRenderer = worldRenderer;
        this.deltaTracker = deltaTracker;
        this.captureFrustum = captureFrustum;
        this.camera = camera;
        this.gameRenderer = gameRenderer;
        this.projectionMatrix = projectionMatrix;
        this.modelViewMatrix = modelViewMatrix;
        this.bufferSource = bufferSource;
        this.translucentPass = translucentPass;
        this.level = level;
        // Reset here because each pass supplies these separately; without the reset, a buffer or
        // pose stack from the previous pass would still be returned.
        this.outlineBuffer = null;
        this.poseStack = null;
    }

    public void setOutlineBuffer(class_4604 outlineBuffer) {
        this.outlineBuffer = outlineBuffer;
    }

    public void setPoseStack(class_4587 poseStack) {
        this.poseStack = poseStack;
    }

    public void setRenderOutline(boolean renderOutline) {
        this.renderOutline = renderOutline;
    }

    /**
     * Fills the per-entity fields; the x, y and z given here are what getCameraX, getCameraY and
     * getCameraZ return.
     */
    public void setEntityInfo(class_1297 entity, double x, double y, double z, class_2338 blockPos, class_2680 blockState) {
        this.entity = entity;
        this.entityX = x;
        this.entityY = y;
        this.entityZ = z;
        this.blockPos = blockPos;
        this.blockState = blockState;
    }

    @Override
    public class_761 getWorldRenderer() {
        return worldRenderer;
    }

    @Override
    public class_9779 getTickCounter() {
        return deltaTracker;
    }

    @Override
    public boolean isCapturingFrustum() {
        return captureFrustum;
    }

    @Override
    public class_4184 getCamera() {
        return camera;
    }

    @Override
    public class_757 getGameRenderer() {
        return gameRenderer;
    }

    @Override
    public Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    @Override
    public Matrix4f getViewMatrix() {
        return modelViewMatrix;
    }

    @Override
    public class_638 getWorld() {
        return level;
    }

    @Override
    public boolean isTranslucentPass() {
        return translucentPass;
    }

    @Override
    public class_4597 getVertexConsumers() {
        return bufferSource;
    }

    /**
     * Null until setOutlineBuffer is called after the latest setup.
     */
    @Override
    @Nullable
    public class_4604 getOutlineBuffer() {
        return outlineBuffer;
    }

    /**
     * Null until setPoseStack is called after the latest setup.
     */
    @Override
    @Nullable
    public class_4587 getMatrixStack() {
        return poseStack;
    }

    /**
     * Returns the last value passed to setRenderOutline, which defaults to false; setup does not
     * reset it.
     */
    @Override
    public boolean isOutlineVisible() {
        return renderOutline;
    }

    /**
     * The entity, position and block fields stay null or zero until setEntityInfo first runs, and
     * keep the previous entity's values until it runs again.
     */
    @Override
    public class_1297 getEntity() {
        return entity;
    }

    @Override
    public double getCameraX() {
        return entityX;
    }

    @Override
    public double getCameraY() {
        return entityY;
    }

    @Override
    public double getCameraZ() {
        return entityZ;
    }

    @Override
    public class_2338 getBlockPos() {
        return blockPos;
    }

    @Override
    public class_2680 getBlockState() {
        return blockState;
    }

    /**
     * Fetches a fresh consumer from the stored buffer source on every call, using the layer that
     * class_12249.method_76015 returns. It relies on setup having run, since bufferSource starts
     * out null.
     */
    @Override
    @Deprecated
    public class_4588 getVertexConsumer() {
        return bufferSource.method_73477(class_12249.method_76015());
    }
}
