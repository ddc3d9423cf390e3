/*
 * Puts the action's text on the clipboard through DesktopHelper and then reports success; onError
 * is never called.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

public class CopyClipboardHandler implements ActionHandler<CopyClipboardAction, SuccessResponse, ErrorResponse> {

  @Override
  public void handle(CopyClipboardAction action, Consumer<SuccessResponse> onSuccess, Consumer<ErrorResponse> onError) {
    DesktopHelper.setClipboard(action.getText());
    onSuccess.accept(new SuccessResponse("success"));
  }

  @Override
  public ActionType getType2() {
    return ActionType.COPY_CLIPBOARD;
  }
}
