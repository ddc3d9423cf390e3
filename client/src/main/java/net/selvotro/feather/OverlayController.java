/*
 * Operations on an overlay, which Guice binds to FeatherActionHandler when no other binding is
 * given. Each default method reduces a show or hide pair to one boolean setter, so implementations
 * supply only setVisible, setModuleVisible and setOverlayVisible for those pairs.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(FeatherActionHandler.class)
public interface OverlayController {

    void reload();

    default void show() {
        setVisible(true);
    }

    default void hide() {
        setVisible(false);
    }

    void setVisible(boolean show);

    void toggleVisibility();

    void setHighlighted(boolean highlight);

    void setOutlined(boolean outline);

    void resetLayout();

    /**
     * A null module stands for all modules, so setModuleVisible implementations must accept null.
     */
    default void showAllModules() {
        setModuleVisible(null, true);
    }

    default void hideAllModules() {
        setModuleVisible(null, false);
    }

    default void showModule(ModuleType id) {
        setModuleVisible(id, true);
    }

    default void hideModule(ModuleType id) {
        setModuleVisible(id, false);
    }

    void setModuleVisible(ModuleType module, boolean visible);

    void clearModules();

    void setColor(@NotNull Color color);

    void resetColor();

    default void showOverlay() {
        setOverlayVisible(true);
    }

    default void hideOverlay() {
        setOverlayVisible(false);
    }

    void setOverlayVisible(boolean visible);

    void refresh();

    void save();

    void load();

    void setNames(List<String> names);

    void clearNames();
}
