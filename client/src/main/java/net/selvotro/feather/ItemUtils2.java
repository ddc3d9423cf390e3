package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_11580;
import net.minecraft.class_1293;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1844;
import net.minecraft.class_1887;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_9279;
import net.minecraft.class_9288;
import net.minecraft.class_9290;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

public class ItemUtils2 {
    /*
    Translate an enchantment holder to its short name, if its registry key has one.
     */
    public static Optional<String> getEnchantmentShortName(class_6880<class_1887> holder) {
        // Empty when the holder has no registry key or the key is missing from
        // enchantmentAbbreviations, because Optional.map turns a null result into empty.
        return holder.method_40230().map(Abbreviations.enchantmentAbbreviations::get);
    }

    /*
    Pull the enchantment map off an item stack as a list of
    {@link ItemTooltips.EnchantInfo} pairs. Empty when the stack has no enchantments.
     */
    public static Optional<List<ItemTooltips.EnchantInfo>> getEnchantments(class_1799 itemStack) {
        if(!itemStack.method_7942()) return Optional.empty();

        List<ItemTooltips.EnchantInfo> enchantInfos = new ArrayList<>();
        // Enchantments without a short name are skipped, so the list can be empty even when
        // method_7942 is true.
        for(Object2IntMap.Entry<class_6880<class_1887>> entry : itemStack.method_58657().method_57539()) {
            getEnchantmentShortName(entry.getKey()).ifPresent(s -> {
                enchantInfos.add(new ItemTooltips.EnchantInfo(s, entry.getIntValue()));
            });
        }

        return Optional.of(enchantInfos);
    }

    /*
    Pull every status effect off a held item's {@code POTION_CONTENTS} component.
    Empty when the component carries no effects.
     */
    public static Optional<List<class_1293>> getPotionEffects(class_1799 heldItemStack) {
        List<class_1293> potionEffects = new ArrayList<>();
        // Falls back to field_49274 when the stack has no such component.
        class_1844 contents = heldItemStack.method_58695(
                class_9334.field_49651,
                class_1844.field_49274
        );
        if(!contents.method_57405()) return Optional.empty();

        contents.method_57397().forEach(potionEffects::add);
        return Optional.of(potionEffects);
    }

    /*
    Map an item stack's break/unbreak state to a {@link ItemTooltips.BreakableInfo}:
    NOT_BREAKABLE when the item takes no durability damage, MADE_UNBREAKABLE when it
    carries the {@code UNBREAKABLE} component, NORMAL otherwise.
     */
    public static ItemTooltips.BreakableInfo getUnbreakableState(class_1799 stack) {
        // This is checked before the UNBREAKABLE component. An item that takes no damage reports
        // NOT_BREAKABLE even if it carries that component.
        if(!stack.method_7963()) {
            return ItemTooltips.BreakableInfo.NOT_BREAKABLE;
        }
        if(stack.method_57826(class_9334.field_49630)) {
            return ItemTooltips.BreakableInfo.MADE_UNBREAKABLE;
        }
        return ItemTooltips.BreakableInfo.NORMAL;
    }

    /*
    Count items in the player's inventory that hash the same as {@code item}.
     */
    public static int countSameItems(class_746 player, class_1799 item) {
        // Stacks match only by ItemUtil.hashStack value; equal hashes are counted together.
        int itemHash = ItemUtil.hashStack(item);
        int count = 0;
        for(class_1799 itemStack : player.method_31548().method_67533()) {
            if(itemStack == null) continue;
            int itemHashTwo = ItemUtil.hashStack(itemStack);
            if(itemHash != itemHashTwo) continue;
            // Adds item counts, not the number of stacks. Example: stacks of 64 and 10 give 74.
            count += itemStack.method_7947();
        }
        return count;
    }

    /*
    Count items in the player's inventory whose type is in the given set.
     */
    public static int countItemTypes(class_746 player, Set<class_1792> items) {
        int count = 0;
        for(class_1799 itemStack : player.method_31548().method_67533()) {
            if(itemStack == null) continue;
            class_1792 itemTwo = itemStack.method_7909();
            // Matches on item type only; other stack data is ignored.
            if(!items.contains(itemTwo)) continue;
            count += itemStack.method_7947();
        }
        return count;
    }

    /*
    Pull the contents of a container item's {@code CONTAINER} component and detect whether the
    stack still has an unresolved loot table.
   */
    public static Optional<ItemTooltips.ContainerInfo> getContainerInfo(class_1799 stack) {
        class_9288 data = stack.method_58695(
                class_9334.field_49622,
                class_9288.field_49334
        );
        // Identity check against the default instance passed to method_58695 above.
        if(data == class_9288.field_49334) return Optional.empty(); // not a container

        class_9288 containerContents = stack.method_58694(class_9334.field_49622);
        List<class_1799> items = new ArrayList<>();
        containerContents.method_59714().forEach(items::add);
        boolean lootTable = stack.method_57826(
                class_9334.field_49626
        );
        // A container with no items and no loot table yields empty.
        if(lootTable || !items.isEmpty()) {
            return Optional.of(new ItemTooltips.ContainerInfo(items, lootTable));
        }

        return Optional.empty();
    }

    /*
    Read the command string out of an item stack's {@code BLOCK_ENTITY_DATA} component.
    Empty when there is no command.
     */
    public static String getCommandBlockCommand(class_1799 stack) {
        class_11580<class_2591<?>> blockEntityData = stack.method_58694(class_9334.field_49611);
        // Returns "" when there is no component, the tag is empty, or the tag has no Command key.
        if(blockEntityData == null) return "";

        class_2487 entityTag = blockEntityData.method_72539();
        class_9279 data = class_9279.method_57456(entityTag);
        if(data.method_57458()) return "";
        class_2487 tag = data.method_57461();

        if(tag.method_33133()) return "";
        if(!tag.method_10545("Command")) return "";
        return tag.method_10558("Command").get();
    }

    /**
     * First lore line as a plain string. Returns "" when the stack has no lore component or the
     * lore has no lines.
     */
    public static String getLoreFirstLine(class_1799 stack) {
        class_9290 data = stack.method_58695(
                class_9334.field_49632,
                class_9290.field_49340
        );
        if(data == class_9290.field_49340) return "";

        List<class_2561> lines = data.comp_2400();
        if(lines.isEmpty()) return "";
        return lines.get(0).getString();
    }

    /*
    Read author and title off a written book's {@code WRITTEN_BOOK_CONTENT} component.
    Empty unless both contain non-whitespace text.
     */
    public static Optional<ItemTooltips.AuthorTitleInfo> getWrittenBookInfo(class_1799 stack) {
        class_9302 data = stack.method_58695(
                class_9334.field_49606,
                class_9302.field_49829
        );
        // Identity check against the default instance passed to method_58695.
        if(data == class_9302.field_49829) return Optional.empty();

        String title = data.comp_2419().comp_2369();
        String author = data.comp_2420();
        if(ItemTooltips.hasNonWhitespace(title) && ItemTooltips.hasNonWhitespace(author)) {
            return Optional.of(new ItemTooltips.AuthorTitleInfo(title, author));
        }

        return Optional.empty();
    }
}
