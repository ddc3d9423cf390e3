/*
 * Draws entity bounding-box outlines during world rendering, colored by entity category, plus an
 * optional flat box at method_5751 height and a key that toggles them at runtime. registerHooks
 * binds the toggle key to flip a local flag and registers a per-entity render callback. The
 * callback skips the entity when the module or the flag is off, or when method_5767 returns true.
 * Otherwise it asks resolveColor for a color, moves the box by the entity's negated coordinates,
 * and draws it through drawHitbox. resolveColor checks the team tracker first, so teammates take
 * its indicator color ahead of any category rule.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Optional;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1429;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_4597;
import net.minecraft.class_9974;

@Singleton
@ModuleDefinition(
    type = ModuleType.HITBOX,
    metadata = @ModuleMetadata(
        nameKey = "feather.modulename.hitbox",
        iconUrl = "https://assets.modcdn.example/game/mods/hitbox.svg",
        descriptionKey = "feather.moduledescription.hitbox",
        tags = {}
    )
)
public class HitboxModule extends Module<HitboxModule.HitboxSettings> {

    // Injected Dependencies
    private final TeamTrackerModule hitboxVisibility;
    private final KeybindHandler keybinds;

    // State Fields
    private boolean enabled = true;

    @Inject
    HitboxModule(TeamTrackerModule hitboxVisibility, KeybindHandler keybinds) {
        this.hitboxVisibility = hitboxVisibility;
        this.keybinds = keybinds;
    }

    @Override
    public void registerHooks() {
        // The key combination is passed as a supplier rather than a value, so the handler is not
        // bound to the toggleKey read at registration.
        this.keybinds.addKeybind(() -> this.settings.toggleKey, () -> {
            if (!this.isEnabled())
                return;

            this.enabled = !this.enabled;
        });

        WorldRenderCallback.AFTER_RENDER.register((entity, cameraX, cameraY, cameraZ, matrixStack, bufferSource) -> {
            if (!this.isEnabled() || !this.enabled)
                return;

            if (entity.method_5767()) {
                return;
            }

            Optional<Integer> _color = this.resolveColor(entity);
            if (!_color.isPresent()) {
                return;
            }

            int color = _color.get();

            RenderMatrices.pushPose(matrixStack);
            // method_989 receives the entity's negated coordinates, and both boxes are drawn under
            // the pose pushed just above.
            class_238 box = entity.method_5829().method_989(-entity.method_23317(), -entity.method_23318(), -entity.method_23321());
            // Both vertical bounds are box.field_1322 plus method_5751, so the box spans the full
            // horizontal extent at a single height. For example, a minimum of 0 and a method_5751
            // of 1.5 put both bounds at 1.5.
            class_238 eyeLevelBox = new class_238(box.field_1323, box.field_1322 + entity.method_5751(), box.field_1321, box.field_1320, box.field_1322 + entity.method_5751(), box.field_1324);
            this.drawHitbox(bufferSource, box, color);

            if (this.settings.showEyeLevel) {
                // eyeLevelColor is a plain Color rather than a ColorSetting, so it is drawn
                // whenever the entity's main box is drawn, whatever that entity's category.
                this.drawHitbox(bufferSource, eyeLevelBox, this.settings.eyeLevelColor.getRGB());
            }

            RenderMatrices.popPose();
        });
    }

    // ColorUtil channels are divided by 255 to get the 0..1 floats passed to method_62295; an
    // alpha of 128, for example, becomes about 0.502.
    private void drawHitbox(class_4597 vertices, class_238 aabb, int color) {
        float red = ColorUtil.getRed(color);
        float green = ColorUtil.getGreen(color);
        float blue = ColorUtil.getBlue(color);
        float alpha = ColorUtil.getAlpha(color);

        class_9974.method_62295(RenderMatrices.currentStack().method_23760(), vertices.method_73477(class_1921.field_21695), aabb, red / 255.0F, green / 255.0F, blue / 255.0F, alpha / 255.0F);
    }

    // The order of the checks sets precedence: teammate, projectile, class_1542, class_1429,
    // class_1308, then class_1657. An entity matching more than one type takes the first branch it
    // matches. Anything unmatched uses mainColor, which has no on/off toggle. An empty result
    // means the box is not drawn.
    private Optional<Integer> resolveColor(class_1297 entity) {
        boolean projectile = entity instanceof class_1676;
        ColorSetting colorSetting;

        // Teammate color comes from the team tracker and ignores playerHitboxes, but applies only
        // while that module is enabled. Otherwise players fall through to the class_1657 branch.
        if (this.hitboxVisibility.isEnabled() && entity instanceof class_1657 && this.hitboxVisibility.isTeammate((class_1657) entity)) {
            return Optional.of(this.hitboxVisibility.getIndicatorColor());
        } else if (projectile) {
            colorSetting = this.settings.projectileHitboxes ? this.settings.projectileColor : null;
        } else if (entity instanceof class_1542) {
            colorSetting = this.settings.itemDropHitboxes ? this.settings.itemDropColor : null;
        } else if (entity instanceof class_1429) {
            colorSetting = this.settings.animalHitboxes ? this.settings.animalColor : null;
        } else if (entity instanceof class_1308) {
            colorSetting = this.settings.monsterHitboxes ? this.settings.monsterColor : null;
        } else if (entity instanceof class_1657) {
            colorSetting = this.settings.playerHitboxes ? this.settings.playerColor : null;
        } else {
            colorSetting = this.settings.mainColor;
        }

        if (colorSetting == null) { // The hitbox is disabled
            return Optional.empty();
        }

        return Optional.of(colorSetting.getDisplayRgb());
    }

    // Each category pairs a boolean toggle with a ColorSetting, grouped under ModInfo titles at
    // orders 10 to 52. resolveColor reads mainColor only for entities matching no category.
    public static class HitboxSettings extends ModuleConfig2 {
        @SettingOrder(0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @Setting(
            key = "mainColor",
            nameKey = "feather.commonterm.maincolor",
            defaultValue = "",
            order = @SettingOrder(1)
        )
        public ColorSetting mainColor;

        @Setting(
            key = "showEyeLevel",
            nameKey = "feather.modules.hitbox.showEyeLevel",
            defaultValue = "true",
            order = @SettingOrder(2)
        )
        public boolean showEyeLevel;

        @Setting(
            key = "eyeLevelColor",
            nameKey = "feather.modules.hitbox.eyeLevelColor",
            dependsOn = @SettingDependency("showEyeLevel"),
            defaultValue = "255/0/0",
            order = @SettingOrder(3)
        )
        public Color eyeLevelColor;

        @Setting(
            key = "toggleHitboxesKey",
            nameKey = "feather.modules.hitbox.toggleHitboxesKey",
            defaultValue = "0",
            order = @SettingOrder(3)
        )
        public KeyCombination toggleKey;

        @SettingOrder(10)
        public ModInfo playerTitle = new ModInfo("feather.titles.playerhitboxes");

        @Setting(
            key = "playerHitboxes",
            nameKey = "Player Hitboxes",
            defaultValue = "true",
            order = @SettingOrder(11)
        )
        public boolean playerHitboxes;

        @Setting(
            key = "playerHitboxColor",
            nameKey = "feather.commonterm.color",
            dependsOn = @SettingDependency("playerHitboxes"),
            order = @SettingOrder(12)
        )
        public ColorSetting playerColor;

        @SettingOrder(20)
        public ModInfo monsterTitle = new ModInfo("feather.titles.monsterhitboxes");

        @Setting(
            key = "monsterHitboxes",
            nameKey = "Monster Hitboxes",
            defaultValue = "true",
            order = @SettingOrder(21)
        )
        public boolean monsterHitboxes;

        @Setting(
            key = "monsterHitboxColor",
            nameKey = "feather.commonterm.color",
            dependsOn = @SettingDependency("monsterHitboxes"),
            order = @SettingOrder(22)
        )
        public ColorSetting monsterColor;

        @SettingOrder(30)
        public ModInfo animalTitle = new ModInfo("feather.titles.animalhitboxes");

        @Setting(
            key = "animalHitboxes",
            nameKey = "Animal Hitboxes",
            defaultValue = "true",
            order = @SettingOrder(31)
        )
        public boolean animalHitboxes;

        @Setting(
            key = "animalHitboxColor",
            nameKey = "feather.commonterm.color",
            dependsOn = @SettingDependency("animalHitboxes"),
            order = @SettingOrder(32)
        )
        public ColorSetting animalColor;

        @SettingOrder(40)
        public ModInfo projectileTitle = new ModInfo("feather.titles.projectilehitboxes");

        @Setting(
            key = "projectileHitboxes",
            nameKey = "Projectile Hitboxes",
            defaultValue = "true",
            order = @SettingOrder(41)
        )
        public boolean projectileHitboxes;

        @Setting(
            key = "projectileHitboxColor",
            nameKey = "feather.commonterm.color",
            dependsOn = @SettingDependency("projectileHitboxes"),
            order = @SettingOrder(42)
        )
        public ColorSetting projectileColor;

        @SettingOrder(50)
        public ModInfo itemDropTitle = new ModInfo("feather.titles.itemdrophitboxes");

        @Setting(
            key = "itemDropHitboxes",
            nameKey = "Item Drop Hitboxes",
            defaultValue = "true",
            order = @SettingOrder(51)
        )
        public boolean itemDropHitboxes;

        @Setting(
            key = "itemDropHitboxColor",
            nameKey = "feather.commonterm.color",
            dependsOn = @SettingDependency("itemDropHitboxes"),
            order = @SettingOrder(52)
        )
        public ColorSetting itemDropColor;

    }

}
