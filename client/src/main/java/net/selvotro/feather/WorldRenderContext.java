/*
 * Holds the state of one world render pass and serves it through the getters of
 * WorldRenderContext2 and its RenderEventData. A caller first calls setRenderState, then
 * optionally setFrustum, setMatrixStack, setTranslucentBlockOutline and setCamera, and readers
 * then use the getters. Getters return the stored references without copying, and several read a
 * field with a different name, such as isFrustumActive reading blockOutlines.
 */
package net.selvotro.feather;

import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4604;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Reused across render calls: setRenderState overwrites the per-call fields, and the setters fill
 * the rest.
 */
public final class WorldRenderContext implements WorldRenderContext2, WorldRenderContext2.RenderEventData {
    // Render state fields
    private class_761 worldRenderer;
    private class_9779 tickCounter;
    /**
     * Read back through isFrustumActive rather than through a getter of its own name.
     */
    private boolean blockOutlines;
    private class_4184 camera;
    private class_757 gameRenderer;
    /**
     * Read back through getProjectionMatrix, while the projectionMatrix field below is what
     * getModelViewMatrix returns.
     */
    private Matrix4fc positionMatrix;
    private Matrix4f projectionMatrix;
    private BufferSource consumers;
    /**
     * Read back through isDebugEnabled.
     */
    private boolean advancedTranslucency;
    private class_638 world;

    // Optional fields
    @Nullable
    private class_4604 frustum;
    /**
     * Cleared to null by each setRenderState call and returned by getHitResult.
     */
    @Nullable
    private class_4587 matrixStack;
    private boolean translucentBlockOutline;

    // Camera info fields
    private class_1297 entity;
    /**
     * Zero on an instance where setCamera has not yet run.
     */
    private double cameraX;
    private double cameraY;
    private double cameraZ;
    private class_2338 blockPos;
    private class_2680 blockState;
    /**
     * Public and mutable, and no method in this class reads it.
     */
    public boolean enabled = true;

    /**
     * Sets the render state and resets the optional fields.
     */
    public void setRenderState(
            class_761 worldRenderer,
            class_9779 tickCounter,
            boolean blockOutlines,
            class_4184 camera,
            class_757 gameRenderer,
            Matrix4fc positionMatrix,
            Matrix4f projectionMatrix,
            BufferSource consumers,
            boolean advancedTranslucency,
            class_638 world
    ) {
        // Only frustum and matrixStack are reset here. translucentBlockOutline and the camera
        // fields keep their earlier values until their setters run again.
        this.worldRenderer = worldRenderer;
        this.tickCounter = tickCounter;
        this.blockOutlines = blockOutlines;
        this.camera = camera;
        this.gameRenderer = gameRenderer;
        this.positionMatrix = positionMatrix;
        this.projectionMatrix = projectionMatrix;
        this.consumers = consumers;
        this.advancedTranslucency = advancedTranslucency;
        this.world = world;

        // Reset optional fields
        this.frustum = null;
        this.matrixStack = null;
    }

    /**
     * Call after setRenderState in each pass, because that call sets the frustum back to null and
     * would discard a value set earlier.
     */
    public void setFrustum(class_4604 frustum) {
        this.frustum = frustum;
    }

    /**
     * Same ordering as setFrustum: a stack set before setRenderState is lost.
     */
    public void setMatrixStack(class_4587 matrixStack) {
        this.matrixStack = matrixStack;
    }

    /**
     * Read back through isOutlinePass.
     */
    public void setTranslucentBlockOutline(boolean translucentBlockOutline) {
        this.translucentBlockOutline = translucentBlockOutline;
    }

    /**
     * Sets the camera-related properties.
     */
    public void setCamera(
            class_1297 entity,
            double cameraX,
            double cameraY,
            double cameraZ,
            class_2338 blockPos,
            class_2680 blockState
    ) {
        this.entity = entity;
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        this.cameraZ = cameraZ;
        this.blockPos = blockPos;
        this.blockState = blockState;
    }

    @Override
    public class_761 getWorldRenderer() {
        return worldRenderer;
    }

    @Override
    public class_9779 getDeltaTracker() {
        return tickCounter;
    }

    @Override
    public boolean isFrustumActive() {
        return blockOutlines;
    }

    @Override
    public class_4184 getCamera() {
        return camera;
    }

    @Override
    public class_757 getGameRenderer() {
        return gameRenderer;
    }

    /**
     * Returns the positionMatrix argument of setRenderState, as a read-only Matrix4fc.
     */
    @Override
    public Matrix4fc getProjectionMatrix() {
        return positionMatrix;
    }

    /**
     * Returns the projectionMatrix argument of setRenderState, as the same mutable Matrix4f
     * reference, so changes made by a caller show in later calls.
     */
    @Override
    public Matrix4f getModelViewMatrix() {
        return projectionMatrix;
    }

    @Override
    public class_638 getWorld() {
        return world;
    }

    @Override
    public boolean isDebugEnabled() {
        return advancedTranslucency;
    }

    /**
     * Same BufferSource that getVertexConsumer asks for a buffer.
     */
    @Override
    public BufferSource getOutputTarget() {
        return consumers;
    }

    /**
     * Returns the frustum, so it is null unless setFrustum ran after the most recent
     * setRenderState.
     */
    @Override
    @Nullable
    public class_4604 getHitResult() {
        return frustum;
    }

    /**
     * Null under the same rule as getHitResult, with setMatrixStack as the setter.
     */
    @Override
    @Nullable
    public class_4587 getMatrixStack() {
        return matrixStack;
    }

    @Override
    public boolean isOutlinePass() {
        return translucentBlockOutline;
    }

    // ========== Camera info properties ==========

    @Override
    public class_1297 getEntity() {
        // Null on an instance where setCamera has never run.
        return entity;
    }

    @Override
    public double getCameraX() {
        return cameraX;
    }

    @Override
    public double getCameraY() {
        return cameraY;
    }

    @Override
    public double getCameraZ() {
        return cameraZ;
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
     * Dereferences consumers, so it throws NullPointerException until setRenderState has supplied
     * a non-null BufferSource.
     */
    @Override
    @Deprecated
    public class_4588 getVertexConsumer() {
        // Asks the consumers for a buffer on every call rather than caching one.
        return consumers.method_73477(class_12249.method_76015());
    }
}
