/*
 * Builds extra tooltip text for TooltipModule, gated by the module's context flags: a dye color
 * line in hex, an enchantments section with level-colored entries, a durability line colored by
 * the remaining fraction, and a pass that rewraps plain text lines to a width limit. Each list
 * method returns a new list, empty when its gate fails, so callers can add the result without
 * checks. wrapTooltipLines instead rewrites the caller's list in place.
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

public class TooltipBuilder {

    private static final class_2561 enchantmentsTitle = TextUtil2.translatable("feather.commonterm.enchantments").method_27692(class_124.field_1080);
    private static final class_2561 durabilityTitle = TextUtil2.translatable("feather.titles.durability").method_27692(class_124.field_1080);
    private static final class_2561 colorTitle = TextUtil2.translatable("feather.commonterm.color").method_27692(class_124.field_1080);
    /**
     * Prefix placed before each enchantment entry.
     */
    private static final class_2561 lineIndent = TextUtil2.literalText("   ");

	private final TooltipModule module;
	
	public TooltipBuilder(TooltipModule module) {
		this.module = module;
	}

    /**
     * Returns null when the stack has no class_9334.field_49644 component.
     */
    @Nullable
    public class_2561 getColorTooltip(class_1799 stack) {
        class_9282 dyedColorComponent = stack.method_58694(class_9334.field_49644);
        if (dyedColorComponent == null)
            return null;

        int color = dyedColorComponent.comp_2384();
        // %06X with Locale.ROOT gives uppercase hex padded to six digits, e.g. 0xFF8800 becomes
        // #FF8800, and the value text is styled with that same color.
        return colorTitle.method_27661().method_27693(": ").method_10852(TextUtil2.literalText(String.format(Locale.ROOT, "#%06X", color)).method_27694(style -> style.method_36139(color)));
    }

    public boolean isColorTooltipDisabled() {
        // False when the module is not loaded, so getColorTooltipLines still adds the color line
        // in that case.
        return module.isLoaded() && this.module.getContext().colorTooltipDisabled;
    }

    public List<class_2561> getColorTooltipLines(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();

        if(isColorTooltipDisabled())
            return lines;

        class_2561 colorTooltip = getColorTooltip(stack);
        if(colorTooltip != null)
            lines.add(colorTooltip);

        return lines;
    }

    private class_2561 getEnchantmentText(class_6880<class_1887> enchantment, int level) {
        class_1887 enchantmentObject = enchantment.comp_349();
        class_2561 text = class_1887.method_8179(enchantment, level);
        // Enchantments in the class_9636.field_51551 tag keep the text's own styling; others are
        // colored by module.getLevelColor for their level and method_8183 value.
        if (enchantment.method_40220(class_9636.field_51551)) {
            return text;
        }
        class_124 color = class_124.method_544(module.getLevelColor(level, enchantmentObject.method_8183()).code);
        // A class_5250 text is styled in place; any other text is styled through method_27661.
        if (text instanceof class_5250) {
            ((class_5250) text).method_27692(color);
            return text;
        }
        return text.method_27661().method_27692(color);
    }

    public List<class_2561> getEnchantmentLines(Map<class_6880<class_1887>, Integer> map) {
        List<class_2561> lines = new ArrayList<>();

        // Needs the module loaded, both enchantment flags on and a non-empty map, so the title
        // never appears without entries; entries follow the map's iteration order.
        if(!module.isLoaded() || !this.module.getContext().enchantmentsEnabled || !this.module.getContext().enchantmentLevelsEnabled || map.isEmpty())
            return lines;

        lines.add(enchantmentsTitle);

        for (Map.Entry<class_6880<class_1887>, Integer> entry : map.entrySet()) {
            class_6880<class_1887> enchantment = entry.getKey();
            int level = entry.getValue();
            lines.add(lineIndent.method_27661().method_10852(getEnchantmentText(enchantment, level)));
        }

        return lines;
    }

    public boolean isDurabilityEnabled() {
        return module.isLoaded() && this.module.getContext().durabilityEnabled;
    }

    public List<class_2561> getDurabilityLines(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();

        if(!module.isLoaded() || !this.module.getContext().durabilityEnabled)
            return lines;

        // Both stack checks must pass before the fraction below is computed.
        if (!stack.method_7963() || !stack.method_7986()) {
            return lines;
        }

        class_124 durabilityColor = class_124.field_1060;
        // The float cast avoids integer division. Damage 300 of max 400 gives 0.25 and takes
        // field_1061, while 150 of 400 gives 0.625 and keeps field_1060. The bounds are inclusive,
        // so exactly 0.5 takes field_1054.
        float remainingDurability = (1 - ((float) stack.method_7919() / stack.method_7936()));
        if(remainingDurability <= 0.25f) {
            durabilityColor = class_124.field_1061;
        }else if(remainingDurability <= 0.5f) {
            durabilityColor = class_124.field_1054;
        }
        if (lines.size() > 1) {
            lines.add(TextUtil2.literalText(" "));
        }
        // Shows remaining over maximum, e.g. 100/400, with only the remaining number colored.
        lines.add(durabilityTitle.method_27661().method_10852(TextUtil2.literalText(": ")).method_10852(TextUtil2.literalText((stack.method_7936() - stack.method_7919()) + "").method_27692(durabilityColor)).method_27693("/" + stack.method_7936()));

        return lines;
    }

    /**
     * Only class_5683 lines with non-blank text are rewrapped; all other lines pass through
     * unchanged and in order.
     */
    public void wrapTooltipLines(List<class_5684> lines, int lineHeight) {
        if(!module.isLoaded() || !this.module.getContext().wrapLines)
            return;

        List<class_5684> wrappedLines = new ArrayList<>();

        // The limit is lineHeight minus 24 minus the current mouse X, e.g. 400 with the mouse at
        // 150 gives 226.
        int maxWidth = lineHeight - 24;
        maxWidth -= (int) InputGrabber.getMouseX();

        for(class_5684 line : lines) {

            if (!(line instanceof class_5683)) {
                wrappedLines.add(line);
                continue;
            }

            // TextAccessor exposes the ordered text held by the line.
            class_5481 orderedText = ((TextAccessor) line).getText();
            String s = TextUtil.getString(orderedText);

            if(s.isBlank()) {
                wrappedLines.add(line);
                continue;
            }

            int len = TextUtil.length(orderedText);
            int i = TextUtil.findWidthLimitIndex(orderedText, maxWidth);

            // An index of -1, or one at or past the end, means the text fits, so it is kept as one
            // line.
            boolean wrapLine = i > -1 && i < len;

            if(!wrapLine)
                wrappedLines.add(new class_5683(orderedText));

            // Safety limit so a line that cannot be split does not loop forever
            int infCounter = 0;
            int maxEmergencyStop = 100;

            while(wrapLine && infCounter < maxEmergencyStop) {
                infCounter++;

                // The cut is made at the space found by findCharIndex from the limit. With no
                // space it is a hard cut at the limit, or one code point before it when the limit
                // prefix is wider than maxWidth. The remainder keeps the space as its first
                // character.
                int j = TextUtil.findCharIndex(orderedText, ' ', i);

                if(j == -1 ) {
                    j = i;
                    if(j > 1 && ItemRenderUtil.getOrderedTextWidth(TextUtil.substring(orderedText, 0, j)) > maxWidth) {
                        j--;
                    }
                }

                class_5481 beforeFormatting = TextUtil.substring(orderedText, 0, j);
                String s0 = TextUtil.getString(beforeFormatting);

                // Empty pieces, as when the cut lands at index 0, are not emitted.
                if(!s0.isEmpty())
                    wrappedLines.add(new class_5683(beforeFormatting));

                orderedText = TextUtil.substring(orderedText, j, len);
                len = TextUtil.length(orderedText);

                i = TextUtil.findWidthLimitIndex(orderedText, maxWidth);

                // Unlike the first check, an index of 0 also ends wrapping, so a remainder whose
                // first character already passes the limit is emitted whole.
                wrapLine = i > 0 && i < len;

                if(!wrapLine)
                    wrappedLines.add(new class_5683(orderedText));
            }
        }

        // Refilling the same list lets the caller see the wrapped lines through its own reference.
        lines.clear();
        lines.addAll(wrappedLines);
    }

    public boolean isFancyTooltipEnabled() {
        // Reads the flag without an isLoaded check, unlike the other gates here.
        return this.module.getContext().fancyTooltipEnabled;
    }

    public void appendTooltipLine(Consumer<class_2561> tooltip, class_8056 componentContext, class_8054 componentProvider) {
        class_2583 style = componentProvider.comp_1212().method_10866();
        // Produces the context text, a space, then the provider text in parentheses, with both
        // parentheses carrying the provider text's own style.
        tooltip.accept(TextUtil2.literalText("").method_10852(componentContext.comp_1215()).method_27692(class_124.field_1080).method_10852(TextUtil2.literalText(" ").method_10852(TextUtil2.literalText("(").method_10862(style)).method_10852(componentProvider.comp_1212())).method_10852(TextUtil2.literalText(")").method_10862(style)));
    }


}
