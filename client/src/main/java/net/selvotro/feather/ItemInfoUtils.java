/*
 * Static helpers that read data components from item stacks, and stacks from the player's
 * method_31548().method_67533() list, for tooltip-style rows. They cover enchantment
 * abbreviations, potion effects, breakability, item counts, container contents, a "Command"
 * custom-data entry, the first lore line and a name/text pair. Each helper stands alone, and most
 * report absence with an empty Optional or an empty string.
 */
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
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_9279;
import net.minecraft.class_9288;
import net.minecraft.class_9290;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

public class ItemInfoUtils {
   /**
    * Looks up the holder's method_40230 key in Abbreviations.enchantmentAbbreviations. An absent
    * key or a null lookup result gives an empty Optional.
    */
   public static Optional<String> getEnchantmentName(class_6880<class_1887> enchantment) {
      return enchantment.method_40230().map(Abbreviations.enchantmentAbbreviations::get);
   }

   public static Optional<List<TooltipUtils.Enchantment>> getEnchantments(class_1799 stack) {
      // Returns an empty Optional when method_7942 is false. Otherwise the list leaves out entries
      // without an abbreviation, so it can be present but empty.
      if (!stack.method_7942()) {
         return Optional.empty();
      } else {
         List<TooltipUtils.Enchantment> names = new ArrayList<>();

         for(Object2IntMap.Entry<class_6880<class_1887>> value : stack.method_58657().method_57539()) {
            getEnchantmentName(value.getKey()).ifPresent(name -> names.add(new TooltipUtils.Enchantment(name, value.getIntValue())));
         }

         return Optional.of(names);
      }
   }

   /**
    * Reads the field_49651 component, with class_1844.field_49274 as the fallback. The result is
    * empty when method_57405 is false; otherwise it holds every effect from method_57397 in order.
    */
   public static Optional<List<class_1293>> getPotionEffects(class_1799 stack) {
      List<class_1293> effects = new ArrayList<>();
      class_1844 contents = stack.method_58695(class_9334.field_49651, class_1844.field_49274);
      if (!contents.method_57405()) {
         return Optional.empty();
      } else {
         for(class_1293 effect : contents.method_57397()) {
            effects.add(effect);
         }

         return Optional.of(effects);
      }
   }

   /**
    * NOT_BREAKABLE when method_7963 is false, MADE_UNBREAKABLE when it is true and the field_49630
    * component is present, and NORMAL otherwise.
    */
   public static TooltipUtils.Durability getBreakability(class_1799 stack) {
      if (!stack.method_7963()) {
         return TooltipUtils.Durability.NOT_BREAKABLE;
      } else {
         return stack.method_57826(class_9334.field_49630) ? TooltipUtils.Durability.MADE_UNBREAKABLE : TooltipUtils.Durability.NORMAL;
      }
   }

   /**
    * Sums method_7947 over every non-null stack whose ItemStackUtil.hashStack equals that of
    * inHand. For example, matching stacks of 64 and 10 give 74.
    */
   public static int countSameItems(class_746 player, class_1799 inHand) {
      int itemCode = ItemStackUtil.hashStack(inHand);
      int sum = 0;

      for(class_1799 stack : player.method_31548().method_67533()) {
         if (stack != null && itemCode == ItemStackUtil.hashStack(stack)) {
            sum += stack.method_7947();
         }
      }

      return sum;
   }

   /**
    * Uses the same sum but matches by whether method_7909 is in types, so an empty set gives 0.
    */
   public static int countItemsOfTypes(class_746 player, Set<class_1792> types) {
      int sum = 0;

      for(class_1799 stack : player.method_31548().method_67533()) {
         if (stack != null && types.contains(stack.method_7909())) {
            sum += stack.method_7947();
         }
      }

      return sum;
   }

   public static Optional<TooltipUtils.StoredItems> getContainerContents(class_1799 stack) {
      // The identity check against the default class_9288.field_49334 treats a missing component
      // as having no contents.
      if (stack.method_58695(class_9334.field_49622, class_9288.field_49334) == class_9288.field_49334) {
         return Optional.empty();
      } else {
         class_9288 contents = stack.method_58694(class_9334.field_49622);
         List<class_1799> singleStacks = new ArrayList<>();

         for(class_1799 subStack : contents.method_59714()) {
            singleStacks.add(subStack);
         }

         // An empty container still counts when field_49626 is present. Only no items together
         // with no such component give an empty Optional.
         boolean hasComponent = stack.method_57826(class_9334.field_49626);
         return !hasComponent && singleStacks.isEmpty() ? Optional.empty() : Optional.of(new TooltipUtils.StoredItems(singleStacks, hasComponent));
      }
   }

   /**
    * Each missing step yields "": no field_49611 component, empty custom data, an empty tag or no
    * "Command" key. Otherwise the tag's "Command" string is returned.
    */
   public static String getCommand(class_1799 stack) {
      class_11580 component = (class_11580)stack.method_58694(class_9334.field_49611);
      if (component == null) {
         return "";
      } else {
         class_9279 customData = class_9279.method_57456(component.method_72539());
         if (customData.method_57458()) {
            return "";
         }
         class_2487 tag = customData.method_57461();
         if (tag.method_33133()) {
            return "";
         } else if (!tag.method_10545("Command")) {
            return "";
         } else {
            return tag.method_10558("Command").get();
         }
      }
   }

   /**
    * Returns "" for the default lore instance (an identity check) or for no lines. Otherwise it
    * returns the first line converted with method_10858(Integer.MAX_VALUE).
    */
   public static String getFirstLoreLine(class_1799 stack) {
      class_9290 itemLore = stack.method_58695(class_9334.field_49632, class_9290.field_49340);
      if (itemLore == class_9290.field_49340) {
         return "";
      } else {
         List<class_2561> lines = itemLore.comp_2400();
         return lines.isEmpty() ? "" : lines.get(0).method_10858(Integer.MAX_VALUE);
      }
   }

   /**
    * The result is present only when the component differs from its default instance and both the
    * name and the text contain a non-whitespace character.
    */
   public static Optional<TooltipUtils.TextPair> getRenameInfo(class_1799 stack) {
      class_9302 component = stack.method_58695(class_9334.field_49606, class_9302.field_49829);
      if (component == class_9302.field_49829) {
         return Optional.empty();
      } else {
         String name = component.comp_2419().comp_2369();
         String text = component.comp_2420();
         return TooltipUtils.hasNonWhitespace(name) && TooltipUtils.hasNonWhitespace(text) ? Optional.of(new TooltipUtils.TextPair(name, text)) : Optional.empty();
      }
   }
}
