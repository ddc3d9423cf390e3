/*
 * Declares the view-model module, which has no behaviour of its own; its body is only the
 * ViewModelSettings type. The settings are a shield height value and three groups: scale, position
 * and rotation. Each group is headed by a ModInfo title and switched by a boolean. It holds X, Y
 * and Z values whose dependsOn names that boolean. Order values space the groups by ten, with the
 * title on the tens, the switch one above and the axes after, so each group sorts as a block.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
@ModuleRegistration(
        type = ModuleType.VIEWMODEL,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.viewmodel",
                iconUrl = "https://assets.modcdn.example/game/mods/viewmodel.svg",
                descriptionKey = "feather.moduledescription.viewmodel",
                categories = {ModMetadata2.ModCategory.PVP}
        )
)
public class ViewModelModule extends Module<ViewModelModule.ViewModelSettings> {
    @ModuleInfo
    public static class ViewModelSettings extends ModuleConfig2 {
        /**
         * Ranges from -1 to 1 in steps of 0.1 with a default of 0.0, and unlike the axis values it
         * depends on no switch.
         */
        @Setting(
                key = "shieldHeight",
                translationKey = "feather.modules.viewmodel.shieldHeight",
                defaultValue = "0.0",
                order = @Order(0)
        )
        @Range(min = -1, max = 1, step = 0.1)
        public double shieldHeight;
        /**
         * ModInfo fields carry only a translation key and an Order, with no Setting annotation, so
         * they head a group rather than hold a value.
         */
        @Order(10)
        public ModInfo scaleTitle = new ModInfo("feather.commonterm.scale");
        /**
         * Off by default; scaleX, scaleY and scaleZ each name this key in dependsOn.
         */
        @Setting(
                key = "scale",
                translationKey = "feather.commonterm.scale",
                defaultValue = "false",
                order = @Order(11)
        )
        public boolean scale;
        /**
         * Each scale axis defaults to 1.0, and its Range sets only a maximum of 3 and a step of
         * 0.1.
         */
        @Setting(
                key = "scaleX",
                translationKey = "X",
                defaultValue = "1.0",
                order = @Order(12),
                dependsOn = @Dependency(key = "scale")
        )
        @Range(max = 3, step = 0.1)
        public double scaleX;
        @Setting(
                key = "scaleY",
                translationKey = "Y",
                defaultValue = "1.0",
                order = @Order(13),
                dependsOn = @Dependency(key = "scale")
        )
        @Range(max = 3, step = 0.1)
        public double scaleY;
        @Setting(
                key = "scaleZ",
                translationKey = "Z",
                defaultValue = "1.0",
                order = @Order(14),
                dependsOn = @Dependency(key = "scale")
        )
        @Range(max = 3, step = 0.1)
        public double scaleZ;

        @Order(20)
        public ModInfo positionTitle = new ModInfo("feather.modules.viewmodel.position");
        /**
         * Off by default; positionX, positionY and positionZ depend on it.
         */
        @Setting(
                key = "position",
                translationKey = "feather.modules.viewmodel.position",
                defaultValue = "false",
                order = @Order(21)
        )
        public boolean position;
        /**
         * Each position axis spans -2 to 2 in steps of 0.1 and defaults to 0.0.
         */
        @Setting(
                key = "positionX",
                translationKey = "X",
                defaultValue = "0.0",
                order = @Order(22),
                dependsOn = @Dependency(key = "position")
        )
        @Range(min = -2, max = 2, step = 0.1)
        public double positionX;
        @Setting(
                key = "positionY",
                translationKey = "Y",
                defaultValue = "0.0",
                order = @Order(23),
                dependsOn = @Dependency(key = "position")
        )
        @Range(min = -2, max = 2, step = 0.1)
        public double positionY;
        @Setting(
                key = "positionZ",
                translationKey = "Z",
                defaultValue = "0.0",
                order = @Order(24),
                dependsOn = @Dependency(key = "position")
        )
        @Range(min = -2, max = 2, step = 0.1)
        public double positionZ;

        @Order(30)
        public ModInfo rotationTitle = new ModInfo("feather.modules.viewmodel.rotation");
        /**
         * Off by default; rotationX, rotationY and rotationZ depend on it.
         */
        @Setting(
                key = "rotation",
                translationKey = "feather.modules.viewmodel.rotation",
                defaultValue = "false",
                order = @Order(31)
        )
        public boolean rotation;
        /**
         * Each rotation axis spans -180 to 180 in steps of 0.1 and defaults to 0.0.
         */
        @Setting(
                key = "rotationX",
                translationKey = "X",
                defaultValue = "0.0",
                order = @Order(32),
                dependsOn = @Dependency(key = "rotation")
        )
        @Range(min = -180, max = 180, step = 0.1)
        public double rotationX;
        @Setting(
                key = "rotationY",
                translationKey = "Y",
                defaultValue = "0.0",
                order = @Order(33),
                dependsOn = @Dependency(key = "rotation")
        )
        @Range(min = -180, max = 180, step = 0.1)
        public double rotationY;
        @Setting(
                key = "rotationZ",
                translationKey = "Z",
                defaultValue = "0.0",
                order = @Order(34),
                dependsOn = @Dependency(key = "rotation")
        )
        @Range(min = -180, max = 180, step = 0.1)
        public double rotationZ;
    }
}
