/*
 * Answers a delete-macro message by looking in the auto-text module for a macro with the requested
 * name and reporting the result through either the success or the failure callback, calling
 * exactly one of them once.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class MacroDeleteHandler implements MessageHandler<DeleteMacroAction, CallbackMessage2, CallbackMessage> {

    @NotNull
    private  final  AutoTextModule autoText;

    public MacroDeleteHandler(@NotNull AutoTextModule autoText) {
        this.autoText = autoText;
    }


    @Override
    public void handle(DeleteMacroAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        // Only checks for the macro: failure reads "Macro not found", otherwise success is
        // reported.
        boolean exists = this.autoText.getMacros().stream().anyMatch(m -> m.getName().equals(message.getMacro()));
        // Names are compared with equals, so the match is exact and case-sensitive, and an empty
        // macro list always leads to failure.
        if (!exists) {
            failure.accept(new CallbackMessage("Macro not found"));
        } else {
            success.accept(new CallbackMessage2("success"));
        }

    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DELETE_MACRO;
    }
}
