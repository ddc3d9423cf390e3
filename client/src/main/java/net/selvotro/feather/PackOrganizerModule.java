/*
 * Declares the pack organizer module as an injected singleton, with its name key, icon and
 * description supplied through the theme binding annotation. Its settings class holds a general
 * section header and two boolean toggles, and a small immutable grid coordinate type sits
 * alongside.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.PACK_ORGANIZER,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.packorganizer",
                iconUrl = "https://assets.example/assets/game/mods/packorganizer.svg",
                description = "wish.moduledescription.packorganizer",
                keywords = {}
        )
)
public class PackOrganizerModule extends ModBase<PackOrganizerModule.PackOrganizerSettings> {

    @Inject
    PackOrganizerModule() {}

    public static class PackOrganizerSettings extends ModuleConfig {

        @Order(value = 0)
        public ModDescriptor generalSection = new ModDescriptor("wish.titles.general");

        /**
         * Both toggles default to "true" through the annotation's string value; orders 1 and 2
         * place them after the general section at order 0.
         */
        @SettingInfo(
            key = "dragEntries",
            translationKey = "wish.modules.packorganizer.dragEntries",
            defaultValue = "true",
            order = @Order(value = 1)
        )
        public boolean dragEntries;

        @SettingInfo(
                key = "searchBar",
                translationKey = "wish.modules.packorganizer.searchBar",
                defaultValue = "true",
                order = @Order(value = 2)
        )
        public boolean searchBar;
    }

    public static class GridPosition {
        /**
         * ORIGIN is a shared (0, 0) instance, which the final fields let callers reuse.
         */
        public static final GridPosition ORIGIN = new GridPosition(0, 0);
        public final int gridX;
        public final int gridY;

        public GridPosition(int x, int y) {
            this.gridX = x;
            this.gridY = y;
        }
    }
}
