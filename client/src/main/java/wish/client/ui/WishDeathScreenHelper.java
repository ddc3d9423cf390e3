/*
 * Draws one button as a rounded card with a centered label, using the button's own bounds, enabled
 * flag and label text. It returns without drawing when an argument is null or when the width or
 * height is not positive. The label picks one of two colour sets, and the enabled and hovered
 * states pick a row inside that set.
 */
package wish.client.ui;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4264;

/**
 * Stateless renderer helper for the Death Screen buttons.
 * Draws them through WishDrawHelper.
 */
public class WishDeathScreenHelper {

    public static void renderDeathButton(class_332 graphics, class_4264 button, class_310 client, int mouseX, int mouseY, float delta) {
        if (graphics == null || button == null || client == null) return;
        
        int x = button.method_46426();
        int y = button.method_46427();
        int width = button.method_25368();
        int height = button.method_25364();
        
        if (width <= 0 || height <= 0) return;
        
        boolean enabled = button.field_22763;
        // The bounds test includes the left and top edges and excludes the right and bottom edges.
        // For example, x = 10 and width = 100 covers mouseX 10 to 109.
        boolean hovered = button.method_25367() || (mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height);
        
        // A null message becomes an empty string, which is classed as non-primary and skips the
        // text draw below.
        String msg = button.method_25369() != null ? button.method_25369().getString() : "";
        String lowerMsg = msg.toLowerCase();
        // The match is case-insensitive on any of four substrings, so a label such as "Respawn"
        // takes the primary colours.
        boolean isPrimary = lowerMsg.contains("respawn") || lowerMsg.contains("odrod") || lowerMsg.contains("spectate") || lowerMsg.contains("obserwuj");
        
        int bgColor;
        int borderColor;
        int textColor;
        
        if (isPrimary) {
            // The enabled check comes first, so a disabled button under the mouse still uses the
            // disabled colours.
            if (!enabled) {
                bgColor = 0x22121A2A;
                borderColor = 0x24FFFFFF;
                textColor = 0x55FFFFFF;
            } else if (hovered) {
                bgColor = 0x70DC2626;
                borderColor = 0xFFFFFFFF;
                textColor = 0xFFFFFFFF; // pure white
            } else {
                bgColor = 0x44B91C1C;
                borderColor = 0x88EF4444;
                textColor = 0xFFFFFFFF; // pure white
            }
        } else {
            if (!enabled) {
                bgColor = 0x38141820;
                borderColor = 0x24FFFFFF;
                textColor = 0x55FFFFFF;
            } else if (hovered) {
                bgColor = 0x8C181B24;
                borderColor = 0x88FFFFFF;
                textColor = 0xFFFFFFFF; // pure white
            } else {
                bgColor = 0x6B0E1016;
                borderColor = 0x5CFFFFFF;
                textColor = 0xFFFFFFFF; // pure white
            }
        }
        
        // draw custom button background
        wish.client.ui.WishDrawHelper.drawRoundedCard(graphics, x, y, width, height, 10, bgColor, borderColor);
        
        // draw text on top of buttons
        class_327 font = client.field_1772;
        if (font != null && !msg.isEmpty()) {
            int textWidth = font.method_1727(msg);
            // Centering uses float math and a fixed height of 9.0F. With x = 10, width = 100 and
            // textWidth = 40, textX is 40.0. With y = 20 and height = 20, textY is 25.5.
            float textX = x + (width - textWidth) / 2.0F;
            float textY = y + (height - 9.0F) / 2.0F;
            wish.client.ui.WishDrawHelper.drawText(graphics, font, msg, textX, textY, textColor, true);
        }
    }
}
