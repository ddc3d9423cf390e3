/*
 * Builds the settings page for one sidebar tab from the "settings-tab" view template. The
 * constructor fills in the tab's description or hides its icon when there is none, wires the reset
 * button to ModuleManager.resetModule for the tab's module type, and places a ControlListView
 * built from the tab's forms into the control container. The list resolves a module type's options
 * through getTabsForType, which searches the full tab list passed in.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.Collections;
import java.util.List;

@ProfileClass
final class SettingsTabPanel extends Box implements SettingsWindow.Page {

    SettingsTabPanel(ModuleManager data, SidebarSettings2.SidebarTab tab, List<SidebarSettings2.SidebarTab> tabs) {
        super("Settings " + tab.getSidebar());
        UiRoot names = UiFactory.loadModMenuViewInto("settings-tab", this);
        String description = tab.getDescription();
        Box descriptionBox = names.getNode("descriptionBox", Box.class);
        // An empty description hides only the icon; the description box itself is still shown
        // below.
        if (description.isEmpty()) {
            names.getNode("descriptionIcon", TextElement.class).setShown(false);
        } else {
            UiFactory.applyIconGlyph(names.getNode("descriptionIcon", TextElement.class), '\uf05a');
            names.getNode("description", TextElement.class).setContent(UiFactory.toText(description));
        }
        descriptionBox.setShown(true);
        ModuleType type = tab.getSlug();
        // A failed reset is routed to UiFactory.handleActionFailure, and returning null completes
        // the recovered future without a value.
        names.getNode("reset", Button.class).setAction(() -> data.resetModule(type).exceptionally(failure -> {
            UiFactory.handleActionFailure(failure);
            return null;
        }));
        // The list looks up options for any module type across all tabs, not only the tab this
        // page shows.
        ControlListView list = new ControlListView(data, module -> getTabsForType(module, tabs), null);
        list.setChunks(UniqueNames.buildChunks(type, UniqueNames.ModMenuEntryKind.SETTINGS_TAB, tab.getForms()), false, false);
        names.getNode("controlContainer", Box.class).addChild(list);
    }

    /**
     * Returns the forms of the first tab whose slug matches the type, or an empty list when no tab
     * matches.
     */
    private static List<ConfigOption3> getTabsForType(ModuleType type, List<SidebarSettings2.SidebarTab> tabs) {
        for (SidebarSettings2.SidebarTab tab : tabs) {
            if (tab.getSlug() == type) {
                return tab.getForms();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public SceneNode getView() {
        return this;
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void close() {
    }
}
