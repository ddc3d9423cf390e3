/*
 * Counts per player UUID how many times incrementPopCount has been called, and draws that count as
 * a totem icon plus an "xN" label above nametags. All listeners registered in initialize share the
 * popCounts map. A keybind and the local player's join clear the whole map, while profile removal
 * and the END phase of a player tick with method_29504 true drop single entries. The nametag
 * callback reads the map, and isTotemStack and getTotemScale let other render code decide whether
 * to rescale a stack and by how much.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.joml.Matrix4f;

@Singleton
@ThemeBinding(primaryType = ModuleType.TOTEM, secondaryType = @ModuleInfo2(translationKey = "feather.modulename.totem", iconUrl = "https://static.example/game/mods/totem.svg", description = "feather.moduledescription.totem", sides = Module.Category.PVP))
/**
 * Shows a nametag counter of recent totem pops for players and optionally modifies the totem-pop
 * visual.
 */
public class TotemModule extends ModBase<TotemModule.TotemSettings> {
    private static final class_2960 totemTexture = Identifiers.minecraftId("textures/item/totem_of_undying.png");

    private final KeybindHandler keybinds;
    private final class_310 client;
    /**
     * Maps a player's UUID to that player's count; a missing key reads as zero, so counts are
     * cleared by removing the key rather than by storing 0.
     */
    private final Map<UUID, Integer> popCounts = new HashMap<>();

    private final HudLayerRenderer batcher;

    @Inject
    TotemModule(class_310 client, KeybindHandler keybinds, HudLayerRenderer batcher) {
        this.keybinds = keybinds;
        this.client = client;
        this.batcher = batcher;
    }

    @Override
    public void initialize() {
        // Hands resetKeybind over through a supplier rather than as a value, so the handler is not
        // tied to the keybinding held at registration time.
        this.keybinds.addKeybind(() -> this.config.resetKeybind, this::reset);

        // Clean up popCounts when profile is removed
        GameProfileListeners.REMOVED_LISTENERS.register(seat -> popCounts.remove(seat));
        PlayerHandlerListener.joinEvent.register((player, networkHandler) -> {
            // Only the local client's own join clears the counts; other players joining leave them
            // in place.
            if (player != this.client.field_1724) return;

            reset();
        });

        TickEvents.PLAYER_TICK_LISTENERS.register((phase, player) -> {
            // Entries are dropped here only while the module is enabled and only in the END phase
            // of a player tick.
            if (!isEnabled3() || phase != TickEvents.Phase.END) return;

            if (!player.method_29504()) {
                return;
            }

            UUID uuid = player.method_5667();

            popCounts.remove(uuid);
        });

        NametagRenderCallback.EVENT.register((entity, stack, y, z, color, vertexConsumers, poseMatrix, normal, transparent) -> {
            // counterEnabled defaults to false, so nothing is drawn until it is switched on.
            if (!isEnabled3() || !config.counterEnabled) return;

            if (!(entity instanceof class_1657)) {
                return;
            }

            UUID uuid = entity.method_5667();

            int popCount = getPopCount(uuid);
            // Players with no recorded pops get no counter at all.
            if (popCount == 0) return;

            DrawHelper.setVertexMode(vertexConsumers);

            String text = "x" + popCount;
            // The extra 16 reserves room for the 16-wide icon placed left of the text; with a text
            // width of 10 the width is 26, and the icon starts at -13.
            float width = TextRenderHelper.getTextWidth(text) + 16;
            // Matched by popMatrix at the end of the callback, so the nametag's own matrix is
            // unchanged afterwards.
            poseMatrix.pushMatrix();

            poseMatrix.translate(0, y - TextRenderHelper.getLineHeight() - 2f, 0);

            // Gives half size at counterScale 1; the maximum of 2 gives 1.0 and the minimum of
            // 0.05 gives 0.025, and only X and Y are scaled.
            poseMatrix.scale((float) (0.5 * config.counterScale), (float) (0.5 * config.counterScale), 1);

            // Samples the whole 16 by 16 texture with an opaque white tint.
            var icon = new TintedTextureRegion(
                    totemTexture,
                    0,
                    0,
                    16,
                    16,
                    16,
                    16,
                    0xFFFFFFFF);
            ShapeStyle iconStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                    .setBackground(icon)
                    .build();
            // The icon runs from -8 to 8 vertically and starts at the left edge of the combined
            // width; it gets its own copy of the matrix, so the later popMatrix does not change
            // it.
            PlacedElement iconElement = new PlacedElement(
                    RenderLayer.WITH_CATEGORY,
                    new Matrix4f(poseMatrix.last()),
                    -width / 2,
                    -8,
                    0,
                    16,
                    16,
                    iconStyle
            );

            // The text starts right after the icon at -width/2 + 16, is centered vertically with
            // half a line height, and uses the nametag's own color with a shadow.
            Placement text2 = new Placement(
                    ValueKey.DEFAULT_PRIMARY,
                    new Matrix4f(poseMatrix.last()),
                    -width / 2 + 16,
                    -TextRenderHelper.getLineHeight() / 2f,
                    FormattedText.plain(text),
                    TextStyle2.Builder.obtain().shadow(true).textBrush(new SolidColor(color)).build()
            );

            batcher.submit(RenderPhase.WORLD_AFTER_TRANSLUCENCY, iconElement);
            batcher.submit(RenderPhase.WORLD_AFTER_TRANSLUCENCY, text2);

            poseMatrix.popMatrix();
        });
    }

