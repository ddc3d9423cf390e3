/*
 * Answers ItemData queries for class_1799. Simple queries forward to shadowed getters, while type,
 * attack, protection, toughness, speed and harvest values are derived. interfaceGetType classifies
 * an item by its class first, then by ItemPlacementUtil, then by the slot in its equippable
 * component. The attribute getters share getAttributeValue, which sums one attribute's modifiers
 * of a single operation in one slot, and toEquipmentSlot picks that slot for the armour types.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemData;
import net.selvotro.feather.ItemPlacementUtil;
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

/**
 * Implements ItemData on class_1799 by forwarding to shadowed methods, so callers can read
 * stack details through the interface alone.
 */
@Mixin(class_1799.class)
public abstract class ItemStackInterfaceMixin implements ItemData {
    @Shadow
    public abstract boolean method_7960();

    @Shadow
    public abstract int method_7947();

    @Shadow
    public abstract class_1799 method_7972();

    @Shadow
    public abstract class_1792 method_7909();

    @Shadow
    public abstract class_2561 method_7954();

    @Shadow
    public abstract class_1814 method_7932();

    @Shadow
    public abstract int method_7919();

    @Shadow
    public abstract int method_7936();

    @Override
    public boolean interfaceIsEmpty() {
        return method_7960();
    }

    @Override
    public int interfaceGetAmount() {
        return method_7947();
    }

    /**
     * The cast only succeeds when arg is itself a class_1799. Any other ItemData implementation
     * throws ClassCastException.
     */
    @Override
    public boolean interfaceMatches(@NotNull ItemData arg) {
        return class_1799.method_31577((class_1799) (Object) this, (class_1799) arg);
    }

    @Override
    public ItemData.Rarity interfaceGetRarity() {
        class_1814 rarity = method_7932();
        // Three rarity constants map to EPIC, RARE and UNCOMMON; every other value falls through
        // to COMMON.
        if (rarity == class_1814.field_8904) return ItemData.Rarity.EPIC;
        if (rarity == class_1814.field_8903) return ItemData.Rarity.RARE;
        if (rarity == class_1814.field_8907) return ItemData.Rarity.UNCOMMON;
        return ItemData.Rarity.COMMON;
    }

    @Override
    public ItemData getInterfaceCopy() {
        // The copy is itself a class_1799 and so also carries this mixin's ItemData methods; the
        // double cast is how the target type is seen as the interface.
        return (ItemData) (Object) method_7972();
    }

    @Override
    public boolean interfaceHasCustomName() {
        return ((class_1799) (Object) this).method_57826(class_9334.field_49631);
    }

    @Override
    public String interfaceGetName() {
        return method_7954().getString();
    }

    /**
     * class_1799 also takes ItemStackMixin's CustomItem, whose defaults getRarityColor and
     * getDisplayName are the same as ItemData's: the class declares them, so the two don't conflict.
     */
    @Override
    public int getRarityColor() {
        return ItemData.super.getRarityColor();
    }

    @Override
    public String getDisplayName() {
        return ItemData.super.getDisplayName();
    }

    @Unique
    protected double getAttributeValue(class_1304 slot, class_1320 entityattribute) {
        final double[] result = {0d};

        ((class_1799) (Object) this)
                .method_57354(
                        slot,
                        (entry, base) -> {
                            if (entry.comp_349() != entityattribute) return;
                            if (base.comp_2450() == class_1322.class_1323.field_6328) {
                                result[0] += base.comp_2449();
                            }
                        }
                );

        return result[0];
    }

    @Unique
    public class_1304 toEquipmentSlot(ItemData.ItemType type) {
        // Defaults to field_6173, so any type other than the four armour types, such as AXE or
        // OTHER, reads that slot.
        class_1304 slot = class_1304.field_6173;
        if (type == ItemData.ItemType.BOOTS) slot = class_1304.field_6166;
        else if (type == ItemData.ItemType.LEGGINGS) slot = class_1304.field_6172;
        else if (type == ItemData.ItemType.CHESTPLATE) slot = class_1304.field_6174;
        else if (type == ItemData.ItemType.HELMET) slot = class_1304.field_6169;
        return slot;
    }

