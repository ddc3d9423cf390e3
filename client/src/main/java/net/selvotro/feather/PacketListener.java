/*
 * Callbacks for a RenderHandle being opened or closed, and for a reset.
 */
package net.selvotro.feather;

public interface PacketListener {

    void onOpen(RenderHandle renderHandle);

    void onClose(RenderHandle renderHandle);

    void onReset();

}
