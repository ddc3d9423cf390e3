package net.selvotro.feather;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.selvotro.feather.mixin.client.GuiGraphicsAccessor;
import net.minecraft.class_1293;
import net.minecraft.class_1657;
import net.minecraft.class_1723;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_329;

import org.apache.logging.log4j.Logger;

public class InventoryUtil {

  private static final Logger LOGGER = DevLog.getLogger("HudUtil");

  /**
   * Returns the total quantity of a specified stack(s) in the provided players inventory
   *
   * @param player The player represented with an inventory
   * @param stacks The stacks to calculate the total for
   * @return The total number of specified stacks
   */
  public static int countItems(class_1657 player, class_1792... stacks) {
    return countItemsFiltered(player, null, stacks);
  }

  /**
   * Returns the total quantity of a specified stack(s) in the provided players inventory
   *
   * @param player The player represented with an inventory
   * @param filter Stack filter for the items.
   * @param stacks The stacks to calculate the total for
   * @return The total number of specified stacks
   */
  public static int countItemsFiltered(class_1657 player, Function<class_1799, Boolean> filter, class_1792... stacks) {
    int counter = 0;
    // Counts over every stack in the list from method_7602, skipping empty ones.
    for (class_1799 stack : player.field_7498.method_7602()) {
      if (stack.method_7960()) {
        continue;
      }

      // An item listed twice in stacks counts each matching stack twice.
      for (class_1792 item : stacks) {
        // A null filter accepts every stack of a listed item.
        if (stack.method_7909() == item && (filter == null || filter.apply(stack))) {
          counter += stack.method_7947();
        }
      }
    }
    return counter;
  }

  /**
   * Returns the total quantity of a specified stack(s) in the provided players inventory
   *
   * @param player The player represented with an inventory
   * @param fstacks The stacks to calculate the total for
   * @return The total number of specified stacks
   */
  public static int countStacks(class_1657 player, class_1799... fstacks) {
    return countMatchingStacks(player, Arrays.asList(fstacks));
  }

  /**
   * Returns the total quantity of a specified stack(s) in the provided players inventory
   *
   * @param player The player represented with an inventory
   * @param fstacks The stacks to calculate the total for
   * @return The total number of specified stacks
   */
  public static int countMatchingStacks(class_1657 player, Collection<class_1799> fstacks) {
    int counter = 0;
    for (class_1799 stack : player.field_7498.method_7602()) {
      if (stack.method_7960()) {
        continue;
      }

      int damageValue = stack.method_7919();
      int stackSize = stack.method_7947();

      // A match needs the same item, the same PotionUtils potion type and the same damage value;
      // stack size is not compared. Duplicates in fstacks count twice.
      for (class_1799 fstack : fstacks) {

        boolean item = stack.method_7909() == fstack.method_7909();
        boolean type = PotionUtils.getPotionType(fstack) == PotionUtils.getPotionType(stack);
        boolean damage = damageValue == fstack.method_7919();

        if (item && type && damage) {
          counter += stackSize;
        }
      }
    }
    return counter;
  }

  /**
   * Checks if an effect sprite is present in the GUI sprite atlas
   *
   * @param effect The effect instance to check
   * @return True if the effect sprite is found, or if no GUI graphics are available
   */
  public static boolean isEffectSpriteLoaded(class_1293 effect) {
    // Returns true when no GUI graphics exist, since the atlas cannot be checked.
    if (ErrorGuard.getGuiGraphics() == null) {
      return true;
    }

    class_2960 res = class_329.method_71644(effect.method_5579());
    // A null lookup result means the sprite is absent from the atlas.
    if (((GuiGraphicsAccessor) ErrorGuard.getGuiGraphics()).feather$getGuiSprites().method_4608(res) == null) {
      return false;
    }
    return true;
  }

  public static boolean hasItemInInventory(class_1657 player, class_1792 item) {
    for (class_1799 itemstack : player.field_7498.method_7602()) {
      if (!itemstack.method_7960() && itemstack.method_7909() == item) {
        return true;
      }
    }

    return false;
  }

  public static boolean hasItemInHotbar(class_1657 player, class_1792 item) {
    List<class_1799> items = player.field_7498.method_7602();
    for (int i = 0; i < items.size(); i++) {
      // Only indices accepted by class_1723.method_36211 are checked.
      if (class_1723.method_36211(i)) {
        class_1799 itemstack2 = items.get(i);
        if (!itemstack2.method_7960() && itemstack2.method_7909() == item) {
          return true;
        }
      }
    }

    return false;
  }

}