    @Override
    public ItemData.ItemType interfaceGetType() {
        class_1792 item = method_7909();
        class_9323 components = item.method_57347();

        // Order matters: an item caught by one of the four class checks never reaches the
        // placement or equippable checks, and canPlaceOnAir on method_7854 decides PICKAXE only
        // after all four have failed.
        if ((Object) item instanceof class_1743) return ItemData.ItemType.AXE;
        if ((Object) item instanceof class_1821) return ItemData.ItemType.SHOVEL;
        if ((Object) item instanceof class_1794) return ItemData.ItemType.HOE;
        if ((Object) item instanceof class_1820) return ItemData.ItemType.SHEARS;
        if (ItemPlacementUtil.canPlaceOnAir(item.method_7854())) return ItemData.ItemType.PICKAXE;

        // Use existing components to check for the remaining usual types
        if (components.method_57832(class_9334.field_54196)) {
            final class_10192 equippable = item.method_57347().method_58694(class_9334.field_54196);
            final class_1304 slot = equippable != null ? equippable.comp_3174() : null;

            // Only a slot whose method_5925 is field_6178 is compared with the four armour slots.
            // A missing component, a null slot or any other slot group ends as OTHER.
            if (slot != null && slot.method_5925() == class_1304.class_1305.field_6178) {
                if (slot == class_1304.field_6169) return ItemData.ItemType.HELMET;
                if (slot == class_1304.field_6174) return ItemData.ItemType.CHESTPLATE;
                if (slot == class_1304.field_6172) return ItemData.ItemType.LEGGINGS;
                if (slot == class_1304.field_6166) return ItemData.ItemType.BOOTS;
            }
        }

        return ItemData.ItemType.OTHER;
    }

    @Override
    public float interfaceGetAttack() {
        // Counts only field_6328 modifiers in field_6173, as summed by getAttributeValue.
        return (float) getAttributeValue(class_1304.field_6173, class_5134.field_23721.comp_349());
    }

    @Override
    public int interfaceGetDurability() {
        // Example: method_7936 of 250 and method_7919 of 40 give 210.
        return method_7936() - method_7919();
    }

    @Override
    public float interfaceGetProtection(ItemData.ItemType type) {
        // The slot comes from the type argument, not from this stack's own type, so the caller
        // picks which slot's modifiers are summed; a non-armour type reads field_6173.
        return (float) getAttributeValue(toEquipmentSlot(type), class_5134.field_23724.comp_349());
    }

    @Override
    public float interfaceGetToughness(ItemData.ItemType type) {
        return (float) getAttributeValue(toEquipmentSlot(type), class_5134.field_23725.comp_349());
    }

    @Override
    public float interfaceGetHarvestSpeed(ItemData.ItemType type) {
        class_1792 item = method_7909();
        // Each tool type is measured with method_58404 against one fixed block state. PICKAXE and
        // every type not listed, including OTHER, use the field_10445 state.
        if (type == ItemData.ItemType.AXE)
            return item.method_58404((class_1799) (Object) this, class_2246.field_10431.method_9564());
        if (type == ItemData.ItemType.PICKAXE)
            return item.method_58404((class_1799) (Object) this, class_2246.field_10445.method_9564());
        if (type == ItemData.ItemType.HOE)
            return item.method_58404((class_1799) (Object) this, class_2246.field_10359.method_9564());
        if (type == ItemData.ItemType.SHOVEL)
            return item.method_58404((class_1799) (Object) this, class_2246.field_10566.method_9564());
        if (type == ItemData.ItemType.SHEARS)
            return item.method_58404((class_1799) (Object) this, class_2246.field_10446.method_9564());
        return item.method_58404((class_1799) (Object) this, class_2246.field_10445.method_9564());
    }

    @Override
    public float interfaceGetAttackSpeed() {
        // Example: a summed modifier of -2.4 gives 1 / (4 - 2.4) = 0.625. A sum of exactly -4
        // divides by zero, which in double arithmetic yields infinity.
        return (float) (1
                / (4 + getAttributeValue(class_1304.field_6173, class_5134.field_23723.comp_349())));
    }

}
