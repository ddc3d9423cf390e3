/*
 * Static helpers that turn item name strings into items, or stacks of them, through
 * class_7923.field_41178, and turn items back into id strings.
 */
package net.selvotro.feather;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ItemUtils {

  private ItemUtils() {}

  public static class_1792 getItem(String itemName) {
    // Null, blank, unparseable and unregistered names all fall back to class_1802.field_8477
    // instead of throwing.
    if (itemName == null || itemName.isBlank()) return class_1802.field_8477;

    class_2960 identifier = class_2960.method_12829(itemName);
    if (identifier == null || !class_7923.field_41178.method_10250(identifier))
      return class_1802.field_8477;

    return class_7923.field_41178.method_63535(identifier);
  }

  public static class_1799 getItemStack(String itemName) {
    return new class_1799(getItem(itemName));
  }

  public static String getItemId(class_1792 item) {
    return class_7923.field_41178.method_10221(item).toString();
  }
}
