/*
 * Handles DELETE_MACRO messages. It finds a macro whose name equals the payload's name and removes
 * it from the AutoTextModule, then reports "success" or "Macro not found" through the matching
 * consumer.
 */
package net.selvotro.feather;

import java.util.Optional;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class DeleteMacroHandler implements MessageHandler<DeleteMacroPayload, CallbackMessage2, CallbackMessage> {

    @NotNull
    private final AutoTextModule macroManager;

    public DeleteMacroHandler(@NotNull AutoTextModule macroManager) {
        this.macroManager = macroManager;
    }

    @Override
    public void handle(DeleteMacroPayload payload, Consumer<CallbackMessage2> successConsumer, Consumer<CallbackMessage> errorConsumer) {
        String macroName = payload.getMacro();
        // If several macros share the name, findAny picks one of them, so each message removes one
        // macro at most.
        Optional<AutoTextMacro> optional = this.macroManager.getMacros().stream().filter(m -> m.getName().equals(macroName)).findAny();
        if(!optional.isPresent()){
            // A missing macro is reported to errorConsumer and not thrown, which differs from the
            // create/update handler.
            errorConsumer.accept(new CallbackMessage("Macro not found"));
            return;
        }

        this.macroManager.removeMacro(optional.get());
        successConsumer.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DELETE_MACRO;
    }
}
