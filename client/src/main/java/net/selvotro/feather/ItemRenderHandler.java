/*
 * Handles game-item render messages by handing the message's item and box to the injected preview
 * widget, clearing the preview when the widget rejects them, and replying "success" in both cases.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
public class ItemRenderHandler
  implements MessageHandler<GameItemBoxMessage, CallbackMessage2, CallbackMessage> {

  private final PreviewWidget service;

  @Inject
  ItemRenderHandler(PreviewWidget service) {
    this.service = service;
  }

  @Override
  public void handle(
    GameItemBoxMessage message,
    Consumer<CallbackMessage2> next,
    Consumer<CallbackMessage> fail
  ) {
    // Any drag in progress is released before the new preview is set.
    this.service.releaseDrag();
    if (this.service.setPreview(message.getGameItem(), message.getBox())) {
      next.accept(new CallbackMessage2("success"));
      return;
    }
    // A rejected item and box clear the preview so no stale one remains.
    this.service.setPreview(null, null);
    next.accept(new CallbackMessage2("success"));
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.RENDER_GAME_ITEM;
  }
}
