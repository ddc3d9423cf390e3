/*
 * Declares the controls for a HUD/settings view, with Guice's @ImplementedBy making
 * FeatherSettingsController the default binding. Every default method forwards to one of three
 * setters (setVisible, setElementVisible or setOverlayVisible) with a fixed flag, so
 * implementations supply the behaviour only through those setters and the other abstract methods.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(FeatherSettingsController.class)
public interface HudController {
    void onInit();

    default void show() {
        setVisible(true);
    }

    default void hide() {
        setVisible(false);
    }

    void setVisible(boolean visible);

    void reset();

    void setCompact(boolean compact);

    void setEnabled(boolean enabled);

    void clearAll();

    default void showDefault() {
        // A null id stands for the default elements, so setElementVisible implementations must
        // accept null.
        setElementVisible(null, true);
    }

    default void hideDefault() {
        setElementVisible(null, false);
    }

    default void showElement(ModuleType id) {
        setElementVisible(id, true);
    }

    default void hideElement(ModuleType id) {
        setElementVisible(id, false);
    }

    void setElementVisible(ModuleType id, boolean visible);

    void refresh();

    void setColor(@NotNull Color color);

    void toggle();

    default void showOverlay() {
        setOverlayVisible(true);
    }

    default void hideOverlay() {
        setOverlayVisible(false);
    }

    void setOverlayVisible(boolean visible);

    void dispose();

    void update();

    void save();

    void setLines(List<String> lines);

    void load();
}
