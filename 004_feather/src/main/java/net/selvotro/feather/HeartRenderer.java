/*
 * Draws rows of heart icons, whole or split into left and right halves, from one icon sheet onto
 * the GUI. drawHealthRow turns a starting half-heart position and a half-heart count into a
 * leading right half, a run of full hearts and a trailing left half, and passes each to drawHeart,
 * which picks the sheet region and screen position. Each heart's vertical shift comes from
 * getHealthOffset, which reads the shared static absorptionOffsets list filled by
 * addAbsorptionOffset and emptied by clearAbsorptionOffsets.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

public class HeartRenderer {

    /**
     * Per-heart vertical offsets indexed by heart position; new entries go to the front, so index
     * 0 holds the latest one added.
     */
    private final static List<Integer> absorptionOffsets = new ArrayList<>();
    private final static int ICON_WIDTH = 9;
    private final static int ICON_HEIGHT = 9;
    /**
     * Sheet size used to scale texture coordinates; four 9-pixel columns fit across it.
     */
    private final static int TEXTURE_WIDTH = 36;
    private final static int TEXTURE_HEIGHT = 9;
    public static final class_2960 STRIPPED_HEART_TEXTURE = IdentifierFactory.create("textures/gui/icon/stripped_heart.png");

    public static void drawHeart(GuiRenderManager renderManager, GuiMatrixStack matrices, int xOffset, int yOffset, int widthOffset, int x, int y, int color, HeartType type, boolean drawBackground) {
        boolean canFillHeart = type == HeartType.LEFT || type == HeartType.RIGHT;

        int hudWidth = ICON_WIDTH;
        int textureWidth = ICON_WIDTH;

        // The 9-pixel icon is split unevenly: RIGHT rounds 4.5 down to 4 and LEFT rounds it up to
        // 5.
        if (type == HeartType.RIGHT) {
            hudWidth = (int) Math.floor(hudWidth / 2f);
            textureWidth = (int) Math.floor(textureWidth / 2f);
        } else if (type == HeartType.LEFT) {
            hudWidth = (int) Math.ceil(hudWidth / 2f);
            textureWidth = (int) Math.ceil(textureWidth / 2f);
        }

        // Only RIGHT starts at column 4, both in the sheet and on screen, so LEFT covers columns 0
        // to 4 and RIGHT columns 4 to 7.
        int textureX = type != HeartType.RIGHT ? 0 : textureWidth;
        int drawX = type != HeartType.RIGHT ? 0 : hudWidth;

        int replTW = TEXTURE_WIDTH;
        int replTH = TEXTURE_HEIGHT;

        DrawStyle style = DrawStyle.DrawStyleBuilder.createDefault().setFill(
                new TexturedRect2(STRIPPED_HEART_TEXTURE, x * ICON_WIDTH + textureX, y * ICON_HEIGHT, textureWidth, ICON_HEIGHT, replTW, replTH, color)
        ).build();


        // The screen x reduces to xOffset + widthOffset * 8 + drawX, so neighbouring 9-pixel
        // hearts overlap by one pixel; e.g. widthOffset 3 and RIGHT give xOffset + 28.
        renderManager.drawGeometry(new StyledElement(RenderLayer.GUI, new MatrixHolder(matrices), xOffset + widthOffset * ICON_WIDTH + drawX - widthOffset, yOffset, 0, hudWidth, ICON_HEIGHT, style));

        // The background is a full heart from sheet cell (0, 0) drawn after the half at the same
        // slot; the recursive call passes false and FULL never recurses, so it stops after one
        // level.
        if (canFillHeart && drawBackground) {
            drawHeart(renderManager, matrices, xOffset, yOffset, widthOffset, 0, 0, color, HeartType.FULL, false);
        }
    }

    /**
     * totalHealth is the first half-heart position and rowSize the half-heart count; e.g. 3 and 6
     * give a right half at slot 1, full hearts at slots 2 and 3, and a left half at slot 4.
     */
    public static void drawHealthRow(GuiRenderManager renderManager, GuiMatrixStack matrices, class_1309 entity, int xOffset, int yOffset, int row, int family, int color, boolean leadShine, boolean lastShine, int totalHealth, int rowSize, int absorptionTaken, int blinkIndex) {
        if (rowSize < 1) {
            return;
        }

        int healthTaken = 0;

        // Two half-hearts per slot, so this is the slot holding the first half-heart.
        int healthOffset = Math.floorDiv(totalHealth, 2);

        // An odd start means the row begins in the right half of a slot; that half uses one
        // half-heart and moves the later hearts one slot on.
        if (totalHealth % 2 == 1) {
            drawHeart(renderManager, matrices, xOffset, yOffset + getHealthOffset(absorptionTaken + healthTaken, blinkIndex, entity), healthOffset, row, family, color, HeartType.RIGHT, !leadShine);

            healthOffset++;
            rowSize--;
            healthTaken++;
        }

        int rowAmount = Math.floorDiv(rowSize, 2);

        for (int i = 0; i < rowAmount; i++) {
            drawHeart(renderManager, matrices, xOffset, yOffset + getHealthOffset(absorptionTaken + healthTaken, blinkIndex, entity), healthOffset + i, row, family, color, HeartType.FULL, false);
            healthTaken++;
        }

        // A half-heart left over after the full hearts becomes a left half in the next slot.
        if (rowSize % 2 == 1) {
            drawHeart(renderManager, matrices, xOffset, yOffset + getHealthOffset(absorptionTaken + healthTaken, blinkIndex, entity), healthOffset + rowAmount, row, family, color, HeartType.LEFT, !lastShine);
        }
    }

    /**
     * Computes the vertical offset of a single heart.
     *
     * @param heartIndex  The heart index.
     * @param afterDamage The index of the heart that is lifted, or -1 for none.
     * @param player      The entity whose hearts are drawn.
     * @return The y offset.
     */
    private static int getHealthOffset(int heartIndex, int afterDamage, class_1309 player) {
        int height = 0;
        
        float healthAmount = player.method_6032();
        float absorptionAmount = player.method_6067();
        // Counted in hearts, not half-hearts, so at most 10; an afterDamage index at or past this
        // count lifts nothing.
        int maxHealth = (int) Math.ceil(Math.min(player.method_6063(), 20) / 2.0);

        // List offsets apply only while healthAmount plus absorptionAmount is 5 or less; indexes
        // past the list's end add nothing.
        if (healthAmount + absorptionAmount <= 5.0f) {
            if (heartIndex >= 0 && absorptionOffsets.size() > heartIndex) {
                height += absorptionOffsets.get(heartIndex);
            }
        }

        // Subtracting 2 moves the selected heart up, since GUI y grows downward.
        if (heartIndex < maxHealth && heartIndex == afterDamage) height -= 2;
        return height;
    }

    public static void addAbsorptionOffset(int offset) {
        // Inserting at index 0 pushes earlier entries up by one, so offsets added from the last
        // heart to the first end up indexed by heart.
        absorptionOffsets.add(0, offset);
    }

    public static void clearAbsorptionOffsets() {
        absorptionOffsets.clear();
    }

    public enum HeartType {
        LEFT,
        RIGHT,
        FULL
    }
}
