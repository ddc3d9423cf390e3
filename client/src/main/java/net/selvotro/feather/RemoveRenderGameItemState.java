/*
 * Stateless provider whose getAction yields one fixed constant on every call, so instances are
 * interchangeable.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the REMOVE_RENDER_GAME_ITEM action.
 */
public class RemoveRenderGameItemState implements ActionProvider {

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.REMOVE_RENDER_GAME_ITEM;
  }
}
