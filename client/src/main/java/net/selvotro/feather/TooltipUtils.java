/*
 * Builds the short strings an item tooltip shows for an item stack: potion effects, enchantments,
 * durability, inventory count, container contents and a one-line description. Each builder reads
 * its data through ItemInfoUtils or ItemStackUtil. When there is nothing to show, it returns "" or
 * an empty Optional, and hasNonWhitespace decides whether a result counts as present.
 * getTooltipText and getDescriptionText choose among several sources in a fixed priority, and
 * trimToLength bounds the description.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1293;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * General utility class for generating text used by the client.
 */
public class TooltipUtils
{
    /**
     * Name and level pair, as returned in the list from ItemInfoUtils.getEnchantments.
     */
    static public class Enchantment
    {
        public final String name;
        public final int level;
        public Enchantment(String name, int level)
        {
            this.name = name;
            this.level = level;
        }
    }
    /**
     * returns text for all of the item's enchantments.
     */
    static public String getEnchantmentsText(class_1799 item)
    {
        // Stops early when method_7942 is false, before asking ItemInfoUtils for the list.
        if(!item.method_7942())
            return "";

        Optional<List<Enchantment>> enchants = ItemInfoUtils.getEnchantments(item);

        if(!enchants.isPresent())
            return "";

        // Joins name and level with single spaces: entries ("A", 5) and ("B", 1) give "A 5 B 1".
        return String.join(" ", 
            enchants.get().stream().map(e -> e.name + " " + e.level).collect(Collectors.toList())
        );
    }

    /**
     * generates the text for the effects of a potion.
     */
    static public String getEffectsText(class_1799 item)
    {
        Optional<List<class_1293>> effectlist = ItemInfoUtils.getPotionEffects(item);

        if(!effectlist.isPresent())
            return "";

        List<class_1293> list = effectlist.get();
        if(list.isEmpty())
            return "";

        StringBuilder output = new StringBuilder();
        for(class_1293 effect : list) {
            // Integer division drops partial seconds: 3610 ticks become 180 seconds.
            int duration = effect.method_5584()/20; // 20 ticks per second.
            // Shows the amplifier plus one as the level and the duration as minutes:seconds, so
            // amplifier 0 at 180 seconds appends "<name> 1 (3:00) ".
            output
                .append(TextUtil.translate(effect.method_5586()))
                .append(" ")
                .append(effect.method_5578()+1).append(" (")
                .append(duration/60).append(String.format(":%02d", duration%60))
                .append(") ")
            ;
        }

        // trim removes the space left after the last ")".
        return output.toString().trim();
    }

    /**
     * Returns important text that should be shown on the tooltip for an item.
     * @param item the stack to get info for
     * @return String of the appropriate text to show. "" if there's nothing to show.
     */
    static public String getTooltipText(class_1799 item)
    {
        if(item.method_7960())
            return "";
        
        // Effects win over enchantments; the enchantment text is used only when the effects text
        // is blank.
        String modifiersTooltip = getEffectsText(item);
        if (hasNonWhitespace(modifiersTooltip))
            return modifiersTooltip;

        return getEnchantmentsText(item);
    }

    /**
     * Result of ItemInfoUtils.getBreakability; getUnbreakableText produces text only for
     * MADE_UNBREAKABLE and NORMAL.
     */
    public enum Durability
    {
        NOT_BREAKABLE,
        MADE_UNBREAKABLE,
        NORMAL
    }

    /**
     * returns the remaining durability of the item, or the unbreakable text
     * if it was made unbreakable.
     */
    static public String getUnbreakableText(class_1799 item)
    {
        if(item.method_7960())
            return "";

        Durability breakable = ItemInfoUtils.getBreakability(item);
        switch(breakable)
        {
            case MADE_UNBREAKABLE:
                return TextUtil.translate("item.unbreakable");
            case NORMAL:
                // Concatenating "" turns the remaining durability into its decimal text.
                return ItemStackUtil.getRemainingDurability(item) + "";
            // NOT_BREAKABLE lands here and yields "".
            default:
                return "";
        }
    }

    /**
     * Item types counted together by getInventoryCount when the hovered item's type is class_1753
     * or class_1764.
     */
    static private final Set<class_1792> specialItems = new HashSet<>();

    static {
        specialItems.add(class_1802.field_8107);
        specialItems.add(class_1802.field_8087);
    }

    /**
     * Finds the number of copies of an item in the player's inventory.
     * For bows and crossbows the items in specialItems are counted instead.
     * 
     * @return Optional of the remaining count, if it exists.
     */
    static public Optional<Integer> getInventoryCount(class_1799 item)
    {
        class_746 player = class_310.method_1551().field_1724;
        if(player == null)
            return Optional.empty();

        if (item.method_7960())
            return Optional.empty();

        class_1792 itemType = item.method_7909();
        // Items of type class_1753 or class_1764 report the total over both specialItems types
        // instead of their own count.
        if (
            itemType instanceof class_1753
            || itemType instanceof class_1764
        )
            return Optional.of(ItemInfoUtils.countItemsOfTypes(player, specialItems));


        return Optional.of(ItemInfoUtils.countSameItems(player, item));
    }

