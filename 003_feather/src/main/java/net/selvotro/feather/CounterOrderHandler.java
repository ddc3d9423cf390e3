/*
 * Reorders the item counter configs to match the slug list in a SetItemOrderPacket, then refreshes
 * the counters, saves the config and reports success. It never calls the error callback.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class CounterOrderHandler
   implements MessageHandler<SetItemOrderPacket, CallbackMessage2, CallbackMessage> {
   @NotNull
   private final ItemCounterModule counterModule;

   public CounterOrderHandler(@NotNull ItemCounterModule counterModule) {
      this.counterModule = counterModule;
   }

   @Override
   public void handle(SetItemOrderPacket action, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> error) {
      List<String> slugs = action.getOrdering();
      // Sorts in place by each slug's index in the received list, and a pair compares equal when
      // either slug is missing from it. With ordering ["b", "a"], entry a gets index 1 and b gets
      // 0, so b sorts first.
      this.counterModule.getConfigs().sort((a, b) -> {
         int aPos = slugs.indexOf(a.settings.getSlug());
         if (aPos == -1) {
            return 0;
         } else {
            int bPos = slugs.indexOf(b.settings.getSlug());
            return bPos == -1 ? 0 : Integer.compare(aPos, bPos);
         }
      });
      this.counterModule.refreshCounters();
      this.counterModule.saveConfig();
      success.accept(new CallbackMessage2("success"));
   }

   @Override
   public MessageType getMessageType() {
      return MessageType.UPDATE_ITEM_COUNTER_ORDERING;
   }
}
