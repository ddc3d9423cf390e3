/*
 * Builds extra tooltip lines for item stacks and rewrites tooltip line lists. Each feature is
 * gated by TooltipModule.isEnabled3() plus a flag in its config. The dye, enchantment and
 * durability helpers return new lists that are empty when the feature is off. wrapLongLines edits
 * the caller's list in place, and addTrimTooltip pushes a single line to a consumer. Methods call
 * method_27661() on the shared title and indent constants before appending to them, except
 * enchantmentsTitle, which is added to lists as it is.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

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

public class ItemTooltipEnhancer {

    // 包含翻译文本的静态常量
    private static final class_2561 enchantmentsTitle = TextUtils.translatable(
        "wish.commonterm.enchantments").method_27692(class_124.field_1080);
    private static final class_2561 durabilityTitle = TextUtils.translatable("wish.titles.durability")
        .method_27692(class_124.field_1080);
    private static final class_2561 colorTitle = TextUtils.translatable("wish.commonterm.color").method_27692(
        class_124.field_1080);
    private static final class_2561 indent;

    static {
        // Three spaces that prefix each enchantment entry under its title.
        indent = TextUtils.literal("   ");
    }

    // 依赖于TooltipModule的实例，用于获取工具提示的配置
    private final TooltipModule tooltips;

    public ItemTooltipEnhancer(TooltipModule tooltips) {
        this.tooltips = tooltips;
    }

    /**
     * 获取染色物品的工具提示信息
     *
     * @param stack 具有染色组件的物品堆
     * @return 如果物品有染色组件，则返回染色颜色的描述文本；否则返回null
     */
    @Nullable
    public class_2561 getDyeTooltip(class_1799 stack) {
        // Stacks without the class_9334.field_49644 component yield null, which getDyeTooltips
        // drops.
        class_9282 color = stack.method_58694(class_9334.field_49644);
        if (color == null) {
            return null;
        }
        int dyeColor = color.comp_2384();
        // Example: a comp_2384() of 0xFF8000 gives "#FF8000", and that value goes to method_36139
        // on the literal's style. Locale.ROOT keeps the hex digits ASCII. A value with its high
        // bits set prints more than six digits, so -1 gives "#FFFFFFFF".
        class_2561 filledComponent = colorTitle.method_27661().method_27693(": ").method_10852(
            TextUtils.literal(String.format(Locale.ROOT, "#%06X", dyeColor)).method_27694(
                (style) -> style.method_36139(dyeColor)));
        return filledComponent;
    }

    // 判断染色工具提示是否启用
    public boolean isDyeTooltipEnabled() {
        return this.tooltips.isEnabled3() && this.tooltips.getConfig().tooltipDye;
    }

    // 获取染色物品的工具提示列表
    public List<class_2561> getDyeTooltips(class_1799 stack) {
        List<class_2561> dyeComponents = new ArrayList<>();
        // Returns zero or one line. A disabled feature and a stack with no dye both give an empty,
        // mutable list.
        if (!this.isDyeTooltipEnabled()) {
            return dyeComponents;
        }
        class_2561 dyeColorEntry = this.getDyeTooltip(stack);
        if (dyeColorEntry != null) {
            dyeComponents.add(dyeColorEntry);
        }
        return dyeComponents;
    }

    // 获取附魔物品的工具提示条目
    private class_2561 getEnchantmentEntry(class_6880<class_1887> holder, int level) {
        class_1887 enchantment = holder.comp_349();
        class_2561 component = class_1887.method_8179(holder, level);
        // Holders for which method_40220(class_9636.field_51551) is true keep the text from
        // method_8179 with no recolouring.
        if (holder.method_40220(class_9636.field_51551)) {
            return component;
        }
        // The colour depends on the level and on the enchantment's method_8183(). ChatColor.code
        // is turned into a class_124 by method_544.
        ChatColor colorType = this.tooltips.getEnchantmentColor(level, enchantment.method_8183());
        class_124 color = class_124.method_544(colorType.code);
        // A class_5250 result is styled in place and returned; any other component is styled
        // through its method_27661() instead.
        if (component instanceof class_5250 filledComponent) {
            filledComponent.method_27692(color);
            return component;
        } else {
            return component.method_27661().method_27692(color);
        }
    }

    /**
     * 获取附魔物品的工具提示列表
     *
     * @param enchantments 附魔及其等级的映射
     * @return 包含附魔标题和每个附魔条目的工具提示列表
     */
    public List<class_2561> getEnchantmentTooltips(
        Map<class_6880<class_1887>, Integer> enchantments) {
        List<class_2561> enchantmentComponents = new ArrayList<>();
        // All four conditions must hold. An empty map gives an empty list rather than a title on
        // its own.
        if (this.tooltips.isEnabled3() && this.tooltips.getConfig().tooltipModifications && this.tooltips.getConfig().tooltipEnchantmentModifications && !enchantments.isEmpty()) {
            enchantmentComponents.add(enchantmentsTitle);
            // Entries follow the map's own iteration order.
            for (Map.Entry<class_6880<class_1887>, Integer> entry : enchantments.entrySet()) {
                class_6880<class_1887> holder = entry.getKey();
                int level = entry.getValue().intValue();
                enchantmentComponents.add(indent.method_27661().method_10852(
                    this.getEnchantmentEntry(holder, level)));
            }
            // Under game tests, the entries after the title are sorted by getString so the output
            // does not depend on map order; "   Unbreaking III" and "   Efficiency V" come out
            // with Efficiency first. Sorting the subList reorders its backing list, which is then
            // rebuilt with the title in front.
            if (WishFlags.isGameTest()) {
                List<class_2561> sorted = enchantmentComponents.subList(1, enchantmentComponents.size());
                sorted.sort((Comparator<? super class_2561>)Comparator.comparing(class_2561::getString));
                enchantmentComponents = new ArrayList<>(enchantmentComponents.size());
                enchantmentComponents.add(enchantmentsTitle);
                enchantmentComponents.addAll(sorted);
            }
            return enchantmentComponents;
        } else {
            return enchantmentComponents;
        }
    }

    // 判断耐久度工具提示是否启用
    public boolean isDurabilityTooltipEnabled() {
        return this.tooltips.isEnabled3() && this.tooltips.getConfig().tooltipDurability;
    }

    /**
     * 获取具有耐久度信息的物品的工具提示
     * 该方法根据物品的耐久度生成提示文本如果耐久度低于一定比例，则显示警告颜色
     *
     * @param item
     * 要生成提示的物品
     * @return
     * 包含耐久度信息的文本组件列表；如果未启用或物品无损耗，则返回空列表
     */
    public List<class_2561> getDurabilityTooltips(class_1799 item) {
        // 初始化一个空的工具提示列表
        List<class_2561> featherTooltips = new ArrayList<>();
        // 检查当前物品是否符合生成耐久度提示的条件
        if (!this.tooltips.isEnabled3() || !this.tooltips.getConfig().tooltipDurability || !item.method_7963() || !item.method_7986()) {
            // Returns empty unless the feature is on and both method_7963() and method_7986() are
            // true for the stack. The check made by isDurabilityTooltipEnabled is repeated inline
            // here.
            return featherTooltips;
        }

        // 设置默认的提示颜色为绿色
        class_124 format = class_124.field_1060;
        // 计算物品的剩余耐久度比例
        float percentage = 1.0F - (float) item.method_7919() / item.method_7936();
        // 根据耐久度百分比调整提示颜色
        if (percentage <= 0.25F) {
            // Example: with method_7936() 100 and method_7919() 80, the ratio is 0.2, which is at
            // most 0.25, so field_1061 is used. A value of 60 gives 0.4 and picks field_1054, and
            // 40 gives 0.6 and keeps field_1060. The line then shows the difference over the
            // total, as in 20/100.
            format = class_124.field_1061;
        } else if (percentage <= 0.5F) {
            format = class_124.field_1054;
        }

        // 如果列表中已有多条提示，则添加一个空格以分隔
        if (featherTooltips.size() > 1) {
            featherTooltips.add(TextUtils.literal(" "));
        }
        // 构建并添加耐久度提示文本到列表中
        class_2561 durabilityEntry = durabilityTitle.method_27661().method_10852(
            TextUtils.literal(": ")).method_10852(
            TextUtils.literal("" + (item.method_7936() - item.method_7919())).method_27692(format)
        ).method_27693("/" + item.method_7936());
        featherTooltips.add(durabilityEntry);
        // 返回包含耐久度信息的工具提示列表
        return featherTooltips;
    }

    // 包装长行文本
    public void wrapLongLines(List<class_5684> list, int width) {
        // Runs only with fixTooltips on; otherwise the list is left untouched.
        if (!this.tooltips.isEnabled3() || !this.tooltips.getConfig().fixTooltips) {
            return;
        }
        List<class_5684> copy = new ArrayList<>();
        double mouseX = MouseHelper.getMouseX();
        // Example: width 400 and mouse x 100.7 give 400 - 24 - 100 = 276, because the cast
        // truncates the fraction.
        int xMax = width - 24 - (int)mouseX;
        for (class_5684 component : list) {
            // Only class_5683 lines are split. All other lines, and lines with blank text, are
            // copied through in their original order.
            if (!(component instanceof class_5683)) {
                copy.add(component);
                continue;
            }
            class_5481 main = ((net.selvotro.feather.mixin.client.TextAccessor)component).getText();
            String plain = FormattedTextUtil.toPlainString(main);
            if (plain.isBlank()) {
                copy.add(component);
                continue;
            }

            int size = FormattedTextUtil.length(main);
            // A split is needed only when findWidthLimit's result is not negative and is below the
            // text length.
            int maxPos = FormattedTextUtil.findWidthLimit(main, xMax);
            boolean split = maxPos > -1 && maxPos < size;

            if (!split) {
                copy.add(new class_5683(main));
            }

            // The loop is capped at 100 passes, so it ends even if slicing stops shrinking the
            // text.
            int maxIterations = 100;
            int iterations = 0;
            while (split && iterations < maxIterations) {
                iterations++;
                // Breaks at the space found by lastIndexOfChar up to maxPos. With no space, the
                // line is cut hard at maxPos, and an empty leading slice is dropped.
                int splitPos = FormattedTextUtil.lastIndexOfChar(main, ' ', maxPos);

                if (splitPos == -1) {
                    splitPos = maxPos;
                }

                class_5481 root = FormattedTextUtil.slice(main, 0, splitPos);
                if (!FormattedTextUtil.toPlainString(root).isEmpty()) {
                    copy.add(new class_5683(root));
                }

                main = FormattedTextUtil.slice(main, splitPos, size);
                size = FormattedTextUtil.length(main);

                maxPos = FormattedTextUtil.findWidthLimit(main, xMax);
                // Later passes need maxPos above 0, so a remainder whose limit is 0 is added
                // whole.
                split = maxPos > 0 && maxPos < size;

                if (!split) {
                    copy.add(new class_5683(main));
                }
            }
        }
        // The caller's list is refilled in place, so its existing reference sees the wrapped
        // lines.
        list.clear();
        list.addAll(copy);
    }

    public boolean isTrimTooltipEnabled() {
        return this.tooltips.isEnabled3() && this.tooltips.getConfig().tooltipTrims;
    }

    public void addTrimTooltip(
        Consumer<class_2561> consumer,
        class_8056 trimPattern,
        class_8054 trimMaterial) {
        // The parentheses take the style of the comp_1212() text from method_10866(), so they
        // match it. The line reads: pattern, a space, then the material in parentheses.
        class_2583 materialStyle = trimMaterial.comp_1212().method_10866();
        consumer.accept(TextUtils.literal("").method_10852(trimPattern.comp_1215()).method_27692(
                class_124.field_1080)
            .method_10852(TextUtils.literal(" ").method_10852(
                    TextUtils.literal("(").method_10862(materialStyle))
                .method_10852(trimMaterial.comp_1212()))
            .method_10852(TextUtils.literal(")").method_10862(materialStyle)));
    }
}
