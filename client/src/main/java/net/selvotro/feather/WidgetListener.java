/*
 * Callbacks for a widget being added or removed, or for all widgets being cleared.
 */
package net.selvotro.feather;

public interface WidgetListener {

    void addWidget(ModuleWidget widget);

    void removeWidget(ModuleWidget widget);

    void clearWidgets();
}
