/*
 * Contract for an on-screen overlay, which Guice binds by default to FeatherScreenDelegate through
 * @ImplementedBy. The default methods are shorthands: show and hide go through setVisible,
 * enableInput and disableInput go through setInputEnabled, and the panel helpers go through
 * setPanelVisible.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(FeatherScreenDelegate.class)
public interface Overlay {

    void reset();

    default void show() {
        this.setVisible(true);
    }

    default void hide() {
        this.setVisible(false);
    }

    void setVisible(boolean visible);

    void refresh();

    void setEnabled(boolean enabled);

    void setTransparent(boolean transparent);

    void dispose();

    default void showAllPanels() {
        this.setPanelVisible(null, true);
    }

    default void hideAllPanels() {
        this.setPanelVisible(null, false);
    }

    default void showPanel(ModuleType panelId) {
        this.setPanelVisible(panelId, true);
    }

    default void hidePanel(ModuleType panelId) {
        this.setPanelVisible(panelId, false);
    }
    
    /**
     * showAllPanels and hideAllPanels pass a null panelId here to mean every panel.
     */
    void setPanelVisible(ModuleType panelId, boolean visible);

    void invalidate();

    void setBackgroundColor(@NotNull Color color);

    void layout();

    default void enableInput() {
        this.setInputEnabled(true);
    }

    default void disableInput() {
        this.setInputEnabled(false);
    }

    void setInputEnabled(boolean enabled);

    void flushQueue();

    void pause();

    void resume();

    void setLines(List<String> lines);

    void close();
}
