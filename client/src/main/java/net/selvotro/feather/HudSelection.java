package net.selvotro.feather;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import org.appliedenergistics.yoga.YogaDisplay;

/**
 * The HUD editor's bar: the HUD selection choices by name, and a button that toggles the widget
 * palette.
 */
public final class HudSelection extends Box {

    public HudSelection(Map<Integer, ChoiceSelection.Choice> selections, Runnable togglePalette) {
        super("HUD Selection");
        getStyleSet().addName("hud-selection");
        for (ChoiceSelection.Choice choice : selections.values()) {
            TextElement name = new TextElement(TextSequence.of(choice.getName()));
            name.getStyleSet().addName("hud-selection-choice");
            addChild(name);
        }
        Button widgets = new Button(FlowTranslator.translateComponent("hudMenu.widgets"));
        widgets.setAction(togglePalette);
        addChild(widgets);
    }

    /**
     * Whether the scene holds a widget palette that is shown.
     */
    public static boolean isInHudScene(@Nullable RoutedScreen scene) {
        if (scene == null) {
            return false;
        }
        for (HudWidgetPalette palette : scene.getRoot().findAll(HudWidgetPalette.class)) {
            if (palette.getOptional(DISPLAY).orElse(YogaDisplay.FLEX) != YogaDisplay.NONE) {
                return true;
            }
        }
        return false;
    }
}
