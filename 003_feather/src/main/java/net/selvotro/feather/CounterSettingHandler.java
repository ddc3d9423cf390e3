/*
 * Replaces the settings of one existing item counter, found by slug, with the color and flag from
 * an ItemCounterPayload, then invalidates the layout, reloads and saves. An unknown slug goes to
 * the error callback instead.
 */
package net.selvotro.feather;

import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class CounterSettingHandler
   implements MessageHandler<ItemCounterPayload, CallbackMessage2, CallbackMessage> {
   @NotNull
   private final ItemCounterModule counterModule;

   public CounterSettingHandler(@NotNull ItemCounterModule counterModule) {
      this.counterModule = counterModule;
   }

   @Override
   public void handle(ItemCounterPayload payload, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> error) {
      String slug = payload.getSlug();
      ColorSetting color = payload.getColor();
      boolean enabled = payload.isSplit();

      // Only the first config with a matching slug is changed, even if several share it.
      CounterEntry found = counterModule.getConfigs().stream()
              .filter(entry -> Objects.equals(entry.settings.getSlug(), slug))
              .findFirst()
              .orElse(null);


      if (found != null) {
         // The same isSplit value becomes both the new settings' third argument and
         // hudConfig.enabled, so the two stay in step.
         found.settings = new CounterSettings(slug, color, enabled);
         found.hudConfig.enabled = enabled;

         counterModule.invalidateLayout();
         counterModule.reload();
         counterModule.saveConfig();
         success.accept(new CallbackMessage2("success"));
      } else {
         // No config is created for a missing slug, and nothing is saved on this path.
         error.accept(new CallbackMessage("Counter not found!"));
      }
   }

   @Override
   public MessageType getMessageType() {
      return MessageType.UPDATE_ITEM_COUNTER_SETTING;
   }
}
