/*
 * Declares the view-model module with its settings: a shield height and three optional groups
 * (scale, position and rotation), each switched on by a boolean and holding X, Y and Z values. The
 * annotations carry the storage keys, defaults, display order and slider ranges. Each axis value
 * names its group's toggle key in dependsOn.
 */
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

    @ComponentStyle
    public static class ViewModelSettings extends ModuleConfig {

        /**
         * Range -1 to 1 in 0.1 steps gives 21 positions, with a default of 0.0.
         */
        @SettingInfo(key = "shieldHeight", translationKey = "wish.modules.viewmodel.shieldHeight", defaultValue = "0.0", order = @Order(value = 0))
        @Range(min = -1, max = 1, step = .1)
        public double shieldHeight;

        /**
         * The group headers sit at orders 10, 20 and 30, and each group's fields take the next
         * four numbers, so every group is listed together under its header.
         */
        @Order(value = 10)
        public ModDescriptor scaleGroup = new ModDescriptor("wish.commonterm.scale");
        /**
         * Its dependents refer to it by the key "scale", not by the field name, so renaming the
         * key means updating all three axis settings.
         */
        @SettingInfo(key = "scale", translationKey = "wish.commonterm.scale", defaultValue = "false", order = @Order(value = 11))
        public boolean scaleEnabled;

        /**
         * Only a maximum of 3 is given here, with 0.1 steps and a default of 1.0.
         */
        @SettingInfo(key = "scaleX", translationKey = "X", defaultValue = "1.0", order = @Order(value = 12), dependsOn = @Dependency(key = "scale"))
        @Range(max = 3, step = .1)
        public double scaleX;

        @SettingInfo(key = "scaleY", translationKey = "Y", defaultValue = "1.0", order = @Order(value = 13), dependsOn = @Dependency(key = "scale"))
        @Range(max = 3, step = .1)
        public double scaleY;

        @SettingInfo(key = "scaleZ", translationKey = "Z", defaultValue = "1.0", order = @Order(value = 14), dependsOn = @Dependency(key = "scale"))
        @Range(max = 3, step = .1)
        public double scaleZ;

        @Order(value = 20)
        public ModDescriptor positionGroup = new ModDescriptor("wish.modules.viewmodel.position");
        @SettingInfo(key = "position", translationKey = "wish.modules.viewmodel.position", defaultValue = "false", order = @Order(value = 21))
        public boolean positionEnabled;

        /**
         * Each position axis spans -2 to 2 in 0.1 steps, which is 41 positions.
         */
        @SettingInfo(key = "positionX", translationKey = "X", defaultValue = "0.0", order = @Order(value = 22), dependsOn = @Dependency(key = "position"))
        @Range(min = -2, max = 2, step = .1)
        public double positionX;

        @SettingInfo(key = "positionY", translationKey = "Y", defaultValue = "0.0", order = @Order(value = 23), dependsOn = @Dependency(key = "position"))
        @Range(min = -2, max = 2, step = .1)
        public double positionY;

        @SettingInfo(key = "positionZ", translationKey = "Z", defaultValue = "0.0", order = @Order(value = 24), dependsOn = @Dependency(key = "position"))
        @Range(min = -2, max = 2, step = .1)
        public double positionZ;

        @Order(value = 30)
        public ModDescriptor rotationGroup = new ModDescriptor("wish.modules.viewmodel.rotation");
        @SettingInfo(key = "rotation", translationKey = "wish.modules.viewmodel.rotation", defaultValue = "false", order = @Order(value = 31))
        public boolean rotationEnabled;

        /**
         * Each rotation axis spans -180 to 180 in 0.1 steps, which is 3601 positions, with a
         * default of 0.0.
         */
        @SettingInfo(key = "rotationX", translationKey = "X", defaultValue = "0.0", order = @Order(value = 32), dependsOn = @Dependency(key = "rotation"))
        @Range(min = -180, max = 180, step = .1)
        public double rotationX;

        @SettingInfo(key = "rotationY", translationKey = "Y", defaultValue = "0.0", order = @Order(value = 33), dependsOn = @Dependency(key = "rotation"))
        @Range(min = -180, max = 180, step = .1)
        public double rotationY;

        @SettingInfo(key = "rotationZ", translationKey = "Z", defaultValue = "0.0", order = @Order(value = 34), dependsOn = @Dependency(key = "rotation"))
        @Range(min = -180, max = 180, step = .1)
        public double rotationZ;

    }

}
