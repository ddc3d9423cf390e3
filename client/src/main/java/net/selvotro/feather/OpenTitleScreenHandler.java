package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_442;

@Singleton
public class OpenTitleScreenHandler implements MessageHandler<OpenTitleScreenAction, CallbackMessage2, CallbackMessage> {

    @Inject
    OpenTitleScreenHandler() {
    }

    /**
     * Replaces the current screen with a new title screen, then reports success.
     */
    @Override
    public void send(OpenTitleScreenAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        MinecraftHelper.openScreen(new class_442());
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.OPEN_TITLE_SCREEN;
    }
}
