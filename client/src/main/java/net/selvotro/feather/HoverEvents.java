/*
 * Static factories that each wrap a value in one of three nested class_2568 subtypes and return it
 * typed as class_2568; the private constructor keeps the holder from being instantiated.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2568;

public final class HoverEvents {
  
  private HoverEvents() {
  }
  
  public static class_2568 showText(class_2561 value) {
    return new class_2568.class_10613(value);
  }
  
  public static class_2568 showItem(class_1799 value) {
    return new class_2568.class_10612(value);
  }
  
  public static class_2568 showCustom(class_2568.class_5248 value) {
    return new class_2568.class_10611(value);
  }
}
