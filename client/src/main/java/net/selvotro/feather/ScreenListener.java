/*
 * Receives a TextureHandle on each screen change and a CommandCollectListener per screen event.
 */
package net.selvotro.feather;

public interface ScreenListener {

    void onScreenChanged(TextureHandle screen);

    void onScreenEvent(CommandCollectListener celestialCursor);
}
