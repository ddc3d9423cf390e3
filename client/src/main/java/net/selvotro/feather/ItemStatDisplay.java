/*
 * Shows one numeric item stat in a tooltip as an optional item icon followed by the formatted
 * value, colored by comparison. The stat getter feeds the comparator, the default check, the
 * formatter and the renderer; unless a constructor replaces them, a higher float value counts as
 * better and any value above zero as non-default. measureWidth mirrors the horizontal layout of
 * render.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

public class ItemStatDisplay<T extends Number> {

	private final class_1792 icon;

	@Nullable
	private ItemData cachedIconStack;

	String suffix;

	StatGetter<T> statGetter;

	/**
	 * These defaults call getStat, so they follow whatever statGetter the constructor installs.
	 */
	BetterComparator comparator = (stack1, stack2) -> getStat(stack1).floatValue() > getStat(stack2).floatValue();
	NotDefaultCheck defaultCheck = (stack) -> getStat(stack).floatValue() > 0;

	public ItemStatDisplay(class_1792 iconItem,
			String suffix,
			StatGetter<T> statLambda) {
		this.icon = iconItem;
		this.suffix = suffix;
		this.statGetter = statLambda;
	}

	public ItemStatDisplay(class_1792 iconItem, StatGetter<T> statLambda) {
		this(iconItem, "", statLambda);
	}

	public ItemStatDisplay(class_1792 iconItem,
			String suffix,
			StatGetter<T> statLambda,
			NotDefaultCheck defaultLambda) {
		this(iconItem, suffix, statLambda);
		this.defaultCheck = defaultLambda;
	}

	public ItemStatDisplay(class_1792 iconItem,
			StatGetter<T> statLambda,
			NotDefaultCheck defaultLambda) {
		this(iconItem, "", statLambda);
		this.defaultCheck = defaultLambda;
	}

	public ItemStatDisplay(class_1792 iconItem,
			String suffix,
			StatGetter<T> statLambda,
			BetterComparator compareLambda,
			NotDefaultCheck defaultLambda) {
		this(iconItem, suffix, statLambda, defaultLambda);
		this.comparator = compareLambda;
	}

	@Nullable
	private ItemData getIconStack() {
		// The icon stack is built lazily and cached; while creation returns null it is retried on
		// every call, and a stack that is not ItemData would fail the cast.
		if (cachedIconStack == null) {
			class_1799 stack = ItemUtil.createSingleStack(icon);
			if (stack != null) {
				cachedIconStack = (ItemData) stack;
			}
		}
		return cachedIconStack;
	}

	public boolean isNotDefault(ItemData stack) {
		return defaultCheck.isNotDefault(stack);
	}

	public boolean isBetter(ItemData comparingWith, ItemData comparingAgainst) {
		return comparator.isBetter(comparingWith, comparingAgainst);
	}

	public T getStat(ItemData stack) {
		return statGetter.getStat(stack);
	}

	public boolean isSameKind(ItemData stack1, ItemData stack2) {
		// Stacks match when their types are equal and either that type's shouldCompare is true or
		// both hold the same item.
		return stack1.interfaceGetType() == stack2.interfaceGetType()
				&& (stack1.interfaceGetType().shouldCompare()
						|| ((class_1799) stack1).method_7909() == ((class_1799) stack2).method_7909());
	}

	public String formatStat(ItemData stack) {

		Number stat = getStat(stack);
		// Floating stats are floored to two decimals and become a Double: 3.14159 gives 3.14,
		// -1.005 gives -1.01, and 2.0f prints as 2.0; integral stats print as they are.
		if (stat instanceof Double || stat instanceof Float) {
			stat = Math.floor(getStat(stack).doubleValue() * 100) / 100;
		}
		return stat + suffix;
	}

	public void render(
			ISceneCollector collector,
			ZLayerMatrixStack matrixStack,
			ItemData stack,
			double x,
			double y,
			float scale,
			boolean isBetter,
			boolean isWorse
	) {
		Color color;
		// Both flags set or both clear means no verdict, so the text stays white.
		if (isBetter == isWorse) {
			color = Color.WHITE;
		} else {
			if (isBetter) {
				color = Color.GREEN;
			} else {
				color = Color.RED;
			}
		}
		// The icon lift grows with scale above 0.75: scale 1.0 raises it by 2, and scales at or
		// below 0.75 raise it by 0.
		float itemOffset = (scale - 0.75F) * 8;
		if (itemOffset < 0) {
			itemOffset = 0;
		}
		ItemData icon = getIconStack();
		double offset = 0;
		if (icon != null) {
			TooltipRenderUtil.drawItem(collector, matrixStack, icon, x + offset, y - itemOffset, scale);
			// offset keeps the fractional part: scale 0.9 gives 14.4 + 2 = 16.4, matching
			// measureWidth.
			offset += 16 * scale;
			offset += 2;
		}
		String string = "" + formatStat(stack);
		// The text lift uses the absolute difference, so scale 0.5 also raises it by 2 while the
		// icon stays put.
		TooltipRenderUtil.drawText(collector, matrixStack, string, x + offset, y - Math.abs(0.75 - scale) * 8, scale, color);
	}

	public double measureWidth(
			ItemData stack,
			float scale
	) {
		double width = Fonts.stringWidth(formatStat(stack)) * scale;
		if (getIconStack() != null) {
			width += 16 * scale + 2;
		}
		return width;
	}

	public interface StatGetter<V> {
		V getStat(ItemData stack);
	}

	public interface BetterComparator {
		boolean isBetter(ItemData compareWith, ItemData against);
	}

	public interface NotDefaultCheck {
		boolean isNotDefault(ItemData stack);
	}

}
