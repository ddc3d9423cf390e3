/*
 * Hands the custom crosshair settings carried by a save message straight to the crosshair module,
 * and reports the save-custom-crosshair message type as its own. All the work happens
 * synchronously inside send.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;

public class SaveCrosshairHandler implements MessageHandler<CustomCrosshairSettings, CallbackMessage2, CallbackMessage> {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("SaveCustomCrosshairFEListener");

    /**
     * Set once in the constructor, and every send passes its message to this module.
     */
    private final CrosshairModule crosshair;

    public SaveCrosshairHandler(CrosshairModule crosshair) {
        this.crosshair = crosshair;
    }

    /**
     * Neither callback is called here. An exception from handleMessage propagates to the caller of
     * send.
     */
    @Override
    public void send(
        CustomCrosshairSettings message,
        Consumer<CallbackMessage2> success,
        Consumer<CallbackMessage> failure
    ) throws Exception {
        this.crosshair.handleMessage(message);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.SAVE_CUSTOM_CROSSHAIR;
    }
}
