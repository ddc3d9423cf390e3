/*
 * Thin static wrappers over Minecraft text factories and line wrapping, plus a translate helper
 * that looks up "feather." keys in FeatureGate tables instead of Minecraft's translations.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_341;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

public class TextUtil2 {

  /**
   * A "feather." key is looked up in the current FeatureGate, then in FeatureGate.fallback, and
   * the key itself is returned if both give null. Any other key is resolved through
   * translatable(key).getString().
   */
  public static String translate(String key) {
    if (key.startsWith("feather.")) {
      String shortKey = FeatureGate.current().translate(key);

      if (shortKey == null) {
        shortKey = FeatureGate.fallback.translate(key);
        return shortKey != null ? shortKey : key;
      }

      return shortKey;
    }
    return translatable(key).getString();
  }

  public static class_2561 emptyText() {
    return class_2561.method_43473();
  }

  public static class_5250 literalText(String text) {
    return class_2561.method_43470(text);
  }

  public static class_5250 translatable(String key, Object... args) {
    return class_2561.method_43469(key, args);
  }

  public static List<class_5481> wrap(class_2561 text, int width) {
    return class_341.method_1850(text, width, class_310.method_1551().field_1772);
  }
}
