/*
 * Declares a singleton module of type PACK_ORGANIZER, with its metadata given as translation keys
 * and an icon, plus its settings and a small coordinate type. The class body adds only an
 * injectable constructor, and the settings class holds two boolean options, dragEntries and
 * searchBar, both defaulting to true.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

@Singleton
@ModuleDef(
    type = ModuleType.PACK_ORGANIZER,
    metadata = @ModuleMeta(
            name = "feather.modulename.packorganizer",
            icon = "https://assets.feathercdn.net/game/mods/packorganizer.svg",
            description = "feather.moduledescription.packorganizer",
            dependencies = {}
    )
)
public class PackOrganizerModule extends Module<PackOrganizerModule.PackOrganizerSettings> {
    @Inject
    PackOrganizerModule() {
    }

    @Hidden
    public static class PackOrganizerSettings extends ModuleConfig2 {
        /**
         * Order 0 puts this entry ahead of the two settings, which use orders 1 and 2.
         */
        @Order(0)
        public ModInfo general = new ModInfo("feather.titles.general");

        @Setting(
            id = "dragEntries",
            name = "feather.modules.packorganizer.dragEntries",
            defaultValue = "true",
            order = @Order(1)
        )
        public boolean dragEntries;

        @Setting(
            id = "searchBar",
            name = "feather.modules.packorganizer.searchBar",
            defaultValue = "true",
            order = @Order(2)
        )
        public boolean searchBar;
    }

    public static class Coordinates {
        /**
         * Both fields are final, so this one shared instance cannot be changed by any code that
         * uses it.
         */
        public final static Coordinates ZERO = new Coordinates(0, 0);

        public final int posX;
        public final int posY;

        public Coordinates(int posX, int posY) {
            this.posX = posX;
            this.posY = posY;
        }
    }
}
