/*
 * Draws rows of heart icons, counted in half hearts, from a 36x9 sheet of 9x9 cells through
 * GuiBatchRenderer. drawHeartRow splits a run of halves into a leading right half, full hearts and
 * a trailing left half, and drawHeart places each piece. getHeartOffset moves each heart
 * vertically, using the shared offsets list that callers fill with addOffset and empty with
 * clearOffsets.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

import org.joml.Matrix4f;

public class HeartRenderer {
    /**
     * Vertical offsets indexed by heart position and shared by all calls. addOffset inserts at the
     * front, so adding a and then b gives [b, a].
     */
    private static final List<Integer> offsets = new ArrayList<>();

    private static final int iconWidth = 9;
    private static final int iconHeight = 9;
    private static final int textureWidth = 36;
    private static final int textureHeight = 9;
    public static final class_2960 strippedHeartTexture = Identifiers.feather("textures/gui/icon/stripped_heart.png");

    /**
     * A RIGHT half takes floor(9/2)=4 pixels starting at x+4 of the cell and is drawn 4 pixels in,
     * so at pos 2 it lands at startX+20. A LEFT half takes the first ceil(9/2)=5 pixels.
     * textureColumn and textureRow are multiplied by the icon size to find the source x and y.
     */
    public static void drawHeart(GuiBatchRenderer drawContext, int startX, int startY, int pos,
                                 int textureColumn, int textureRow, int color, HeartSide textureEnd, boolean renderBorder) {
        int complication = textureEnd == HeartSide.LEFT || textureEnd == HeartSide.RIGHT ? 1 : 0;
        int destIconWidth = iconWidth;
        int srcIconWidth = iconWidth;
        if (textureEnd == HeartSide.RIGHT) {
            destIconWidth = (int) Math.floor(destIconWidth / 2f);
            srcIconWidth = (int) Math.floor(srcIconWidth / 2f);
        } else if (textureEnd == HeartSide.LEFT) {
            destIconWidth = (int) Math.ceil(destIconWidth / 2f);
            srcIconWidth = (int) Math.ceil(srcIconWidth / 2f);
        }
        // Neighbouring hearts overlap by one pixel
        int baseOffsetX = pos * iconWidth + (textureEnd == HeartSide.RIGHT ? destIconWidth : 0) - pos;
        int textureOffsetX = textureEnd == HeartSide.RIGHT ? srcIconWidth : 0;

        ShapeStyle style = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new TextureRegion(strippedHeartTexture, textureColumn * iconWidth + textureOffsetX,
                        textureRow * iconHeight, srcIconWidth, iconHeight, textureWidth, textureHeight,
                        color))
                .build();
        drawContext.renderElement(new PlacedElement(LayoutKey.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()),
                startX + baseOffsetX, startY, 0, destIconWidth, iconHeight, style));

        // The follow-up call passes FULL and false, so the recursion stops after one extra full
        // heart from the sheet's first cell.
        if (complication == 1 && renderBorder) {
            drawHeart(drawContext, startX, startY, pos, 0, 0, color, HeartSide.FULL, false);
        }
    }

    /**
     * Example with offset 3 and heartCount 6: a right half at pos 1, full hearts at pos 2 and 3,
     * then a left half at pos 4, six halves in all. perRowOffset plus renderCount gives each heart
     * its index for getHeartOffset.
     */
    public static void drawHeartRow(GuiBatchRenderer drawContext, class_1309 livingEntity,
                                    int startX, int startY, int textureColumn, int textureRow, int color,
                                    boolean shouldRenderLeft, boolean shouldRenderRight, int offset,
                                    int heartCount, int perRowOffset, int blinking) {
        if (heartCount < 1) return;
        int renderCount = 0;
        int position = Math.floorDiv(offset, 2);

        // This test is true only for positive odd offsets. A half drawn here is bordered when
        // shouldRenderLeft is false; the trailing half is bordered when shouldRenderRight is
        // false.
        if (offset % 2 == 1) {
            drawHeart(drawContext, startX,
                    startY + getHeartOffset(perRowOffset + renderCount, blinking, livingEntity),
                    position, textureColumn, textureRow, color, HeartSide.RIGHT, !shouldRenderLeft);
            heartCount--;
            position++;
            renderCount++;
        }
        int sameWidthCount = Math.floorDiv(heartCount, 2);
        for (int i = 0; i < sameWidthCount; i++) {
            drawHeart(drawContext, startX,
                    startY + getHeartOffset(perRowOffset + renderCount, blinking, livingEntity),
                    position + i, textureColumn, textureRow, color, HeartSide.FULL, false);
            renderCount++;
        }
        if (heartCount % 2 == 1) {
            drawHeart(drawContext, startX,
                    startY + getHeartOffset(perRowOffset + renderCount, blinking, livingEntity),
                    position + sameWidthCount, textureColumn, textureRow, color, HeartSide.LEFT, !shouldRenderRight);
        }
    }

    /**
     * The offsets entry applies only while method_6032() plus method_6067() is at most 5 and the
     * index exists. The heart whose index equals baseVal (-1 when nothing blinks) has 2 subtracted
     * if it lies below bottomRow. For example, method_6063() of 7 gives a bottomRow of
     * ceil(3.5)=4, and 30 is capped to 20, giving 10.
     */
    private static int getHeartOffset(int heartInRow, int baseVal, class_1309 livingEntity) {
        int offset = 0;
        float health = livingEntity.method_6032();
        float absorb = livingEntity.method_6067();
        int bottomRow = (int) Math.ceil(Math.min(livingEntity.method_6063(), 20) / 2.0);

        if (health + absorb <= 5) {
            if (heartInRow >= 0 && offsets.size() > heartInRow) {
                offset += offsets.get(heartInRow);
            }
        }

        if (heartInRow < bottomRow && heartInRow == baseVal) {
            offset -= 2;
        }

        return offset;
    }

    public static void addOffset(int offset) {
        HeartRenderer.offsets.add(0, offset);
    }

    public static void clearOffsets() {
        HeartRenderer.offsets.clear();
    }

    public enum HeartSide {
        LEFT,
        RIGHT,
        FULL
    }
}
