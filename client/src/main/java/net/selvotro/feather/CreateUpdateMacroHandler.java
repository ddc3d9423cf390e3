/*
 * Handles CREATE_UPDATE_MACRO messages against an AutoTextModule. If the packet names a macro,
 * that macro is updated in place and saved; otherwise the payload is added as a new macro. Both
 * paths end by passing "success" to successConsumer.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class CreateUpdateMacroHandler implements MessageHandler<CreateUpdateMacroPacket, CallbackMessage2, CallbackMessage> {

    @NotNull
    private final AutoTextModule macroManager;

    public CreateUpdateMacroHandler(@NotNull AutoTextModule macroManager) {
        this.macroManager = macroManager;
    }

    @Override
    public void handle(CreateUpdateMacroPacket packet, Consumer<CallbackMessage2> successConsumer, Consumer<CallbackMessage> errorConsumer) {
        AutoTextMacro macro = packet.getPayload();
        // A non-null name chooses update mode, and it is matched with equals against each macro's
        // current name.
        if (packet.getMacro() != null) {
            AutoTextMacro existing = this.macroManager.getMacros().stream().filter(m -> m.getName().equals(packet.getMacro())).findAny().orElse(null);
            if (existing == null) {
                // A missing target is thrown rather than sent to errorConsumer, so the caller gets
                // the exception and successConsumer is not called.
                throw new IllegalArgumentException("Macro not found");
            }
            // Only the name, command and key are copied onto the existing object.
            existing.setName(macro.getName());
            existing.setCommand(macro.getCommand());
            existing.setKey(macro.getKey());

            // An explicit save follows the in-place edit, while the add branch goes through
            // addMacro instead.
            this.macroManager.saveMacros();
        } else {
            this.macroManager.addMacro(macro);
        }
        successConsumer.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CREATE_UPDATE_MACRO;
    }
}
