package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The multiplayer screen's tab state for the Essential mod's server list tabs: whether the tabs
 * exist (the Essential mod is loaded) and which tab is selected.
 */
public final class FeatherSettings {

    private FeatherSettings() {
    }

    public static boolean hasServerListTabs() {
        return FabricLoader.getInstance().isModLoaded("essential");
    }

    public static final class FeatherSettingsStore {
        // 0 is the first tab, which a newly added server belongs to.
        private static int serverListTab = 0;

        private FeatherSettingsStore() {
        }

        public static int getServerListTab() {
            return serverListTab;
        }

        public static void setServerListTab(int tab) {
            serverListTab = tab;
        }
    }
}