    public void reset() {
        // Run by the reset keybind and when the local player joins.
        this.popCounts.clear();
    }

    public int getPopCount(UUID uuid) {
        return this.popCounts.getOrDefault(uuid, 0);
    }

    public void incrementPopCount(UUID uuid) {
        this.popCounts.putIfAbsent(uuid, 0);
        // putIfAbsent makes sure a value exists, so computeIfPresent then adds one: the first call
        // stores 1 and the second 2.
        this.popCounts.computeIfPresent(uuid, (uuid1, v) -> v + 1);
    }

    public boolean isTotemStack(class_1799 stack) {
        // Returns false at the default totemScale of 1. It is true only while the module is
        // enabled, the stack passes method_31574 with class_1802.field_8288, and the scale setting
        // differs from 1.
        return this.isEnabled() && stack.method_31574(class_1802.field_8288) && this.config.totemScale != 1;
    }

    public float getTotemScale() {
        // Narrows the double setting, which ranges from 0 to 1.5, to a float for render code.
        return (float) this.config.totemScale;
    }

    public static class TotemSettings extends ModuleConfig {

        @Order(value = 0)
        public ModInfo counterTitle = new ModInfo("feather.titles.nametagCounterTitle");

        @SettingInfo(key = "counterEnabled", translationKey = "feather.commonterm.enabled", defaultValue = "false", order = @Order(value = 1))
        public boolean counterEnabled;

        @SettingInfo(key = "resetKeybind", translationKey = "feather.modules.totem.counterResetKeybind", defaultValue = "0", order = @Order(value = 2), dependsOn = @Dependency(key = "counterEnabled"))
        public KeyCombination resetKeybind;

        @SettingInfo(key = "counterScale", translationKey = "feather.commonterm.scale", defaultValue = "1", order = @Order(value = 3), dependsOn = @Dependency(key = "counterEnabled"))
        @Range(min = 0.05, max = 2)
        public double counterScale;


        @Order(value = 10)
        public ModInfo particleTitle = new ModInfo("feather.titles.particlesettings");

        @Range(min = 0, max = 6)
        @SettingInfo(key = "minAge", translationKey = "feather.modules.totem.minAge", defaultValue = "3", order = @Order(value = 11))
        public double minAge;

        @Range(min = 0, max = 1.2)
        @SettingInfo(key = "maxAge", translationKey = "feather.modules.totem.maxAge", defaultValue = "0.6", order = @Order(value = 12))
        public double maxAge;

        @Range(min = 0.1, max = 2)
        @SettingInfo(key = "scale", translationKey = "feather.commonterm.scale", defaultValue = "1", order = @Order(value = 13))
        public double scale;

        @SettingInfo(key = "customColor", translationKey = "feather.modules.totem.customColor", defaultValue = "false", order = @Order(value = 14))
        public boolean customColor;

        @SettingInfo(
                key = "color1",
                translationKey = "feather.commonterm.color1",
                defaultValue = "153/153/0/255",
                dependsOn = @Dependency(key = "customColor"),
                order = @Order(value = 15)
        )
        public Color color1;

        @SettingInfo(
                key = "color2",
                translationKey = "feather.commonterm.color2",
                defaultValue = "25/102/0/255",
                dependsOn = @Dependency(key = "customColor"),
                order = @Order(value = 16)
        )
        public Color color2;

        @SettingInfo(key = "showOwn", translationKey = "feather.modules.totem.showOwn", defaultValue = "true", order = @Order(value = 17))
        public boolean showOwn;


        @Order(value = 20)
        public ModInfo generalTitle = new ModInfo("feather.titles.generalsettings");

        @Range(min = 0.0, max = 1.5)
        @SettingInfo(key = "totemScale", translationKey = "feather.modules.totem.totemScale", defaultValue = "1", order = @Order(value = 21))
        public double totemScale;

        @SettingInfo(key = "showPopAnimation", translationKey = "feather.modules.totem.showPopAnimation", defaultValue = "true", order = @Order(value = 22))
        public boolean showPopAnimation;

        @Range(min = 0.3, max = 1.5)
        @SettingInfo(key = "popScale", translationKey = "feather.modules.totem.popScale", defaultValue = "1", order = @Order(value = 23))
        public double popScale;

        @Range(min = -1, max = 1)
        @SettingInfo(key = "popXOffset", translationKey = "feather.modules.totem.popXOffset", defaultValue = "0", order = @Order(value = 24))
        public double popXOffset;

        @Range(min = -1, max = 1)
        @SettingInfo(key = "popYOffset", translationKey = "feather.modules.totem.popYOffset", defaultValue = "0", order = @Order(value = 25))
        public double popYOffset;

    }

}
