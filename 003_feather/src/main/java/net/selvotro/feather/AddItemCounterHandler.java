/*
 * Handles a request to add an item counter for the slug in the message. It pairs a white color
 * setting (split off) with a bottom-right HUD layout and appends the new entry to the module's
 * config list. It then rebuilds the counters, persists the config and sends the new settings to
 * the receiver.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class AddItemCounterHandler implements MessageHandler<AddItemCounterRequest, SplitColorPayload, CallbackMessage> {
    @NotNull
    private final ItemCounterModule module;

    public AddItemCounterHandler(@NotNull ItemCounterModule module) {
        this.module = module;
    }

    @Override
    public void handle(AddItemCounterRequest message, Consumer<SplitColorPayload> receiver, Consumer<CallbackMessage> callback) {
        String slug = message.getSlug();
        CounterSettings config = new CounterSettings(slug, new ColorSetting(false, Color.WHITE), false);
        // Order matters: refreshCounters rebuilds widgets from the list just extended, and
        // saveConfig then serializes that same list, so the new entry is shown and stored
        // together.
        this.module.getConfigs().add(new CounterEntry(config, createDefaultConfig()));
        this.module.refreshCounters();
        this.module.saveConfig();
        receiver.accept(new SplitColorPayload(config));
    }

    public static HudLayout createDefaultConfig() {
        HudLayout config = new HudLayout();
        config.setAnchorAndScale(Anchor.BOTTOM_RIGHT, 0.0, 0.0, 1.0);
        return config;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ADD_ITEM_COUNTER_SETTING;
    }
}
