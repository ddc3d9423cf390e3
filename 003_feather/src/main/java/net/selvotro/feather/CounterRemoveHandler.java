/*
 * Deletes every item counter config whose slug equals the one in a RemoveItemCounterAction, then
 * refreshes the counters, saves the config and reports success.
 */
package net.selvotro.feather;

import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class CounterRemoveHandler
   implements MessageHandler<RemoveItemCounterAction, CallbackMessage2, CallbackMessage> {
   @NotNull
   private final ItemCounterModule counterModule;

   public CounterRemoveHandler(@NotNull ItemCounterModule counterModule) {
      this.counterModule = counterModule;
   }

   @Override
   public void handle(RemoveItemCounterAction action, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> error) {
      String slug = action.getSlug();
      // Objects.equals lets a null slug match entries whose slug is null. When nothing matches,
      // the list stays unchanged but success is still sent.
      this.counterModule.getConfigs().removeIf(e -> Objects.equals(e.settings.getSlug(), slug));
      this.counterModule.refreshCounters();
      this.counterModule.saveConfig();
      success.accept(new CallbackMessage2("success"));
   }

   @Override
   public MessageType getMessageType() {
      return MessageType.REMOVE_ITEM_COUNTER_SETTING;
   }
}
