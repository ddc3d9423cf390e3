/*
 * Draws a dropped item lying down, and spins it while it is in the air. The random source is
 * reseeded from the stack, so the jitter is stable between frames. A block-item check decides
 * whether the model is tipped flat, by a quarter turn, or left upright and spun about another axis
 * instead. While airborne, the spin angle is computed from time and stored on the entity through
 * Rotatable; once the item rests, the stored angle is reused, so it keeps the pose it landed in.
 * Last come small per-block offsets and the drawing of up to five jittered copies, counted by
 * StackCountScaler.
 */
package net.selvotro.feather;

import net.minecraft.class_1542;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2484;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.class_3726;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.joml.Vector3fc;

public class ItemPhysicRenderer extends StackCountScaler {

    private final ItemPhysicModule module;

    public ItemPhysicRenderer(ItemPhysicModule module) {
        this.module = module;
    }

    public boolean renderItemEntity(
            class_1542 entity,
            float partialTicks,
            class_4587 poseStack,
            class_4597 bufferSource,
            int packedLight,
            class_918 itemRenderer,
            class_5819 random) {

        class_1799 itemStack = entity.method_6983();
        // An empty stack uses 187; otherwise the seed is method_7880 of the item plus method_7919,
        // so the same item value always yields the same copy offsets.
        int seed = itemStack.method_7960() ? 187 : class_1792.method_7880(itemStack.method_7909()) + itemStack.method_7919();
        random.method_43052(seed);

        boolean flag = true;
        poseStack.method_22903();

        // Number of copies to draw, from 1 to 5, based on the stack count.
        int i = getStackScale(itemStack);

        Rotatable rotatable = (Rotatable) entity;
        class_1792 item = itemStack.method_7909();
        boolean cancelBlockItemRotating = false;
        // For block items that fail isBlockItem, the block shape's method_1105 value is compared
        // with 0.5; at or below 0.5 the item is not tipped flat.
        if (item instanceof class_1747 && !this.isBlockItem(item)) {
            class_2248 block = ((class_1747) item).method_7711();
            double offset = block.method_9530(
                    block.method_9564(),
                    entity.field_6002,
                    entity.method_24515(),
                    class_3726.method_16194())
                    .method_1105(class_2350.class_2351.field_11052);
            if (offset <= 0.5) {
                cancelBlockItemRotating = true;
            }
        }
        if (item instanceof class_1747 && !this.isBlockItem(item) && !cancelBlockItemRotating) {
            poseStack.method_22904(0, -0.06, 0);
        }
        if (!cancelBlockItemRotating) {
            poseStack.method_22904(0, 0.185, 0);
            // Quarter turn (1.571 rad), pivoting 0.185 above the origin, so the model lies down.
            poseStack.method_22907(class_7833.field_40714.rotation(1.571f));
            poseStack.method_22904(0, -0.185, -0.0);
        }
        class_2680 blockState = entity.field_6002.method_8320(entity.method_24515());
        boolean inWater = blockState.method_26227().method_15772().method_15791(class_3486.field_15517);

        if (!entity.method_24828() && !entity.method_5869() && !inWater) {
            // Angle in radians, grown by one per 20 units of method_6985. Example: 40 + 0.5
            // partial ticks with method_17682 = 0.25 gives 2.275, and a rotateSpeed of 20 doubles
            // that to 4.55.
            float f = ((float) entity.method_6985() + partialTicks) / 20.0f + entity.method_17682();
            float depth = f * (this.module.getContext().rotateSpeed / 10f);
            if (!cancelBlockItemRotating) {
                poseStack.method_22904(0, 0.185, 0);
                poseStack.method_22907(class_7833.field_40718.rotation(depth));
                poseStack.method_22904(0, -0.185, 0);
                // Stored on the entity so the resting branch below can reuse this angle.
                rotatable.feather$setRotation(0, 0, depth);
            } else {
                poseStack.method_22907(class_7833.field_40716.rotation(depth));
                rotatable.feather$setRotation(0, depth, 0);
                poseStack.method_22904(0, -0.065, 0);
            }

            if (this.isBlockItem(item)) {
                poseStack.method_22904(0, 0, 0.195);
            } else if (!(item instanceof class_1747)) {
                poseStack.method_22904(0, 0, 0.195);
            }
        } else {
            // Resting: the same pivots and offsets as the airborne branch, but with the angle last
            // stored on the entity rather than a new one.
            if (this.isBlockItem(item)) {
                poseStack.method_22904(0, 0.185, 0);
                poseStack.method_22907(class_7833.field_40718.rotation(rotatable.feather$getRotation().z));
                poseStack.method_22904(0, -0.185, 0);

                poseStack.method_22904(0, 0, 0.195);
            } else if (cancelBlockItemRotating) {
                poseStack.method_22907(class_7833.field_40716.rotation(rotatable.feather$getRotation().y));
                poseStack.method_22904(0, -0.065, 0);
            } else {
                if (!(item instanceof class_1747)) {
                    poseStack.method_22904(0, 0, 0.195);
                }
                poseStack.method_22904(0, 0.185, 0);
                poseStack.method_22907(class_7833.field_40718.rotation(rotatable.feather$getRotation().z));
                poseStack.method_22904(0, -0.185, 0);
            }
        }
        // Extra −0.1 on z when the block at the item's position is class_2246.field_10114.
        if (blockState.method_26204().equals(class_2246.field_10114)) {
            poseStack.method_22904(0, 0, -0.1);
        }
        // Block items whose block is a class_2484 are lifted by 0.11.
        if (item instanceof class_1747 && ((class_1747) item).method_7711() instanceof class_2484) {
            poseStack.method_22904(0, 0.11, 0);
        }

        Vector3fc scale = ((ItemTransformAccess) itemRenderer)
                .feather$getTransform(itemStack, class_811.field_4318, entity.field_6002, null, seed).comp_3749();
        float scaleX = scale.x();
        float scaleY = scale.y();
        float scaleZ = scale.z();

        float f4 = 0.0F;
        float f6 = 0.0F;
        if (!flag) {
            float f3 = f4 * (float) i * 0.5F * scaleX;
            float f5 = f6 * (float) i * 0.5F * scaleY;
            float f7 = 0.09375F * (float) i * 0.5F * scaleZ;
            poseStack.method_46416(-f3, -f5, -f7);
        }

        // Copy 0 is drawn in place. Each later copy is shifted by a random amount in [−0.15, 0.15)
        // on every axis, inside its own nested pose so the shifts do not add up.
        for (int j = 0; j < i; ++j) {
            poseStack.method_22903();

            if (j > 0) {
                if (flag) {
                    float f11 = (random.method_43057() * 2.0F - 1.0F) * 0.15F;
                    float f13 = (random.method_43057() * 2.0F - 1.0F) * 0.15F;
                    float f9 = (random.method_43057() * 2.0F - 1.0F) * 0.15F;
                    poseStack.method_46416(f11, f13, f9);
                } else {
                    float f12 = (random.method_43057() * 2.0F - 1.0F) * 0.15F * 0.5F;
                    float f14 = (random.method_43057() * 2.0F - 1.0F) * 0.15F * 0.5F;
                    poseStack.method_22904(f12, f14, 0.0D);
                    poseStack.method_22907(class_7833.field_40718.rotation(random.method_43057()));
                }
            }
            itemRenderer.method_23178(itemStack, class_811.field_4318, packedLight, class_4608.field_21444,
                    poseStack, bufferSource, entity.field_6002, seed);
            poseStack.method_22909();
            if (!flag) {
                poseStack.method_46416(f4 * scaleX, f6 * scaleY, 0.0625F * scaleZ);
            }
        }


        // Closes the pose opened at the start, so the caller's transform is left unchanged.
        poseStack.method_22909();

        // Returns true on every path.
        return true;

    }

    private boolean isBlockItem(class_1792 item) {
        // Relies on every item implementing ItemNameBlockAccess2; the cast fails for one that does
        // not.
        return ((ItemNameBlockAccess2) item).feather$isItemNameBlock();
    }
}
