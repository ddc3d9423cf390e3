package net.selvotro.feather;

import com.mojang.serialization.Codec;

import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_9139;

/**
 * Value of the {@code display_count} item component: the count drawn over an item in place of its
 * stack size.
 */
public record CountBadge(int count) {
    public static final Codec<CountBadge> CODEC = Codec.INT.xmap(CountBadge::new, CountBadge::count);
    public static final class_9139<class_2540, CountBadge> STREAM_CODEC = class_9139.method_56438(
            (badge, buf) -> buf.method_10804(badge.count()),
            buf -> new CountBadge(buf.method_10816())
    );

    /**
     * Draws the count where the game draws a stack size: right-aligned to the slot's bottom-right
     * corner, white with a shadow.
     */
    public void render(GraphicsMatrixStack stack, int x, int y) {
        final class_327 font = class_310.method_1551().field_1772;
        final String text = String.valueOf(this.count);
        stack.asVanilla().method_51433(font, text, x + 19 - 2 - font.method_1727(text), y + 6 + 3, 0xFFFFFFFF, true);
    }
}
