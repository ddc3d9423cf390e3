package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.VIEWMODEL,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.viewmodel",
                iconUrl = "https://assets.example/assets/game/mods/viewmodel.svg",
                description = "wish.moduledescription.viewmodel",
                sides = Module.Category.PVP
        )
)
public class ViewModelModule extends ModBase<ViewModelModule.ViewModelSettings> {

    /**
     * Order indices are grouped by tens: shield at 0, scale at 10s, position at 20s, rotation at
     * 30s. Each group has its header at the tens index, its toggle at +1 and X/Y/Z at +2 to +4.
     */
    @ComponentStyle
    public static class ViewModelSettings extends ModuleConfig {

        /**
         * The default is given as text; "0.0" lies in the middle of the -1 to 1 range, which has
         * 21 steps of 0.1.
         */
        @SettingInfo(id = "shieldHeight", name = "wish.modules.viewmodel.shieldHeight", defaultValue = "0.0", order = @Order(index = 0))
        @Range(min = -1, max = 1, step = .1)
        public double shieldHeight;

        @Order(index = 10)
        public ModDescriptor scaleGroup = new ModDescriptor("wish.commonterm.scale");
        @SettingInfo(id = "scale", name = "wish.commonterm.scale", defaultValue = "false", order = @Order(index = 11))
        public boolean scaleEnabled;

        /**
         * The dependency points at the toggle's setting id "scale", not the field name
         * scaleEnabled. Changing that id without changing these dependencies breaks the link.
         */
        @SettingInfo(id = "scaleX", name = "X", defaultValue = "1.0", order = @Order(index = 12), dependency = @Dependency(id = "scale"))
        @Range(max = 3, step = .1)
        public double scaleX;

        @SettingInfo(id = "scaleY", name = "Y", defaultValue = "1.0", order = @Order(index = 13), dependency = @Dependency(id = "scale"))
        @Range(max = 3, step = .1)
        public double scaleY;

        @SettingInfo(id = "scaleZ", name = "Z", defaultValue = "1.0", order = @Order(index = 14), dependency = @Dependency(id = "scale"))
        @Range(max = 3, step = .1)
        public double scaleZ;

        @Order(index = 20)
        public ModDescriptor positionGroup = new ModDescriptor("wish.modules.viewmodel.position");
        @SettingInfo(id = "position", name = "wish.modules.viewmodel.position", defaultValue = "false", order = @Order(index = 21))
        public boolean positionEnabled;

        /**
         * Each position axis runs from -2 to 2 in 0.1 steps, which gives 41 values, with the
         * default 0.0 in the middle.
         */
        @SettingInfo(id = "positionX", name = "X", defaultValue = "0.0", order = @Order(index = 22), dependency = @Dependency(id = "position"))
        @Range(min = -2, max = 2, step = .1)
        public double positionX;

        @SettingInfo(id = "positionY", name = "Y", defaultValue = "0.0", order = @Order(index = 23), dependency = @Dependency(id = "position"))
        @Range(min = -2, max = 2, step = .1)
        public double positionY;

        @SettingInfo(id = "positionZ", name = "Z", defaultValue = "0.0", order = @Order(index = 24), dependency = @Dependency(id = "position"))
        @Range(min = -2, max = 2, step = .1)
        public double positionZ;

        @Order(index = 30)
        public ModDescriptor rotationGroup = new ModDescriptor("wish.modules.viewmodel.rotation");
        @SettingInfo(id = "rotation", name = "wish.modules.viewmodel.rotation", defaultValue = "false", order = @Order(index = 31))
        public boolean rotationEnabled;

        /**
         * Each rotation axis runs from -180 to 180 in 0.1 steps, which gives 3601 values.
         */
        @SettingInfo(id = "rotationX", name = "X", defaultValue = "0.0", order = @Order(index = 32), dependency = @Dependency(id = "rotation"))
        @Range(min = -180, max = 180, step = .1)
        public double rotationX;

        @SettingInfo(id = "rotationY", name = "Y", defaultValue = "0.0", order = @Order(index = 33), dependency = @Dependency(id = "rotation"))
        @Range(min = -180, max = 180, step = .1)
        public double rotationY;

        @SettingInfo(id = "rotationZ", name = "Z", defaultValue = "0.0", order = @Order(index = 34), dependency = @Dependency(id = "rotation"))
        @Range(min = -180, max = 180, step = .1)
        public double rotationZ;

    }

}
