/*
 * Draws the client's player, and any vehicle it rides, as a 3D model sized to this element's
 * height. onDrawContent derives one scale from the player's height plus its offset above the
 * vehicle, then calls drawEntityPreview for each entity. That method overwrites the entity's
 * angles, body and head fields and velocity, hands off to drawEntityInGui and renderEntityModel to
 * transform and submit the model, then puts the saved values back. Nothing is drawn when there is
 * no player or no pose on RenderMatrices.
 */
package net.selvotro.feather;

import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1695;
import net.minecraft.class_243;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EntityPreviewHud extends UiElement {

    public EntityPreviewHud(ParentWidget renderer, int width, int height) {
        super(renderer, width, height);
    }

    @Override
    protected void onDrawContent(float tickDelta) {

        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }

        if (RenderMatrices.peekPose() == null) {
            return;
        }

        // z1 is how far the player sits above its vehicle, taken from the difference of their
        // method_23318 values; it stays 0 when not riding.
        float z1 = 0;

        class_1297 vehicle = player.method_5854();
        if (vehicle != null) {
            z1 += player.method_23318() - vehicle.method_23318();
        }

        // The height to fit is clamped to at least 1, so scale never exceeds the element height.
        // Example: a 32-pixel element, a player value of 1.8 and no vehicle give (int)(32 / 1.8) =
        // 17; with a z1 of 0.6 the divisor is 2.4 and scale is 13.
        float playerHeight = Math.max(player.method_17682() + z1, 1);
        int scale = (int) (this.getHeight() / playerHeight);

        // The player's feet are raised scale * z1 pixels above the bottom edge so it sits on the
        // vehicle, which is drawn at the bottom edge with the same scale; with 13 and 0.6 the
        // offset is 7.8, and the whole y sum is truncated to int.
        drawEntityPreview(
                (int) (this.absoluteX + this.getWidth() / 2),
                (int) (this.absoluteY + this.getHeight() - scale * z1),
                scale,
                0,
                0,
                player
        );

        if (vehicle != null) {

            drawEntityPreview(
                    (int) (this.absoluteX + this.getWidth() / 2),
                    (int) (this.absoluteY + this.getHeight()),
                    (int) (this.getHeight() / playerHeight),
                    0,
                    0,
                    vehicle
            );

        }

    }

    // Temporarily faces the entity (and its living vehicle) to the camera, draws it, then restores its state.
    private static void drawEntityPreview(
            int x,
            int y,
            int scale,
            float mouseX,
            float mouseY,
            class_1297 entity
    ) {

        // Both calls pass 0 for mouseX and mouseY, so xDv and yDv are atan(0) = 0. rotation22 is
        // then the identity, rotation2 is a half turn about Z, the yaw becomes 180 and the pitch
        // 0; 0.017453292 is π/180, converting degrees to radians.
        float xDv = (float) Math.atan((mouseX) / 40.0f);
        float yDv = (float) Math.atan((mouseY) / 40.0f);

        Quaternionf rotation2 = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf rotation22 = new Quaternionf().rotateX(yDv * 20.0f * 0.017453292f);

        rotation2.mul(rotation22);

        float bodyYaw = 0.0f;
        float headYaw = 0.0f;
        float prevYawOffset = 0.0f;
        float vehBodyYaw = 0.0f;
        float prevVehHeadYaw = 0.0f;
        float prevYaw = entity.method_36454();
        float prevPitch = entity.method_36455();

        entity.method_36456(180.0f + xDv * 40.0f);
        entity.method_36457(-yDv * 20.0f);

        if (entity instanceof class_1695) {
            rotation2 = rotation2.rotateY((float) Math.PI / 2);
        }

        if (entity instanceof class_1309 le) {
            bodyYaw = le.field_6283;
            headYaw = le.field_6259;
            prevYawOffset = le.field_6241;
            // field_6241 and field_6259 copy method_36454 after it was set above, so they take the
            // new facing, not the old one.
            le.field_6283 = 180.0f + xDv * 20.0f;
            le.field_6241 = entity.method_36454();
            le.field_6259 = entity.method_36454();
        }

        if (entity.method_5765() && entity.method_5854() instanceof class_1309 vle) {
            vehBodyYaw = vle.field_6283;
            prevVehHeadYaw = vle.field_6220;
            vle.field_6283 = entity.method_36454();
            vle.field_6220 = entity.method_36454();
        }

        class_243 vec3d = entity.method_18798();
        entity.method_18799(class_243.field_1353);

        drawEntityInGui(
                x,
                y,
                scale,
                rotation2,
                rotation22,
                entity
        );

        entity.method_18799(vec3d);
        entity.method_36456(prevYaw);
        entity.method_36457(prevPitch);

        if (entity instanceof class_1309 le) {
            le.field_6283 = bodyYaw;
            le.field_6259 = headYaw;
            le.field_6241 = prevYawOffset;
        }

        if (entity.method_5765() && entity.method_5854() instanceof class_1309 vle) {
            vle.field_6283 = vehBodyYaw;
            vle.field_6220 = prevVehHeadYaw;
        }

    }

    private static void drawEntityInGui(int x, int y, int size, Quaternionf rotation, @Nullable Quaternionf value2, class_1297 entity) {
        // rowZOffset is 0.5 * 2000 = 1000 and is applied as a Z translation in the first runnable,
        // while the second runnable holds the push, transform, draw and pop.
        final double rowZOffset = 0.5d * 2000d;
        MatrixUtils.ProjectionMatrixBridge.runWithModelViewStack(
                () -> {
                    RenderMatrices.translate(0, 0, (float) rowZOffset);
                },
                () -> {
                    RenderMatrices.pushStack();
                    RenderMatrices.translateDouble(x, y, -950);
                    RenderMatrices.peekPose().method_34425(new Matrix4f().scaling(size, size, -size));
                    RenderMatrices.rotate(rotation);
                    renderEntityModel(entity, value2);
                    RenderMatrices.popStack();
                    // After the pop, method_71034 is called with field_60027, the counterpart to
                    // the field_60028 call at the start of renderEntityModel.
                    class_310.method_1551().field_1773.method_71114().method_71034(class_308.class_11274.field_60027);
                }
        );
    }

    private static void renderEntityModel(class_1297 entity, @Nullable Quaternionf quaternion) {

        class_310.method_1551().field_1773.method_71114().method_71034(class_308.class_11274.field_60028);

        class_898 entityRenderDispatcher = class_310.method_1551().method_1561();

        if (quaternion != null) {
            // conjugate() changes the caller's quaternion in place; for a unit rotation this is
            // its inverse.
            quaternion.conjugate();
        }

        class_897<? super class_1297, ?> entityRenderer = entityRenderDispatcher.method_3953(entity);

        // With no renderer nothing is drawn, although method_71034 has already been called with
        // field_60028.
        if (entityRenderer == null) {

            return;
        }

        class_10017 entityRenderState = entityRenderer.method_62425(entity, 1);
        entityRenderState.field_61820 = 0xF000F0;
        entityRenderState.field_58169 = null;
        entityRenderState.field_61823.clear();
        entityRenderState.field_61821 = 0;

        Vector3f translation = new Vector3f(0, 0, 0);
        Quaternionf rotation = (new Quaternionf()).rotationY(0 * 0.017453292F);

        RenderMatrices.getDrawContext().method_70856(
                entityRenderState,
                1,
                translation,
                rotation,
                null,
                0,
                0,
                100,
                100
        );
    }
}
