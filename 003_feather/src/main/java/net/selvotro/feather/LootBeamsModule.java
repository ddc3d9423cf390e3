/*
 * Draws a textured vertical beam over each dropped item entity near the player, with an optional
 * name label. registerRenderer hooks a world render callback that, each frame, shifts the pose to
 * camera-relative space and finds nearby class_1542 entities. It filters them by showMode,
 * interpolates each one's position and calls renderBeam with a fresh BufferSource that is flushed
 * right after. renderBeam derives colour and alpha from the settings, emits a spinning inner
 * diamond and a non-spinning outer square through drawBeamBox, drawBeamSide and emitQuadVertex,
 * then calls renderLabel when the crouch condition holds. Every push on matrices or RenderMatrices
 * has a matching pop, so the stacks leave each level as they entered it.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_124;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5250;
import net.minecraft.class_7833;
import net.minecraft.class_9334;

@Singleton
@ModuleDefinition(
    type = ModuleType.LOOT_BEAMS,
    info = @ModuleDisplay(
        name = "feather.modulename.lootbeams",
        iconUrl = "https://assets.modcdn.example/game/mods/lootbeams.svg",
        description = "feather.moduledescription.lootbeams",
        tags = {}
    )
)
public class LootBeamsModule extends Module<LootBeamsModule.LootBeamsSettings> {

    private final class_310 client;

    // Used only for its text renderer, through getRenderer().drawText in renderLabel.
    private final NametagModule itemRenderer;
    // One style object built once and shared by every label that renderLabel draws.
    private final NametagData nameTagStyle = new NametagData(
        null,
        false,
        false,
        -1
    );

    @Inject
    public LootBeamsModule(class_310 client, NametagModule itemRenderer) {
        this.client = client;
        this.itemRenderer = itemRenderer;
    }

    // Draws one beam at the current pose origin, which the caller has already moved to the item.
    // It pushes twice and pops twice on matrices, and pairs its own RenderMatrices push with a
    // pop, so the caller's stack comes back unchanged.
    public void renderBeam(
        class_4587 matrices,
        BufferSource beamBuffer,
        long time,
        class_1542 item
    ) {
        // calculate beam radius
        double radius = 0.25 * settings.beamRadius;

        // calculate glow radius
        float outerRadius = (float) radius + (float) radius * 0.2f;

        // beam half height and vertical offset
        float beamHalfHeight = (float) (settings.beamHeight / 2);
        // Half the height is added here and 1 taken off, and the later method_46416(0, 1, 0) adds
        // the 1 back, so the faces start at beamYOffset + beamHalfHeight; the defaults give 0 +
        // 0.75 - 1 = -0.25, then +1, a base 0.75 above the item.
        double beamYOffset = settings.beamYOffset + beamHalfHeight - 1;

        // create scaled start and end radius based on beamRadius
        float innerRadiusScaledStart = (float) radius;
        // With the default beamRadius 0.25, the radius is 0.0625 and the glow radius is 0.0625 *
        // 1.2 = 0.075.
        float innerRadiusScaledEnd = (float) -radius;
        // The inner pair feeds only the diamond, while the outer pair gives an axis-aligned square
        // of half side outerRadius.
        float outerRadiusScaledStart = -outerRadius;
        float outerRadiusScaledEnd = outerRadius;

        // box color
        Color color = Color.WHITE;

        // When off, the beam stays white; the same colour value is also handed to renderLabel.
        if (settings.useRarityColor) {
            color = getRarityColor(item);
        }

        // Without fading the alpha stays 1, which becomes 255, so the beam is drawn opaque.
        float alpha = 1;

        // handle fading
        if (settings.fadeBeam) {
            // The value of client.field_1724.method_5739(item) divided by fadeDistance is squared,
            // capped at 1 and scaled by beamAlpha: with beamAlpha 0.5, fadeDistance 2 and a value
            // of 1, this gives 0.5 * 0.25 = 0.125; from a value of 2 upward it stays at 0.5.
            alpha =
                (float) settings.beamAlpha *
                    (float) Math.min(
                        Math.pow(
                            client.field_1724.method_5739(item) /
                                settings.fadeDistance,
                            2
                        ),
                        1
                    );
        }

        // Math.min caps the product at 255 before the int cast; 0.125 * 255 = 31.875 truncates to
        // 31, and 0.5 gives 127.
        int argb = ColorUtil.withAlpha(
            color.getRGB(),
            (int) Math.min(alpha * 255, 255)
        );

        // This RenderMatrices push is matched by popPose after both boxes, before the optional
        // label is drawn.
        RenderMatrices.pushPose(matrices);

        // render the beam
        matrices.method_22903();

        // floorMod keeps the phase in 0..39 even for a negative time, so rotatePos runs 1..40 and
        // the angle rotatePos * 2.25 - 45 runs from -42.75 to 45 degrees before wrapping; a time
        // of 41 gives 2 * 2.25 - 45 = -40.5.
        float rotatePos = Math.floorMod(time, 40L) + 1;

        // Both boxes share one layer, chosen from the two static layers by beamType.
        class_1921 layer = settings.beamType == LootBeamsSettings.BeamType.DEFAULT ? lootBeamLayer : endCrystalBeamLayer;

        // The inner level carries the spin, so popping it before the glow leaves the outer square
        // unrotated.
        matrices.method_22903();

        matrices.method_22907(
            class_7833.field_40716.rotationDegrees((rotatePos * 2.25f - 45))
        );
        matrices.method_22904(0, beamYOffset, 0);
        matrices.method_46416(0, 1, 0);
        // The box is emitted once after a 180-degree turn and once after turning back, so the same
        // four faces appear in both orientations.
        matrices.method_22907(
            class_7833.field_40714.rotationDegrees(180f)
        );
        // The corners (0, r), (r, 0), (-r, 0) and (0, -r) form a diamond; each face runs from y =
        // 0 up to beamHalfHeight in the current pose.
        drawBeamBox(
            beamBuffer.method_73477(layer),
            argb,
            beamHalfHeight,
            0,
            innerRadiusScaledStart,
            innerRadiusScaledStart,
            0,
            innerRadiusScaledEnd,
            0,
            0,
            innerRadiusScaledEnd
        );
        matrices.method_22907(
            class_7833.field_40714.rotationDegrees(-180f)
        );
        drawBeamBox(
            beamBuffer.method_73477(layer),
            argb,
            beamHalfHeight,
            0,
            innerRadiusScaledStart,
            innerRadiusScaledStart,
            0,
            innerRadiusScaledEnd,
            0,
            0,
            innerRadiusScaledEnd
        );
        // Drops the spin and the inner translations, back to the level pushed first.
        matrices.method_22909();

        // render the outer glow
        matrices.method_22904(0, beamYOffset, 0);
        matrices.method_46416(0, 1, 0);
        matrices.method_22907(
            class_7833.field_40714.rotationDegrees(180f)
        );
        // The corners (-o, -o), (o, -o), (-o, o) and (o, o) give a square; the colour keeps the
        // beam RGB, with its alpha passed through multiplyAlpha with 0.5.
        drawBeamBox(
            beamBuffer.method_73477(layer),
            ColorUtil.multiplyAlpha(argb, 0.5f),
            beamHalfHeight,
            outerRadiusScaledStart,
            outerRadiusScaledStart,
            outerRadiusScaledEnd,
            outerRadiusScaledStart,
            outerRadiusScaledStart,
            outerRadiusScaledEnd,
            outerRadiusScaledEnd,
            outerRadiusScaledEnd
        );
        matrices.method_22907(
            class_7833.field_40714.rotationDegrees(-180f)
        );
        drawBeamBox(
            beamBuffer.method_73477(layer),
            ColorUtil.multiplyAlpha(argb, 0.5f),
            beamHalfHeight,
            outerRadiusScaledStart,
            outerRadiusScaledStart,
            outerRadiusScaledEnd,
            outerRadiusScaledStart,
            outerRadiusScaledStart,
            outerRadiusScaledEnd,
            outerRadiusScaledEnd,
            outerRadiusScaledEnd
        );
        matrices.method_22909();

        RenderMatrices.popPose();

        // render nametags
        if (
            settings.showNametagsWhileCrouching &&
                client.field_1724 != null &&
                client.field_1724.method_18276()
        ) {
            // Runs only when the setting is on and field_1724 is non-null with method_18276()
            // true; color is the rarity colour or white from above.
            renderLabel(matrices, beamBuffer, item, color);
        }
    }

    // Each call draws one face between two corners, so callers must order the corners so that the
    // pairs (1,2), (4,3), (2,4) and (3,1) are the box edges; both the diamond and the square
    // follow this.
    private static void drawBeamBox(
        class_4588 consumer,
        int argb,
        float y,
        float x1,
        float z1,
        float x2,
        float z2,
        float x3,
        float z3,
        float x4,
        float z4
    ) {
        drawBeamSide(consumer, argb, y, x1, z1, x2, z2);
        drawBeamSide(consumer, argb, y, x4, z4, x3, z3);
        drawBeamSide(consumer, argb, y, x2, z2, x4, z4);
        drawBeamSide(consumer, argb, y, x3, z3, x1, z1);
    }

    // Emits one quad: top then bottom at the first corner, then bottom then top at the second. U
    // goes from 1 to 0 across the face and v from 0 at the top to 1 at the base, so the texture
    // spans each face once.
    private static void drawBeamSide(
        class_4588 consumer,
        int argb,
        float y,
        float x1,
        float z1,
        float x2,
        float z2
    ) {
        emitQuadVertex(consumer, argb, y, x1, z1, 1, 0);
        emitQuadVertex(consumer, argb, 0, x1, z1, 1, 1);
        emitQuadVertex(consumer, argb, 0, x2, z2, 0, 1);
        emitQuadVertex(consumer, argb, y, x2, z2, 0, 0);
    }

    // The vertex is built through DrawHelper.getBuffer(), and consumer is only handed to emit
    // after a cast to class_287, so a consumer of any other type throws ClassCastException. Every
    // vertex gets the same overlay, the same light value and an upward normal (0, 1, 0).
    private static void emitQuadVertex(
        class_4588 consumer,
        int argb,
        float y,
        float x,
        float z,
        float u,
        float v
    ) {
        DrawHelper
            .getBuffer()
            .vertex(x, y, z)
            .color(argb)
            .uv(u, v)
            .overlay(class_4608.field_21444)
            .light(15728880)
            .normal(true, 0F, 1F, 0F)
            .emit((class_287) consumer);
    }

    // Both layers are created once when the class loads and are shared by every beam.
    private static final class_1921 endCrystalBeamLayer = createBeamLayer(Identifiers.of("minecraft", "textures/entity/end_crystal/end_crystal_beam.png"));
    private static final class_1921 lootBeamLayer = createBeamLayer(Identifiers.of("feather", "textures/gui/icon/loot_beam.png"));

    private static class_1921 createBeamLayer(class_2960 id) {
        return class_1921.method_23592(id, true);
    }

    // Takes a class_124 from the stack's rarity and uses its colour only when method_543() is true
    // and method_532() is non-null; otherwise it returns white.
    private static Color getRarityColor(class_1542 item) {
        class_124 chatFormatting = item
            .method_6983()
            .method_7932()
            .method_58413();

        if (
            chatFormatting.method_543() &&
                chatFormatting.method_532() != null
        ) {
            return new Color(chatFormatting.method_532());
        }

        return Color.WHITE;
    }

    // color becomes black when useNameColor is off or the stack's rarity is field_8906.
    private void renderLabel(
        class_4587 matrices,
        class_4597 bufferSource,
        class_1542 itemEntity,
        Color color
    ) {
        if (
            !settings.useNameColor ||
                itemEntity.method_6983().method_7932() == class_1814.field_8906
        ) {
            color = Color.BLACK;
        }

        float f1 = client.field_1690.method_19343(0.25f);

        ColorUtil.argb(
            color.getRed(),
            color.getGreen(),
            color.getBlue(),
            (int) (f1 * 255f)
        );

        matrices.method_22903();
        matrices.method_46416(0, 1, 0);
        matrices.method_22907(GameAccessUtil.getCameraRotation(client));
        // After the pose is raised by 1 and turned with the camera rotation, it is scaled by 0.025
        // with a negative Y, which flips the vertical axis before the text is drawn at x 0.
        matrices.method_22905(0.025f, -0.025f, 0.025f);
        class_5250 text = itemEntity.method_6983().method_7964().method_27662();

        int count = itemEntity.method_6983().method_7947();

        // A stack of 16 reads as the name followed by " x16"; a single item shows the name alone.
        if (count > 1) {
            text.method_27693(" x" + count);
        }

        // This RenderMatrices pair brackets only drawText; matrices itself is restored by the
        // final pop.
        RenderMatrices.pushPose(matrices);

        itemRenderer
            .getRenderer()
            .drawText(text, nameTagStyle, 0, 15728880);

        RenderMatrices.popPose();

        matrices.method_22909();
    }

    // Registers one AFTER_TRANSLUCENT callback that checks isEnabled on every call. The outer
    // pushPose/pushStack pair is popped at the end of the callback, and each item gets its own
    // pushStack/popStack.
    @Override
    public void registerRenderer() {
        RenderWorldCallback.AFTER_TRANSLUCENT.register((matrices, bufferSource) -> {
            if (!isEnabled()) return;
            RenderMatrices.pushPose(matrices);
            RenderMatrices.pushStack();

            class_243 pos = class_310.method_1551().field_1773.method_19418().method_19326();

            // Subtracting the camera position makes the later per-item translations relative to
            // the camera.
            RenderMatrices.translateDouble(-pos.field_1352, -pos.field_1351, -pos.field_1350);

            // The search box is the box from field_1724.method_5829() passed to method_1009 with
            // renderDistance * 2 on each axis, which is 48 at the default 24.
            for (
                class_1542 itemEntity : client.field_1687.method_18467(
                class_1542.class,
                client.field_1724.method_5829()
                    .method_1009(
                        settings.renderDistance * 2,
                        settings.renderDistance * 2,
                        settings.renderDistance * 2
                    )
            )
            ) {
                class_1799 itemStack = itemEntity.method_6983();

                // RARE drops field_8906 stacks, EQUIPMENT drops stacks that fail all three checks
                // below, and ALL keeps every item.
                if (
                    settings.showMode == LootBeamsSettings.ShowMode.RARE &&
                        itemStack.method_7932() == class_1814.field_8906
                ) {
                    continue;
                }

                boolean isEquipment = itemStack.method_57826(
                    class_9334.field_50077
                ) ||
                    itemStack.method_7923() ||
                    itemStack.method_7963();

                if (
                    settings.showMode ==
                        LootBeamsSettings.ShowMode.EQUIPMENT &&
                        !isEquipment
                ) {
                    continue;
                }

                // interpolate the item position between the previous and current tick
                float tickDelta = class_310.method_1551()
                    .method_61966().method_60637(false);
                // Each axis is prev + (current - prev) * tickDelta: prev 10, current 11 and
                // tickDelta 0.25 give 10.25; Y also adds method_5751().
                double itemX = itemEntity.field_6014 +
                    (itemEntity.method_23317() - itemEntity.field_6014) * tickDelta;
                double itemY = itemEntity.method_5751() + itemEntity.field_6036 +
                    (itemEntity.method_23318() - itemEntity.field_6036) * tickDelta;
                double itemZ = itemEntity.field_5969 +
                    (itemEntity.method_23321() - itemEntity.field_5969) * tickDelta;

                // Each item gets its own stack level, so its translation is undone before the next
                // item.
                RenderMatrices.pushStack();
                RenderMatrices.translateDouble(itemX, itemY, itemZ);

                // A fresh buffer per item is flushed by endBatch right after renderBeam, before
                // the item's stack level is popped.
                BufferSource beamBuffer = BufferSource.create();
                renderBeam(
                    RenderMatrices.peekPose(),
                    beamBuffer,
                    client.field_1724.field_6012,
                    itemEntity
                );
                beamBuffer.endBatch();
                RenderMatrices.popStack();
            }

            RenderMatrices.popStack();
            RenderMatrices.popPose();
        });
    }

    public static class LootBeamsSettings extends ModuleConfig2 {

        @SettingPosition(index = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @ConfigEntry(
            key = "showMode",
            name = "feather.modules.lootbeams.showMode",
            defaultValue = "all",
            position = @SettingPosition(index = 1)
        )
        public ShowMode showMode;

        @ConfigEntry(
            key = "beamType",
            name = "feather.modules.lootbeams.beamType",
            defaultValue = "default",
            position = @SettingPosition(index = 2)
        )
        public BeamType beamType;

        @ConfigEntry(
            key = "nametagsCrouch",
            name = "feather.modules.lootbeams.nametagsCrouch",
            defaultValue = "true",
            position = @SettingPosition(index = 3)
        )
        public boolean showNametagsWhileCrouching;

        @SettingPosition(index = 5)
        public ModInfo colorTitle = new ModInfo("feather.titles.color");

        @ConfigEntry(
            key = "nameColor",
            name = "feather.modules.lootbeams.nameColor",
            position = @SettingPosition(index = 6)
        )
        public boolean useNameColor;

        @ConfigEntry(
            key = "rarityColor",
            name = "feather.modules.lootbeams.rarityColor",
            defaultValue = "true",
            position = @SettingPosition(index = 7)
        )
        public boolean useRarityColor;

        @SettingPosition(index = 10)
        public ModInfo beamSettingsTitle = new ModInfo("feather.titles.beamsettings");

        /**
         * renderBeam multiplies this by 0.25, so the range 0.2..1 gives radii of 0.05..0.25.
         */
        @ConfigEntry(
            key = "beamRadius",
            name = "feather.modules.lootbeams.beamRadius",
            defaultValue = "0.25",
            position = @SettingPosition(index = 11)
        )
        @DoubleRange(min = 0.2, max = 1)
        public double beamRadius;

        /**
         * renderBeam halves this, so the default 1.5 gives faces 0.75 tall.
         */
        @ConfigEntry(
            key = "beamHeight",
            name = "feather.modules.lootbeams.beamHeight",
            defaultValue = "1.5",
            position = @SettingPosition(index = 12)
        )
        @DoubleRange(min = 1, max = 64, step = 0.25)
        public double beamHeight;

        @ConfigEntry(
            key = "beamYOffset",
            name = "feather.modules.lootbeams.beamYOffset",
            defaultValue = "0",
            position = @SettingPosition(index = 13)
        )
        @DoubleRange(min = -64, max = 64, step = 0.25)
        public double beamYOffset;

        /**
         * Read only when fadeBeam is on, as the alpha reached once the fade ratio hits 1.
         */
        @ConfigEntry(
            key = "beamAlpha",
            name = "feather.modules.lootbeams.beamAlpha",
            defaultValue = "0.5",
            position = @SettingPosition(index = 14)
        )
        @DoubleRange(min = 0.1, max = 1)
        public double beamAlpha;

        /**
         * Doubled per axis for the entity search, so 4..64 becomes 8..128.
         */
        @ConfigEntry(
            key = "renderDistance",
            name = "feather.modules.lootbeams.renderDistance",
            defaultValue = "24",
            position = @SettingPosition(index = 15)
        )
        @IntRange(min = 4, max = 64)
        public int renderDistance;

        @ConfigEntry(
            key = "beamFade",
            name = "feather.modules.lootbeams.beamFade",
            defaultValue = "true",
            position = @SettingPosition(index = 16)
        )
        public boolean fadeBeam;

        /**
         * Divisor of the fade ratio; the minimum of 0.05 keeps it above zero.
         */
        @ConfigEntry(
            key = "fadeDistance",
            name = "feather.modules.lootbeams.fadeDistance",
            defaultValue = "2",
            position = @SettingPosition(index = 17)
        )
        @DoubleRange(min = 0.05)
        public double fadeDistance;

        /**
         * Compared in the render callback; only RARE and EQUIPMENT filter items.
         */
        public enum ShowMode {
            @EnumEntry(key = "all", name = "feather.lootbeams.showMode.all")
            ALL,
            @EnumEntry(key = "rare", name = "feather.lootbeams.showMode.rare")
            RARE,
            @EnumEntry(
                key = "equipment",
                name = "feather.lootbeams.showMode.equipment"
            )
            EQUIPMENT,
        }

        /**
         * DEFAULT selects the loot_beam texture layer and END_CRYSTAL the end crystal beam layer.
         */
        public enum BeamType {
            @EnumEntry(key = "default", name = "feather.commonterm.default")
            DEFAULT,
            @EnumEntry(key = "endcrystal", name = "feather.lootbeams.beamtype.endcrystal")
            END_CRYSTAL,
        }
    }
}
