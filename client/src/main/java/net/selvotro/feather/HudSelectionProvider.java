/*
 * Builds the numbered list of choices sent to the frontend for HUD selection. The list holds three
 * fixed entries, a fourth entry when the client check passes, and then one entry per qualifying
 * module in ascending order of its declared order value. sendSelection wraps the result in a
 * ChoiceSelection and passes it to the message sender.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

@Singleton
public class HudSelectionProvider {

    private final ModuleRegistry2 moduleHolder;
    private final MessageSender messagingHandler;
    private final ModuleManager3 serverModuleHandler;

    @Inject
    HudSelectionProvider(
            ModuleRegistry2 moduleHolder,
            MessageSender messagingHandler,
            ModuleManager3 serverModuleHandler
    ) {
        this.moduleHolder = moduleHolder;
        this.messagingHandler = messagingHandler;
        this.serverModuleHandler = serverModuleHandler;
    }

    public void sendSelection() {
        ChoiceSelection loadHudSelection = new ChoiceSelection(buildChoices());

        messagingHandler.sendToFrontend(loadHudSelection);
    }

    @NotNull
    public Map<Integer, ChoiceSelection.Choice> buildChoices() {
        // The TreeMap sorts module choices by order value; when two modules share an order, only
        // the one iterated last is kept.
        Map<Integer, ChoiceSelection.Choice> choices = new TreeMap<>();

        for (ModBase<?> module : moduleHolder.getAll()) {
            ModuleConfig config = module.getConfig();
            ComponentStyle configAnnotation = config.getClass().getDeclaredAnnotation(ComponentStyle.class);

            if (configAnnotation == null) {
                continue;
            }

            // Configs without the annotation, or whose style has an empty key, are skipped.
            ThemeProperty hudSelection = configAnnotation.style();
            if (hudSelection.key().isEmpty()) {
                continue;
            }

            // A module qualifies only if it is enabled, has hudSelection set and is not blocked by
            // the server module manager; the custom chat module also needs chat tabs enabled.
            if (module.isEnabled3() && config.hudSelection && !serverModuleHandler.isBlocked(module.createSnapshot()) && !(module instanceof CustomChatModule && !((CustomChatModule.CustomChatSettings) config).chatTabsEnabled.get())) {
                ChoiceSelection.Choice choice = new ChoiceSelection.Choice(
                        hudSelection.key(), TextUtils.translate(hudSelection.label()), hudSelection.description()
                );

                choices.put(hudSelection.order(), choice);
            }
        }

        Map<Integer, ChoiceSelection.Choice> remappedChoices = new HashMap<>(choices.size());

        remappedChoices.put(0, new ChoiceSelection.Choice(
                "store",
                "wish.selection.store",
                "http://127.0.0.1:3001/assets/game/homepageicons/store.svg")
        );
        remappedChoices.put(1, new ChoiceSelection.Choice(
                "cosmetics",
                "wish.selection.cosmetics",
                "http://127.0.0.1:3001/assets/game/hudselection/cosmetics.svg")
        );
        remappedChoices.put(2, new ChoiceSelection.Choice(
                "social",
                "wish.selection.social",
                "http://127.0.0.1:3001/assets/game/homepageicons/chat.svg")
        );

        // Module choices are renumbered one after another following the fixed entries; with the
        // fourth entry present, orders 2 and 5 become keys 4 and 5.
        int position = 3;
        if (class_310.method_1551().method_47392()) {
            remappedChoices.put(3, new ChoiceSelection.Choice(
                    "openWorld",
                    "wish.selection.openWorld",
                    "http://127.0.0.1:3001/assets/game/hudselection/openworld.svg")
            );

            position = 4;
        }

        // The loop walks in TreeMap order, so the keys stay contiguous even when order values have
        // gaps.
        for (ChoiceSelection.Choice choice : choices.values()) {
            remappedChoices.put(position++, choice);
        }

        return remappedChoices;
    }

}
