/*
 * Builds short display strings for item stacks, covering enchantments or potion effects,
 * durability, a per-stack count, container contents, book title and author, and general display
 * text. Every formatter returns "" when it has nothing to show, so results can be tested with
 * hasNonWhitespace. The data itself comes from ItemUtils2 and ItemUtil, and this class only
 * chooses among and formats what they return.
 */
package net.selvotro.feather;

import java.util.Comparator;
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

public class ItemTooltips {

    /**
     * One enchantment, rendered as "shortName level".
     */
    public static class EnchantInfo {
        public final String shortName;
        public final int level;

        public EnchantInfo(String shortName, int enchantmentLevel) {
            this.shortName = shortName;
            this.level = enchantmentLevel;
        }
    }

    /**
     * Example: entries ("Sharp", 5) and ("Unb", 3) give "Sharp 5 Unb 3".
     */
    public static String formatEnchantments(class_1799 itemStack) {
        if (!itemStack.method_7942()) {
            return "";
        }


        Optional<List<ItemTooltips.EnchantInfo>> optionalEnchantInfos = ItemUtils2.getEnchantments(itemStack);
        if (optionalEnchantInfos.isEmpty()) {
            return "";
        }

        List<ItemTooltips.EnchantInfo> enchantInfos = optionalEnchantInfos.get();

        // Sorting works in place, so the list from ItemUtils2 must be mutable on this path.
        if (WishFlags.isGameTest()) {
            // Ensures enchantments are listed in the same order each time
            enchantInfos.sort(Comparator.comparing(e -> e.shortName));
        }


        return String.join(" ", enchantInfos.stream().map(entry -> entry.shortName + " " + entry.level).collect(Collectors.toList()));
    }


    /**
     * Each effect renders as "name level (m:ss)". The level is method_5578 plus one, and
     * method_5584 divided by 20 is split into minutes and seconds. Example: 3700 / 20 = 185, shown
     * as "3:05".
     */
    public static String formatPotions(class_1799 heldItemStack) {
        Optional<List<class_1293>> optionalEffects = ItemUtils2.getPotionEffects(heldItemStack);
        if (optionalEffects.isEmpty()) {
            return "";
        }

        List<class_1293> effects = optionalEffects.get();


        if (effects.isEmpty()) {
            return "";
        }
        StringBuilder potionBuilder = new StringBuilder();


        for (class_1293 entry : effects) {
            int duration = entry.method_5584() / 20;
            int seconds = duration % 60;
            potionBuilder
                    .append(TextUtils.translate(entry.method_5586()))
                    .append(" ")
                    .append(entry.method_5578() + 1)
                    .append(" (")
                    .append(duration / 60)
                    .append(seconds < 10 ? ":0" : ":")
                    .append(seconds)
                    .append(") ");
        }
        // Removes the trailing space left by the last entry.
        return potionBuilder.toString().trim();
    }

    /**
     * Potion text takes priority; enchantments are used only when it is blank.
     */
    public static String describeItem(class_1799 stack) {
        if (stack.method_7960()) {
            return "";
        }

        String potion = formatPotions(stack);


        if (hasNonWhitespace(potion)) {
            return potion;
        }

        return formatEnchantments(stack);
    }


    public static enum BreakableInfo {
        NOT_BREAKABLE,
        MADE_UNBREAKABLE,
        NORMAL
    }

    /**
     * For NORMAL stacks the remaining durability is shown as a bare number.
     */
    public static String describeBreakable(class_1799 stack) {
        if (stack.method_7960()) {
            return "";
        }

        BreakableInfo breakableItemInfo = ItemUtils2.getUnbreakableState(stack);
        switch (breakableItemInfo) {
            case MADE_UNBREAKABLE:
                return TextUtils.translate("item.unbreakable");
            case NORMAL:
                return "" + ItemUtil.getRemainingDurability(stack);
            case NOT_BREAKABLE:
            default:
                return "";
        }

    }

    /**
     * The item types that are counted when the stack is a class_1753 or class_1764.
     */
    private static final Set<class_1792> specialItems = new HashSet<>();

    static {
        specialItems.add(class_1802.field_8107);
        specialItems.add(class_1802.field_8087);
    }

