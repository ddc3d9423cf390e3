/*
 * Handles the save-custom-crosshair packet by passing its pixel list to
 * CrosshairModule.saveCrosshair, which writes the file and re-uploads the texture. The module
 * registers this handler in registerListeners.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

public class SaveCrosshairAction
    implements ActionHandler<CrosshairSaveRequest, SuccessResponse, ErrorResponse> {
    private final CrosshairModule module;

    public SaveCrosshairAction(CrosshairModule module) {
        this.module = module;
    }

    @Override
    public void handle(
        CrosshairSaveRequest packet,
        Consumer<SuccessResponse> callbackSuccess,
        Consumer<ErrorResponse> callbackError) {
        this.module.saveCrosshair(packet.getCrosshair());
    }

    @Override
    public PacketType getType2() {
        return PacketType.SAVE_CUSTOM_CROSSHAIR;
    }
}
