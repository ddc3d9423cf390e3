/*
 * Manages a panel of entries addressed by index or mouse position. @ImplementedBy makes Guice bind
 * it to ModLayoutElementOverlay unless another binding is configured.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(ModLayoutElementOverlay.class)
interface PanelController {
    void bindData(HudElement2 element);

    void clearAll();

    void selectIndex(int index);

    void setEnabledAt(boolean enabled, int index);

    void removeAt(int index);

    void addEntry(int index, HudEditor.HandleSide entry);

    void addEntryAt(double mouseX, double mouseY, int width, int height, HudEditor.HandleSide entry);

    void refresh();
}