    /**
     * Empty when field_1724 is null or the stack's method_7960 is true.
     */
    public static Optional<Integer> getStackValue(class_1799 stack) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            return Optional.empty();
        }

        if (stack.method_7960()) {
            return Optional.empty();
        }

        class_1792 item = stack.method_7909();
        if (item instanceof class_1753 || item instanceof class_1764) {
            return Optional.of(ItemUtils2.countItemTypes(player, specialItems));
        } else {
            return Optional.of(ItemUtils2.countSameItems(player, stack));
        }
    }

    public static class ContainerInfo {
        public final boolean isLootTable;
        public final List<class_1799> items;

        public ContainerInfo(List<class_1799> items, boolean isLootTable) {
            this.items = items;
            this.isLootTable = isLootTable;
        }
    }

    /**
     * Shows non-empty entries by slot index, up to index 3. After an entry that is not in the
     * final slot, a comma is added, followed by a newline after odd indexes and a space otherwise.
     * Example: [A x2, B, C, D, E] gives "A x2, B,\nC, D,\n . . .".
     */
    public static String formatContainer(class_1799 stack) {
        if (stack.method_7960()) {
            return "";
        }

        Optional<ContainerInfo> containerInfoOptional = ItemUtils2.getContainerInfo(stack);
        if (containerInfoOptional.isEmpty()) {
            return "";
        }
        ContainerInfo containerInfo = containerInfoOptional.get();


        if (containerInfo.isLootTable) {
            return "???";
        }

        if (containerInfo.items.isEmpty()) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < containerInfo.items.size(); i++) {
            class_1799 itemStack = containerInfo.items.get(i);
            if (!itemStack.method_7960()) {

                // The limit tests the slot index rather than the count shown, so empty slots among
                // the first four reduce how many names appear.
                if (i > 3) {
                    result.append(" . . .");
                    break;
                }

                result.append(ItemUtil.getStackDisplayName(itemStack));
                if (itemStack.method_7947() > 1) {
                    result.append(" x").append(itemStack.method_7947());
                }
                if (i < containerInfo.items.size() - 1) {
                    result.append(",");
                    if ((i + 1) % 2 == 0) {
                        result.append("\n");
                    } else {
                        result.append(" ");
                    }
                }
            }
        }
        return result.toString();
    }

    public static class AuthorTitleInfo {
        public final String title;
        public final String author;

        public AuthorTitleInfo(String title, String author) {
            this.title = title;
            this.author = author;
        }
    }


    public static String formatAuthorTitle(class_1799 stack) {
        Optional<ItemTooltips.AuthorTitleInfo> authorTitleInfoOptional = ItemUtils2.getWrittenBookInfo(stack);
        if (authorTitleInfoOptional.isEmpty()) {
            return "";
        }
        ItemTooltips.AuthorTitleInfo authorTitleInfo = authorTitleInfoOptional.get();

        // Example: title "Log" and author "Sam" give "Log - Sam".
        return authorTitleInfo.title + " - " + authorTitleInfo.author;
    }

    /**
     * Candidates are tried in order (command, then title/author, then the first lore line), and
     * the first with visible text wins, trimmed and cut to maxLength.
     */
    public static String getDisplayText(class_1799 stack, int maxLength) {

        if (stack.method_7960()) {
            return "";
        }

        String command = ItemUtils2.getCommandBlockCommand(stack);
        if (hasNonWhitespace(command)) {
            return truncate(command, maxLength);
        }

        String authorTitle = formatAuthorTitle(stack);
        if (hasNonWhitespace(authorTitle)) {
            return truncate(authorTitle, maxLength);
        }

        String lore = ItemUtils2.getLoreFirstLine(stack);
        if (hasNonWhitespace(lore)) {
            return truncate(lore, maxLength);
        }


        return "";


    }

    /**
     * Trims whitespace at both ends and then keeps at most max characters. Example: "  abcdef "
     * with max 3 gives start 2, end 8 and the result "abc". The original instance is returned when
     * nothing changes, and an all-whitespace string gives "". max must not be negative, or
     * substring throws.
     */
    public static String truncate(String toTrim, int max) {
        if (toTrim == null) return "";

        int length = toTrim.length();
        int start = 0;
        int end = length;

        while (start < length && Character.isWhitespace(toTrim.charAt(start))) {
            start++;
        }

        while (end > start && Character.isWhitespace(toTrim.charAt(end - 1))) {
            end--;
        }
        int maxLength = Math.min(end - start, max);

        if (start == 0 && end == length && length <= max) {
            return toTrim;
        }

        return toTrim.substring(start, start + maxLength);

    }

    public static boolean hasNonWhitespace(String str) {
        if (str == null) {
            return false;
        }

        for (char chr : str.toCharArray()) {
            if (!Character.isWhitespace(chr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes trailing whitespace of string
     */
    public static String trimTrailingWhitespace(String str) {
        int length = str.length();
        // end stays 0 for an empty or all-whitespace string, which yields "". Example: "ab  "
        // gives end 2 and the result "ab".
        int end = 0;
        for (int i = length - 1; i >= 0; i--) {
            if (!Character.isWhitespace(str.charAt(i))) {
                end = i + 1;
                break;
            }
        }
        if (end == length) {
            return str;
        }
        return str.substring(0, end);
    }

}
