/*
 * Draws a dropped item with physics-style posing: the pose comes from the item kind and the
 * block's shape height, an airborne item spins with its age, and a resting item reuses the angle
 * last stored on the entity through Rotatable. The entity carries the spin state between frames,
 * because the airborne branch writes the angle and the resting branch reads it back. After posing,
 * the code fetches a transform from the item renderer and returns false if there is none.
 * Otherwise it submits one copy per batch entry, with seeded jitter so the scatter is the same
 * every frame.
 */
package net.selvotro.feather;

import net.minecraft.class_10039;
import net.minecraft.class_10442;
import net.minecraft.class_11659;
import net.minecraft.class_1542;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2484;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.class_3726;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_7833;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.joml.Vector3fc;

/**
 * getBatchAmount, which it inherits, decides how many copies of the stack the loop draws.
 */
public class DroppedItemRenderer extends StackAmountCalculator {
    /**
     * Supplies rotateSpeed, which scales the airborne spin.
     */
    private final ItemPhysicModule itemPhysic;

    public DroppedItemRenderer(ItemPhysicModule itemPhysic) {
        this.itemPhysic = itemPhysic;
    }

    /**
     * Returns false only when no transform is found, and true once every copy is submitted. Both
     * exits pop the state pushed at the start, so the caller gets matrices back balanced.
     */
    @SuppressWarnings("java:S3776")
    public boolean render(
            class_1542 dropped,
            float partialTicks,
            class_4587 matrices,
            class_5819 random,
            class_10039 itemEntityRenderState,
            class_10442 itemRenderer,
            class_11659 submitNodeCollector
    ) {
        class_1799 stack = dropped.method_6983();
        // The seed is an item-derived number plus a stack-derived number, or a fixed 187 for an
        // empty stack, so a given stack jitters the same way every frame; for example, 5 plus 3
        // gives seed 8.
        int seed = stack.method_7960() ? 187 : class_1792.method_7880(stack.method_7909()) + stack.method_7919();
        random.method_43052(seed);


        // Game tests reseed with a constant, so the jitter does not depend on the stack.
        if (WishFlags.isGameTest()) {
            random.method_43052(42);
        }

        // Chooses between two layouts. When true, block items can be posed by their shape height
        // and copies scatter in three axes. When false, copies are spaced along z with only a
        // planar jitter.
        boolean hasDepthInGui = itemEntityRenderState.field_55310.method_65608();
        matrices.method_22903();

        int batchAmount = getBatchAmount(stack);
        Rotatable rotatable = (Rotatable) dropped;
        class_1792 item = stack.method_7909();

        // Name-block items skip the block handling and take the plain item pose.
        boolean isBlockItem = hasDepthInGui && (item) instanceof class_1747;
        boolean renderBlockFlat = false;

        if (isBlockItem && !isNameBlockItem(item)) {
            class_2248 block = ((class_1747) (Object) item).method_7711();
            class_265 voxelShape = block.method_9530(block.method_9564(), dropped.field_6002, dropped.method_24515(), class_3726.method_16194());
            double shapeY = voxelShape.method_1105(class_2350.class_2351.field_11052);

            // A shape whose value is 0.5 or less, such as a half-height block, is laid flat; a
            // taller shape is only lowered by 0.06.
            if (shapeY <= 0.5) {
                renderBlockFlat = true;
            } else {
                matrices.method_22904(0.0, -0.06, 0.0);
            }
        }

        // Tips non-flat items onto their side around a pivot 0.185 up. Translating, rotating and
        // translating back keeps that pivot fixed.
        if (!renderBlockFlat) {
            matrices.method_22904(0.0, 0.185, 0.0);
            matrices.method_22907(class_7833.field_40714.rotation(1.571F));
            matrices.method_22904(0.0, -0.185, -0.0);
        }

        class_2680 state = dropped.field_6002.method_8320(dropped.method_24515());
        // Water at the entity's position stops the spin, the same as being on the ground or
        // submerged.
        boolean isAboveWater = state.method_26227().method_15772().method_15791(class_3486.field_15517);
        if (!dropped.method_24828() && !dropped.method_5869() && !isAboveWater) {
            // The angle grows by one unit per 20 ticks of age, is offset by a per-entity value,
            // and is then scaled by rotateSpeed/10; for example, age 40, partialTicks 0, offset 0
            // and rotateSpeed 10 give 2.
            float angle = (dropped.method_6985() + partialTicks) / 20.0F + dropped.method_17682();
            angle = angle * (this.itemPhysic.getConfig().rotateSpeed / 10.0F);

            if (!renderBlockFlat) {
                matrices.method_22904(0.0, 0.185, 0.0);
                matrices.method_22907(class_7833.field_40718.rotation(angle));
                matrices.method_22904(0.0, -0.185, 0.0);
                // Stores the angle on the entity so that the resting branch can hold the last
                // airborne orientation.
                rotatable.feather$setRotation(0.0F, 0.0F, angle);
            } else {
                matrices.method_22907(class_7833.field_40716.rotation(angle));
                rotatable.feather$setRotation(0.0F, angle, 0.0F);
                matrices.method_22904(0.0, -0.065, 0.0);
            }

            // Item sprites and name-block items move 0.195 along z, the same offset the resting
            // branch applies.
            if (this.isNameBlockItem(item) || !isBlockItem) {
                matrices.method_22904(0.0, 0, 0.195);
            }
        } else {
            // While resting, the stored angle is reused instead of recomputed, so the item stays
            // where it landed. Each pose reads the same component, z or y, that its airborne pose
            // wrote.
            if (this.isNameBlockItem(item)) {
                matrices.method_22904(0.0, 0.185, 0.0);
                matrices.method_22907(class_7833.field_40718.rotation(rotatable.feather$getRotation().z));
                matrices.method_22904(0.0, -0.185, 0.0);
                matrices.method_22904(0.0, 0, 0.195);
            } else if (renderBlockFlat) {
                matrices.method_22907(class_7833.field_40716.rotation(rotatable.feather$getRotation().y));
                matrices.method_22904(0.0, -0.065, 0.0);
            } else {
                if (!isBlockItem) {
                    matrices.method_22904(0.0, 0, 0.195);
                }

                matrices.method_22904(0.0, 0.185, 0.0);
                matrices.method_22907(class_7833.field_40718.rotation(rotatable.feather$getRotation().z));
                matrices.method_22904(0.0, -0.185, 0.0);
            }
        }

        // Adds a -0.1 z shift when the block at the entity's position is class_2246.field_10114.
        if (state.method_26204().equals(class_2246.field_10114)) {
            matrices.method_22904(0.0, 0.0, -0.1);
        }

        // Blocks of type class_2484 are raised by 0.11.
        if (isBlockItem && ((class_1747) (Object) item).method_7711() instanceof class_2484) {
            matrices.method_22904(0.0, 0.11, 0.0);
        }

        ItemRendererAccess ext = (ItemRendererAccess) itemRenderer;
        class_804 bakedModel = ext.feather$getTransform(stack, class_811.field_4318, dropped.field_6002, null, seed);
        if (bakedModel == null) {
            matrices.method_22909();
            return false;
        }

        Vector3fc modelScale = bakedModel.comp_3749();
        float x = modelScale.x();
        float y = modelScale.y();
        float z = modelScale.z();
        // Only the z term is non-zero, so the whole batch moves back by 0.09375 × count × 0.5 × z;
        // for example, 4 copies with z = 1 move by -0.1875.
        if (!hasDepthInGui) {
            float c = -0.0F * (float) batchAmount * 0.5F * x;
            float t = -0.0F * (float) batchAmount * 0.5F * y;
            float r = -0.09375F * (float) batchAmount * 0.5F * z;
            matrices.method_46416(c, t, r);
        }

        // Each copy is drawn inside its own push and pop, so jitter does not build up, while the z
        // step after the pop does build up. Copy 0 never gets jitter.
        for (int p = 0; p < batchAmount; ++p) {
            matrices.method_22903();
            if (p > 0) {
                if (hasDepthInGui) {
                    // Turns each random float into an offset of at most ±0.15 on every axis.
                    float offsetX = (random.method_43057() * 2.0F - 1.0F) * 0.15F;
                    float offsetY = (random.method_43057() * 2.0F - 1.0F) * 0.15F;
                    float offsetZ = (random.method_43057() * 2.0F - 1.0F) * 0.15F;
                    matrices.method_46416(offsetX, offsetY, offsetZ);
                } else {
                    // The offset is halved to ±0.075 and kept in the plane, plus a random spin
                    // around the axis that holds the stored z angle.
                    float offsetX = (random.method_43057() * 2.0F - 1.0F) * 0.15F * 0.5F;
                    float offsetY = (random.method_43057() * 2.0F - 1.0F) * 0.15F * 0.5F;
                    matrices.method_22904(offsetX, offsetY, 0.0);
                    matrices.method_22907(class_7833.field_40718.rotation(random.method_43057()));
                }
            }

            itemEntityRenderState.field_55310.method_65604(matrices, submitNodeCollector, itemEntityRenderState.field_61820, class_4608.field_21444, itemEntityRenderState.field_61821);
            matrices.method_22909();
            if (!hasDepthInGui) {
                matrices.method_46416(0.0F * x, 0.0F * y, 0.0625F * z);
            }
        }

        matrices.method_22909();
        return true;
    }

    /**
     * Casts to ItemNameBlockAccessor, so every item passed in must implement that accessor.
     */
    private boolean isNameBlockItem(class_1792 item) {
        return ((ItemNameBlockAccessor) item).feather$isItemNameBlock();
    }

}
