/*
 * Handles a click on the favorite toggle drawn to the left of a world list entry. It computes an
 * 8-pixel square hitbox from the slot position. If the mouse is inside, it flips the world's
 * favorite flag in CoreModule and returns true to consume the click.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Unique;

public class WorldInteractionUtil {

    private static final Logger LOGGER = net.selvotro.feather.LoggerFactory2.createAllLevelLogger("WorldInteractionUtil");
    @Unique
    private static final net.selvotro.feather.ValueHolder<CoreModule> CORE = net.selvotro.feather.ModuleRegistry2.lazy(CoreModule.class);

    private static final int HITBOX_OFFSET = 6;

    public static boolean toggleFavoriteOnClick(
            String fileName,
            int slotX,
            int slotY,
            double mouseX,
            double mouseY,
            int entryWidth,
            int entryHeight
    ) {
        CoreModule core = CORE.getValue();

        int hitboxSize = 8;

        // Example: slotX 100, slotY 50, entryHeight 36 give iconX 100-6-8-4 = 82 and iconY 50+18-8
        // = 60. The hitbox spans x 82 to 90 and y 60 to 68, both edges inclusive.
        int iconX = slotX - HITBOX_OFFSET - hitboxSize - 4;
        int iconY = slotY + entryHeight / 2 - hitboxSize;

        int hitboxLeft = iconX;
        int hitboxRight = iconX + hitboxSize;
        int hitboxTop = iconY;
        int hitboxBottom = iconY + hitboxSize;

        boolean isFavorited = core.isFavoriteWorld(fileName);
        if (mouseX >= hitboxLeft
                && mouseX <= hitboxRight
                && mouseY >= hitboxTop
                && mouseY <= hitboxBottom
        ) {
            LOGGER.info("World " + fileName + ": " + !isFavorited);
            core.setFavoriteWorld(fileName, !isFavorited);
            return true;
        } else return false;
    }
}