    /**
     * Container contents; hidden marks contents that must not be listed.
     */
    static public class StoredItems {
        public final boolean hidden;
        public final List<class_1799> stacks;
        public StoredItems(List<class_1799> stacks, boolean hidden) {
            this.stacks = stacks;
            this.hidden = hidden;
        }
    }
    /**
     * Returns text listing the container's contents.
     * If there is no data, returns "".
     */
    static public String getContentsText(class_1799 item)
    {
        if(item.method_7960())
            return "";

        Optional<StoredItems> potentialContents = ItemInfoUtils.getContainerContents(item);
        if(!potentialContents.isPresent())
            return "";
        
        StoredItems contents = potentialContents.get();
        // Hidden contents return "???" before any stack is read.
        if(contents.hidden)
            return "???";

        List<class_1799> stacks = contents.stacks;
        if(stacks.isEmpty())
            return "";

        StringBuilder output = new StringBuilder();
        // Index i counts empty slots too, so both the cutoff and the line breaks follow slot
        // positions, not the number of names written.
        for(int i=0; i < stacks.size(); ++i)
        {
            class_1799 stack = stacks.get(i);
            if(stack.method_7960())
                continue;
            // Past index 3 the list stops with " . . .". With non-empty slots 0 to 4 holding A, B,
            // C (count 2), D and E, the output is "A, B,\nC x2, D,\n . . .".
            if(i > 3) {
                output.append(" . . .");
                break;
            }
            String name = ItemStackUtil.getDisplayText(stack).toString();
            
            output.append(name);
            if(stack.method_7947() > 1)
                output.append(" x").append(stack.method_7947());

            // A separator is added only when a later non-empty slot exists, so the last listed
            // name gets no trailing comma.
            if(hasLaterItem(stacks, i)) {
                output.append(",");
                // Breaks the line after odd indexes, which gives two names per line when no slot
                // is empty.
                boolean newline = (i + 1) % 2 == 0;
                if(newline) {
                    output.append("\n");
                } else {
                    output.append(" ");
                }
            }
        }

        return output.toString();
    }

    private static boolean hasLaterItem(List<class_1799> stacks, int index)
    {
        // Scans forward from index + 1 for any non-empty stack.
        for(int j = index + 1; j < stacks.size(); ++j)
            if(!stacks.get(j).method_7960())
                return true;
        return false;
    }

    static public class TextPair {
        public final String key;
        public final String value;

        public TextPair(String key, String value)
        {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Returns the item's rename info as "key - value", or "" if there is none.
     */
    static public String getTitleText(class_1799 item)
    {
        Optional<TextPair> data = ItemInfoUtils.getRenameInfo(item);
        if(!data.isPresent())
            return "";
        TextPair text = data.get();
        return text.key + " - " + text.value;
    }

    static public String getDescriptionText(class_1799 item, int maxLength) {
        if(item.method_7960())
            return "";

        // Priority is command, then rename text, then the first lore line; the first non-blank one
        // is trimmed and cut to maxLength.
        String command = ItemInfoUtils.getCommand(item);
        if(hasNonWhitespace(command))
            return trimToLength(command, maxLength);

        String title = getTitleText(item);
        if(hasNonWhitespace(title))
            return trimToLength(title, maxLength);

        String description = ItemInfoUtils.getFirstLoreLine(item);
        if(hasNonWhitespace(description))
            return trimToLength(description, maxLength);

        return "";
    }

    /**
     * Returns the string without surrounding whitespace, cut to a maximum length.
     * @param cutoff Max length of the output string.
     */
    static public String trimToLength(String str, int cutoff)
    {
        if(str == null)
            return "";

        int length = str.length();
        int start = 0;
        int end = length;

        // With "  hello world  " and cutoff 5: start is 2, end is 13, size 11 is capped to 5, and
        // the result is "hello". An all-whitespace string ends with start equal to length and size
        // 0, giving "".
        while (start < length && Character.isWhitespace(str.charAt(start))) {
            ++start;
        }

        while (end > start && Character.isWhitespace(str.charAt(end - 1))) {
            --end;
        }
        int size = end - start;
        size = Math.min(size, cutoff);
        
        // Returns the same instance when nothing needs trimming or cutting.
        if(start == 0 && end == length && length <= cutoff)
            return str;

        return str.substring(start, start + size);
    }

    /**
     * Returns true if the string has any non whitespace characters
     */
    static public boolean hasNonWhitespace(String text)
    {
        // Both null and "" count as blank.
        if(text == null)
            return false;
            
        char[] characters = text.toCharArray();
        for(char character: characters)
        {
            if(!Character.isWhitespace(character))
                return true;
        }
        return false;
    }

    static public String trimTrailingWhitespace(String text)
    {
        int stringLength = text.length();
        int newLength = 0;
        // Scans from the end for the last non-whitespace character: "ab  " gives newLength 2 and
        // "ab", while an all-whitespace string leaves newLength 0 and returns "".
        for(int i=stringLength-1; i >= 0; --i)
        {
            if(!Character.isWhitespace(text.charAt(i)))
            {
                newLength = i + 1;
                break;
            }
        }
        // Returns the same instance when there is no trailing whitespace.
        if(newLength == stringLength)
            return text;
        return text.substring(0, newLength);
    }
}
