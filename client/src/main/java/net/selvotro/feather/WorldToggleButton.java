/*
 * Toggles a world's favorite flag when a click lands on a small area to the left of its entry, and
 * reports whether the click was handled.
 */
package net.selvotro.feather;

import org.spongepowered.asm.mixin.Unique;

public class WorldToggleButton {
    @Unique
    private static final ValueHolder<CoreModule> worldConfigProvider = ModuleRegistry2.lazy(CoreModule.class);
    private static final int ICON_OFFSET = 6;

    public static boolean onWorldClicked(String name, int x, int y, double mouseX, double mouseY, int width, int height) {
        CoreModule config = worldConfigProvider.getValue();
        // The hit box has inclusive edges: for x 100, y 50 and height 20 it spans x 82 to 90 and y
        // 52 to 60.
        int x1 = x - ICON_OFFSET - 8 - 4;
        int x2 = x1 + 8;
        int y1 = y + height / 2 - 8;
        int y2 = y1 + 8;
        boolean state = config.isFavoriteWorld(name);

        if (mouseX >= x1 && mouseX <= x2 && mouseY >= y1 && mouseY <= y2) {
            Loggers.LOGGER.info("World " + name + ": " + !state);
            config.setFavoriteWorld(name, !state);
            return true;
        }

        return false;
    }
}
