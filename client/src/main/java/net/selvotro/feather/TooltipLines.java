/*
 * Builds extra tooltip lines for item stacks, each gated by TooltipModule settings: a dye color
 * line, a titled list of colored enchantments, a remaining durability line, and armor trim
 * entries. wrapTooltipLines rewrites an existing tooltip list in place so text lines fit between
 * the cursor and the screen edge. Every list getter returns a new list, empty when its feature is
 * off or the stack lacks the data. The shared titles are built once in the static block.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.selvotro.feather.mixin.client.TextAccessor;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_5683;
import net.minecraft.class_5684;
import net.minecraft.class_6880;
import net.minecraft.class_8054;
import net.minecraft.class_8056;
import net.minecraft.class_9282;
import net.minecraft.class_9334;
import net.minecraft.class_9636;

import org.jetbrains.annotations.Nullable;

public class TooltipLines {
   private final TooltipModule config;
   /**
    * Shared by all instances; line builders start from method_27661 of these before appending.
    */
   private static final class_2561 enchantmentsTitle;
   private static final class_2561 durabilityTitle;
   private static final class_2561 colorTitle;
   private static final class_2561 indent;

   public TooltipLines(TooltipModule config) {
      this.config = config;
   }

   @Nullable
   public class_2561 buildColorLine(class_1799 itemStack) {
      class_9282 colored = itemStack.method_58694(class_9334.field_49644);
      if (colored != null) {
         // Formatted as six uppercase hex digits with Locale.ROOT, e.g. 0x3C44AA gives "#3C44AA",
         // and the hex text is styled with that same color.
         int rgb = colored.comp_2384();
         return colorTitle.method_27661()
                 .method_27693(": ")
                 .method_10852(TextUtil.literal(String.format(Locale.ROOT, "#%06X", rgb))
                         .method_27694(style -> style.method_36139(rgb)));
      } else {
         return null;
      }
   }

   public boolean isColorEnabled() {
      return this.config.isEnabled3() && this.config.getConfig().tooltipDye;
   }

   public List<class_2561> getColorLines(class_1799 itemStack) {
      List<class_2561> components = new ArrayList();
      if (!this.isColorEnabled()) {
         return components;
      } else {
         class_2561 colorComponent = this.buildColorLine(itemStack);
         if (colorComponent != null) {
            components.add(colorComponent);
         }

         return components;
      }
   }

   private class_2561 buildEnchantmentLine(class_6880<class_1887> enchantment, int value) {
      class_1887 ench = (enchantment.comp_349());
      class_2561 component = class_1887.method_8179(enchantment, value);
      // Entries tagged field_51551 keep their original text; others get a formatting from
      // getEnchantmentColor for the level and method_8183.
      if (enchantment.method_40220(class_9636.field_51551)) {
         return component;
      } else {
         class_124 valueChatFormatting = class_124.method_544(this.config.getEnchantmentColor(value, ench.method_8183()).code);
         // A class_5250 is styled in place; any other component is styled through its method_27661
         // result.
         if (component instanceof class_5250) {
            ((class_5250) component).method_27692(valueChatFormatting);
         } else {
            component = component.method_27661().method_27692(valueChatFormatting);
         }

         return component;
      }
   }

   /**
    * Returns the title followed by one indented line per entry, in the map's iteration order, only
    * when isEnabled3, tooltipModifications and tooltipEnchantmentModifications are all true and
    * the map is not empty.
    */
   public List<class_2561> getEnchantmentLines(Map<class_6880<class_1887>, Integer> enchantments) {
      List<class_2561> components = new ArrayList();
      if (this.config.isEnabled3() && this.config.getConfig().tooltipModifications) {
         if (!this.config.getConfig().tooltipEnchantmentModifications) {
            return components;
         } else if (enchantments.isEmpty()) {
            return components;
         } else {
            components.add(enchantmentsTitle);

            for (Map.Entry<class_6880<class_1887>, Integer> entry : enchantments.entrySet()) {
               class_6880<class_1887> enchantment = entry.getKey();
               Integer value = entry.getValue();
               components.add(indent.method_27661().method_10852(this.buildEnchantmentLine(enchantment, value)));
            }

            return components;
         }
      } else {
         return components;
      }
   }

   public boolean isDurabilityEnabled() {
      return this.config.isEnabled3() && this.config.getConfig().tooltipDurability;
   }

   public List<class_2561> getDurabilityLines(class_1799 stack) {
      List<class_2561> components = new ArrayList();
      if (this.config.isEnabled3() && this.config.getConfig().tooltipDurability) {
         // Both method_7963 and method_7986 must be true before durability is shown.
         if (!stack.method_7963()) {
            return components;
         } else if (!stack.method_7986()) {
            return components;
         } else {
            class_124 durabilityChatFormatting = class_124.field_1060;
            // Fraction left, e.g. max 250 and damage 200 gives 0.2 and field_1061; damage 150
            // gives 0.4 and field_1054; damage 50 gives 0.8 and keeps field_1060.
            float percentage = 1.0F - (float) stack.method_7919() / (float) stack.method_7936();
            if (percentage <= 0.25F) {
               durabilityChatFormatting = class_124.field_1061;
            } else if (percentage <= 0.5F) {
               durabilityChatFormatting = class_124.field_1054;
            }

            if (components.size() > 1) {
               components.add(TextUtil.literal(" "));
            }

            // Reads as the title, then remaining count in the chosen formatting, then "/max", e.g.
            // "50/250".
            components.add(durabilityTitle.method_27661()
                    .method_10852(TextUtil.literal(": "))
                    .method_10852(TextUtil.literal("" + (stack.method_7936() - stack.method_7919())).method_27692(durabilityChatFormatting))
                    .method_27693("/" + stack.method_7936()));
            return components;
         }
      } else {
         return components;
      }
   }

   public void wrapTooltipLines(List<class_5684> tooltipComponents, int width) {
      if (this.config.isEnabled3() && this.config.getConfig().fixTooltips) {
         List<class_5684> wrapped = new ArrayList();
         // Space right of the cursor minus a 24-pixel margin, e.g. width 400 and scaled mouse X
         // 150 give 226.
         int tooltipWidth = width - 24 - (int) MouseHelper.getScaledMouseX();

         for (class_5684 tooltipComponent : tooltipComponents) {
            // Only class_5683 entries with non-blank text are split; other components and blank
            // lines pass through unchanged, keeping their order.
            if (!(tooltipComponent instanceof class_5683)) {
               wrapped.add(tooltipComponent);
            } else {
               class_5481 orderedText = ((TextAccessor) tooltipComponent).getText();
               if (FormattedTextUtils.toPlainText(orderedText).isBlank()) {
                  wrapped.add(tooltipComponent);
               } else {
                  int length = FormattedTextUtils.length(orderedText);
                  int index = FormattedTextUtils.findWidthBreak(orderedText, tooltipWidth);
                  boolean requiresWrap = index > -1 && index < length;
                  if (!requiresWrap) {
                     wrapped.add(new class_5683(orderedText));
                  }

                  int failSafe = 100;
                  int attempts = 0;

                  // Split at the last space before the width limit, at most 100 times per line
                  while (requiresWrap && attempts < 100) {
                     attempts++;
                     int index2 = FormattedTextUtils.indexOfChar(orderedText, ' ', index);
                     // With no space to break at, the line is cut hard at the width break, or one
                     // code point before it when that prefix is wider than tooltipWidth. The
                     // remainder keeps the space, because it starts at index2.
                     if (index2 == -1) {
                        index2 = index;
                        if (index2 > 1 && BaseMatrixTransform.getTextRenderer().method_30880(FormattedTextUtils.subSequence(orderedText, 0, index2)) > tooltipWidth) {
                           index2--;
                        }
                     }

                     // Pieces whose plain text is empty are dropped so splits do not leave blank
                     // lines.
                     class_5481 subText = FormattedTextUtils.subSequence(orderedText, 0, index2);
                     if (!FormattedTextUtils.toPlainText(subText).isEmpty()) {
                        wrapped.add(new class_5683(subText));
                     }

                     // The remainder is measured again against the same width, and the loop
                     // continues only while it still breaks inside its length.
                     orderedText = FormattedTextUtils.subSequence(orderedText, index2, length);
                     length = FormattedTextUtils.length(orderedText);
                     index = FormattedTextUtils.findWidthBreak(orderedText, tooltipWidth);
                     requiresWrap = index > 0 && index < length;
                     if (!requiresWrap) {
                        wrapped.add(new class_5683(orderedText));
                     }
                  }
               }
            }
         }

         // The caller's list is replaced in place, so it must be mutable.
         tooltipComponents.clear();
         tooltipComponents.addAll(wrapped);
      }
   }

   public boolean isExtraEnabled() {
      // Unlike the other gates here, this reads only tooltipTrims and not isEnabled3.
      return this.config.getConfig().tooltipTrims;
   }

   public void addTooltipEntry(Consumer<class_2561> consumer, class_8056 materialName, class_8054 armorTrimPattern) {
      // The parentheses take the trim pattern's own style, while field_1080 on the root is the
      // base the appended material and pattern text inherit.
      class_2583 style = armorTrimPattern.comp_1212().method_10866();
      consumer.accept(TextUtil.literal("")
              .method_10852(materialName.comp_1215())
              .method_27692(class_124.field_1080)
              .method_10852(TextUtil.literal(" ")
                      .method_10852(TextUtil.literal("(").method_10862(style))
                      .method_10852(armorTrimPattern.comp_1212()))
              .method_10852(TextUtil.literal(")").method_10862(style)));
   }

   static {
      enchantmentsTitle = TextUtil.translatable("feather.commonterm.enchantments").method_27692(class_124.field_1080);
      durabilityTitle = TextUtil.translatable("feather.titles.durability").method_27692(class_124.field_1080);
      colorTitle = TextUtil.translatable("feather.commonterm.color").method_27692(class_124.field_1080);
      indent = TextUtil.literal("   ");
   }
}
