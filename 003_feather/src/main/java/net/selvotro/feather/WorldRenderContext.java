/*
 * Mutable, reusable holder of world rendering state, read through the RenderContext and
 * TargetContext getters. setup fills the frame-wide values and clears the crosshair target and
 * matrix stack, so those two must be set again after each setup. setRenderBlockOutline and
 * setTarget fill the remaining values on their own, and setup does not clear them. Getters return
 * whatever was last stored without checks, so reading before setup yields nulls, zeros or false.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_1921;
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

public final class WorldRenderContext
        implements RenderContext, RenderContext.TargetContext {

    private class_761 worldRenderer;
    private class_9779 tickCounter;
    private boolean thinFrame;
    private class_4184 camera;
    private class_757 fogRenderer;
    private Matrix4f projectionMatrix;
    private Matrix4f viewMatrix;
    private class_4597 vertexConsumers;
    private boolean isOutlineRendering;
    private class_638 world;
    /**
     * Reset to null by every setup call and stays null until setCrosshairTarget runs.
     */
    private @Nullable class_4604 crosshairTarget;
    /**
     * Also cleared by setup; it is null until setMatrixStack is called again.
     */
    private @Nullable class_4587 matrixStack;

    /**
     * These per-target values persist across setup calls and change only through
     * setRenderBlockOutline and setTarget.
     */
    private boolean renderBlockOutline;
    private class_1297 entity;
    private double cameraX;
    private double cameraY;
    private double cameraZ;
    private class_2338 blockPos;
    private class_2680 blockState;

    public boolean enabled = true;

    /**
     * Overwrites every frame-wide field at once. The two nullable fields are reset here so that a
     * value from an earlier frame is not reported for this one.
     */
    public void setup(class_761 worldRenderer, class_9779 tickCounter, boolean thinFrame, class_4184 camera, class_757 fogRenderer, Matrix4f projectionMatrix, Matrix4f viewMatrix, class_4597 vertexConsumers, boolean isOutlineRendering, class_638 world) {
        this.worldRenderer = worldRenderer;
        this.tickCounter = tickCounter;
        this.thinFrame = thinFrame;
        this.camera = camera;
        this.fogRenderer = fogRenderer;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.vertexConsumers = vertexConsumers;
        this.isOutlineRendering = isOutlineRendering;
        this.world = world;
        this.crosshairTarget = null;
        this.matrixStack = null;
    }

    public void setCrosshairTarget(class_4604 crosshairTarget) {
        this.crosshairTarget = crosshairTarget;
    }

    public void setMatrixStack(class_4587 matrixStack) {
        this.matrixStack = matrixStack;
    }

    public void setRenderBlockOutline(boolean renderBlockOutline) {
        this.renderBlockOutline = renderBlockOutline;
    }

    /**
     * Stores the target entity, the camera coordinates and the block together; getX, getY and getZ
     * return the three coordinates.
     */
    public void setTarget(class_1297 entity, double cameraX, double cameraY, double cameraZ, class_2338 blockPos, class_2680 blockState) {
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
    public class_9779 getTickCounter() {
        return tickCounter;
    }

    @Override
    public boolean isBlockOutlineEnabled() {
        return thinFrame;
    }

    @Override
    public class_4184 getCamera() {
        return camera;
    }

    @Override
    public class_757 getGameRenderer() {
        return fogRenderer;
    }

    @Override
    public Matrix4f getPositionMatrix() {
        return projectionMatrix;
    }

    @Override
    public Matrix4f getProjectionMatrix() {
        return viewMatrix;
    }

    @Override
    public class_638 getWorld() {
        return world;
    }

    @Override
    public boolean isOutlineVisible() {
        return isOutlineRendering;
    }

    @Override
    public class_4597 getConsumers() {
        return vertexConsumers;
    }

    @Override
    public @Nullable class_4604 getFrustum() {
        return crosshairTarget;
    }

    @Override
    public @Nullable class_4587 getMatrixStack() {
        return matrixStack;
    }

    @Override
    public boolean isTranslucentPass() {
        return renderBlockOutline;
    }

    @Override
    public class_1297 getEntity() {
        return entity;
    }

    @Override
    public double getX() {
        return cameraX;
    }

    @Override
    public double getY() {
        return cameraY;
    }

    @Override
    public double getZ() {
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

    @Deprecated
    @Override
    public class_4588 getVertexConsumer() {
        // Asks the stored provider for a consumer on the fixed layer from class_1921.method_23594
        // on every call. It throws NullPointerException if setup has not yet stored a provider.
        return vertexConsumers.method_73477(class_1921.method_23594());
    }

}
