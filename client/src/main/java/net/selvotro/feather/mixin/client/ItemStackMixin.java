/*
 * Makes class_1799 implement CustomItem by mapping each interface call onto the stack's own
 * methods, which are shadowed here so the mixin can call them. Rarity and tool type are translated
 * from game constants into CustomItem enums. The numeric stats come from the stack's attribute
 * modifiers or from its item's method_58404 against a fixed block state. getAttributeTotal and
 * toEquipmentSlot are shared helpers: protection and toughness choose a slot from the tool type,
 * while attack and attack speed always use field_6173.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CustomItem;
import net.selvotro.feather.ItemPlacementHelper;
import net.minecraft.class_10192;
import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1794;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1820;
import net.minecraft.class_1821;
import net.minecraft.class_2246;
import net.minecraft.class_2561;
import net.minecraft.class_5134;
import net.minecraft.class_9323;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1799.class)
public abstract class ItemStackMixin implements CustomItem {
    /**
     * These shadows bind to class_1799's methods with the same names and descriptors, so calling
     * them runs the stack's own code.
     */
    @Shadow public abstract boolean method_7960();

    @Shadow public abstract int method_7947();

    @Shadow public abstract class_1799 method_7972();

    @Shadow public abstract class_1792 method_7909();

    @Shadow public abstract class_2561 method_7954();

    @Shadow public abstract class_1814 method_7932();

    @Shadow public abstract int method_7919();

    @Shadow public abstract int method_7936();

    @Override
    public boolean interfaceIsEmpty() {
        return method_7960();
    }

    @Override
    public int interfaceGetAmount() {
        return method_7947();
    }

    /**
     * Both sides are cast to class_1799, so other must be an object this mixin is applied to; any
     * other CustomItem implementation throws ClassCastException.
     */
    @Override
    public boolean interfaceMatches(@NotNull CustomItem other) {
        return class_1799.method_31577((class_1799) (Object)(this), (class_1799) (Object) other);
    }

    /**
     * Three class_1814 constants map to EPIC, RARE and UNCOMMON, and every other value maps to
     * COMMON.
     */
    @Override
    public CustomItem.Rarity interfaceGetRarity() {
        class_1814 rarity = method_7932();
        if(rarity == class_1814.field_8904) {
            return CustomItem.Rarity.EPIC;
        } else if(rarity == class_1814.field_8903) {
            return CustomItem.Rarity.RARE;
        } else if(rarity == class_1814.field_8907) {
            return CustomItem.Rarity.UNCOMMON;
        }

        return CustomItem.Rarity.COMMON;
    }

    /**
     * The cast works because this mixin makes every class_1799 a CustomItem.
     */
    @Override
    public CustomItem getInterfaceCopy() {
        return (CustomItem) (Object) method_7972();
    }

    @Override
    public boolean interfaceHasCustomName() {
        return ((class_1799)(Object) this).method_57826(class_9334.field_49631);
    }

    @Override
    public String interfaceGetName() {
        return method_7954().getString();
    }

    /**
     * For one slot, sums the amounts of the modifiers on the given attribute whose operation is
     * class_1322.class_1323.field_6328, ignoring all other operations. The one-element array lets
     * the lambda add to a value it could not reassign as a local. Attributes are compared by
     * reference. For example, matching amounts of 3 and 2 give 5, and no match gives 0.
     */
    @Unique
    protected double getAttributeTotal(class_1304 slot, class_1320 attribute) {
        final double[] ds = {0D};
        ((class_1799)(Object) this).method_57354(slot, (holder, modifier) -> {
            if(holder.comp_349() != attribute) return;
            if(modifier.comp_2450() == class_1322.class_1323.field_6328) ds[0] += modifier.comp_2449();
        });
        return ds[0];
    }

    /**
     * Every non-armour tool type falls back to field_6173.
     */
    @Unique
    public class_1304 toEquipmentSlot(CustomItem.ToolType toolType) {
        class_1304 slot = class_1304.field_6173;
        if(toolType == CustomItem.ToolType.BOOTS) {
            slot = class_1304.field_6166;
        } else if(toolType == CustomItem.ToolType.LEGGINGS) {
            slot = class_1304.field_6172;
        } else if(toolType == CustomItem.ToolType.CHESTPLATE) {
            slot = class_1304.field_6174;
        } else if(toolType == CustomItem.ToolType.HELMET) {
            slot = class_1304.field_6169;
        }
        return slot;
    }

    /**
     * Checks run in order and the first match wins: the four instanceof tests, then
     * ItemPlacementHelper.canPlaceOnBlock for PICKAXE, then the item's field_54196 component.
     */
    @Override
    public CustomItem.ToolType interfaceGetType() {
        class_1792 item = method_7909();
        class_9323 components = item.method_57347();

        if (item instanceof class_1743) return CustomItem.ToolType.AXE;
        if (item instanceof class_1821) return CustomItem.ToolType.SHOVEL;
        if (item instanceof class_1794) return CustomItem.ToolType.HOE;
        if (item instanceof class_1820) return CustomItem.ToolType.SHEARS;
        if (ItemPlacementHelper.canPlaceOnBlock(item.method_7854())) return CustomItem.ToolType.PICKAXE;

        // A missing slot, or a slot whose method_5925 is not class_1304.class_1305.field_6178,
        // gives OTHER. Otherwise one of four slots picks the armour type, and a slot that matches
        // none of the four falls through to OTHER.
        if (components.method_57832(class_9334.field_54196)) {
            class_10192 toolComponent =  item.method_57347().method_58694(class_9334.field_54196);
            class_1304 equipmentSlot = toolComponent != null ? toolComponent.comp_3174() : null;
            if (equipmentSlot == null || equipmentSlot.method_5925() != class_1304.class_1305.field_6178) return CustomItem.ToolType.OTHER;
            if (equipmentSlot == class_1304.field_6169) return CustomItem.ToolType.HELMET;
            if (equipmentSlot == class_1304.field_6174) return CustomItem.ToolType.CHESTPLATE;
            if (equipmentSlot == class_1304.field_6172) return CustomItem.ToolType.LEGGINGS;
            if (equipmentSlot == class_1304.field_6166) return CustomItem.ToolType.BOOTS;
        }

        return CustomItem.ToolType.OTHER;
    }

    /**
     * Only modifiers for slot field_6173 count toward attack.
     */
    @Override
    public float interfaceGetAttack() {
        return (float) getAttributeTotal(class_1304.field_6173, class_5134.field_23721.comp_349());
    }

    /**
     * The difference of method_7936 and method_7919; for example, 250 and 10 give 240.
     */
    @Override
    public int interfaceGetDurability() {
        return method_7936() - method_7919();
    }

    @Override
    public float interfaceGetProtection(CustomItem.ToolType toolType) {
        return (float) getAttributeTotal(toEquipmentSlot(toolType), class_5134.field_23724.comp_349());
    }

    @Override
    public float interfaceGetToughness(CustomItem.ToolType toolType) {
        return (float) getAttributeTotal(toEquipmentSlot(toolType), class_5134.field_23725.comp_349());
    }

    /**
     * Each tool type is measured against one fixed block state, and types not listed, armour
     * included, use the same block as PICKAXE.
     */
    @Override
    public float interfaceGetHarvestSpeed(CustomItem.ToolType toolType) {
        class_1792 item = method_7909();

        if (toolType == CustomItem.ToolType.AXE) {
            return item.method_58404((class_1799)(Object) this, class_2246.field_10431.method_9564());
        } else if (toolType == CustomItem.ToolType.PICKAXE) {
            return item.method_58404((class_1799)(Object) this, class_2246.field_10445.method_9564());
        } else if (toolType == CustomItem.ToolType.HOE) {
            return item.method_58404((class_1799)(Object) this, class_2246.field_10359.method_9564());
        } else if (toolType == CustomItem.ToolType.SHOVEL) {
            return item.method_58404((class_1799)(Object) this, class_2246.field_10566.method_9564());
        } else if (toolType == CustomItem.ToolType.SHEARS) {
            return item.method_58404((class_1799)(Object) this, class_2246.field_10446.method_9564());
        }

        return item.method_58404((class_1799)(Object) this, class_2246.field_10445.method_9564());
    }

    /**
     * Adds 4 to the summed modifier amount and takes the reciprocal. For example, a total of -2.4
     * gives 1 / 1.6 = 0.625, and a total of exactly -4 makes the divisor 0, which gives float
     * infinity.
     */
    @Override
    public float interfaceGetAttackSpeed() {
        return (float) (1d / (4d + getAttributeTotal(class_1304.field_6173, class_5134.field_23723.comp_349())));
    }
}
