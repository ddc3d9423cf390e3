/*
 * Answers CREATE_UPDATE_MACRO messages. When the message names an existing macro, that macro's
 * fields are overwritten with the payload's, and the module's set is rebuilt and saved. With no
 * name, the payload is added as a new macro. Success goes through onResponse; onError is never
 * called.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class CreateOrUpdateMacroHandler
    implements MessageHandler<CreateUpdateMacroPacket, CallbackMessage, CallbackMessage> {

  @NotNull
  private final AutoTextModule owner;

  public CreateOrUpdateMacroHandler(@NotNull AutoTextModule owner) {
    this.owner = owner;
  }

  @Override
  public void handle(CreateUpdateMacroPacket macroMessage, Consumer<CallbackMessage> onResponse,
      Consumer<CallbackMessage> onError) {
    AutoTextMacro macro = macroMessage.getPayload();
    // A non-null getMacro() is the current name of the macro to edit. An unknown name throws
    // IllegalArgumentException instead of answering through onError.
    if (macroMessage.getMacro() != null) {
      AutoTextMacro macroToEdit = this.owner.getMacros().stream()
          .filter(m -> m.getName().equals(macroMessage.getMacro())).findAny().orElse(null);

      if (macroToEdit == null) {
        throw new IllegalArgumentException("Macro not found");
      }
      macroToEdit.setName(macro.getName());
      macroToEdit.setCommand(macro.getCommand());
      macroToEdit.setKey(macro.getKey());
      // the name is the hash key, so rebuild the set after a rename, keeping the order
      Set<AutoTextMacro> macros = this.owner.getMacros();
      List<AutoTextMacro> ordered = new ArrayList<>(macros);
      macros.clear();
      macros.addAll(ordered);
      this.owner.saveMacros();
    } else {
      this.owner.addMacro(macro);
    }
    onResponse.accept(new CallbackMessage("success"));
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.CREATE_UPDATE_MACRO;
  }
}
