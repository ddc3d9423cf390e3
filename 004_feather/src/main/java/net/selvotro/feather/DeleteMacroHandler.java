/*
 * Deletes the macro named in a DELETE_MACRO message from the AutoTextModule set, which also
 * rewrites the macro file. It then answers "success", or reports "Macro not found" through the
 * error callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class DeleteMacroHandler
    implements MessageHandler<DeleteMacroMessage, CallbackMessage, MessagePayload> {

  @NotNull
  private final AutoTextModule owner;

  public DeleteMacroHandler(@NotNull AutoTextModule owner) {
    this.owner = owner;
  }

  @Override
  public void handle(DeleteMacroMessage deleteMacroMessage, Consumer<CallbackMessage> onResponse,
      Consumer<MessagePayload> onError) {
    String macroName = deleteMacroMessage.getMacroName();
    // findAny is enough because macros are equal by name, so at most one can match.
    var macroToRemove = owner.getMacros().stream()
        .filter(macro -> macro.getName().equals(macroName))
        .findAny();
    if (macroToRemove.isEmpty()) {
      onError.accept(new MessagePayload("Macro not found"));
      return;
    }
    this.owner.removeMacro(macroToRemove.get());
    onResponse.accept(new CallbackMessage("success"));
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.DELETE_MACRO;
  }
}
