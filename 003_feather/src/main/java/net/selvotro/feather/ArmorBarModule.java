/*
 * Draws an armor bar in place of the ARMOR HUD element as rows of tinted icons, with layers for
 * armor material, protection enchantment, low durability, repair and thorns. A player tick
 * listener reads the four armor stacks, caches each stack, its method_7919 value and its armor
 * amount, and updates that slot's own copy of the layer list. The render hook places the bar above
 * the heart rows and draws each visible layer as a run of half-icons. Whenever onTick runs the
 * caches are cleared, which forces a full update on the next player tick.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1893;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.joml.Matrix4f;

@Singleton
@ModuleDefinition(type = ModuleType.ARMOR_BAR, details = @ModuleDetails(nameKey = "feather.modulename.armorbar", iconUrl = "https://assets.modcdn.example/game/mods/armorbar.svg", descriptionKey = "feather.moduledescription.armorbar", categories = { ModMetadata2.ModCategory.PVP }))
public class ArmorBarModule extends ModuleBase<ArmorBarModule.ArmorBarConfig> {
    // Resolved lazily; the render hook calls provide each frame to read AutoHideHudModule's state
    // and offset.
    private static final Provider2<AutoHideHudModule> hudService = ComponentRegistry2.lazyProvider(AutoHideHudModule.class);

    // brighten multiplies each channel by this and then caps it at 255.
    private static final double BRIGHTNESS_SCALE = 1.0991379310344827;
    // Width of one texture cell; drawIconPart subtracts slot from x, so drawn icons step 8 pixels
    // and overlap by one.
    private static final int SLOT_WIDTH = 9;
    private static final int SLOT_HEIGHT = 9;
    public static final class_2960 TEXTURE = Identifiers.feather("textures/armor_bar.png");

    private final class_310 client;
    // Tick of the last detected repair, shared by all four slots; it starts at construction time.
    private long lastMendingTime = TaskScheduler.getTicks();

    // EQUIPMENT layers depend only on which stack is worn, while EQUIPMENT_DURABILITY layers are
    // also updated when the method_7919 value changes; see shouldSkip.
    enum LayerType {
        EQUIPMENT,
        EQUIPMENT_DURABILITY
    }

    // The stack and armor slot passed to these providers come from the tick listener, with the
    // slot in 0 to 3.
    interface VisibilityCheck {
        boolean shouldRender(class_1799 stack, int slot);
    }

    interface ColorProvider {
        Color color(class_1799 stack, int slot);
    }

    interface TextureProvider {
        int texture(class_1799 stack, int slot);
    }

    // The returned frame is added to texV, so it picks a texture row relative to the layer's base
    // row.
    interface AnimationProvider {
        int animate(long currentTick);
    }

    @Inject
    ArmorBarModule(Renderer renderer, class_310 client, HeartsModule hudManager) {
        this.renderContext = renderer;
        this.client = client;
        this.hudManager = hudManager;
    }

    private final Pipeline textureRender = Pipeline.getGui(TEXTURE);
    private final Renderer renderContext;
    // Compared by reference in the tick listener to decide whether a slot's stack changed.
    private final class_1799[] lastStacks = new class_1799[4];
    // Set only when the stack object changes and zeroed for empty slots; renderArmorIcons treats
    // each unit as half an icon.
    private final int[] lastAmounts = new int[4];
    // Previous method_7919 value per slot; the repair layer reads it before the tick listener
    // overwrites it.
    private final int[] lastDamages = new int[4];

    // Holds the providers and the last computed appearance of one layer of one armor slot; texU
    // picks the texture column and texV the row, in 9-pixel cells.
    public static class ArmorLayer {
        VisibilityCheck visibilityCheck;
        ColorProvider colorProvider;
        TextureProvider textureProvider;
        TextureProvider durabilityTextureProvider;
        Color color = Color.WHITE;
        int texU = 0;
        int texV = 0;

        boolean visible = false;
        LayerType layerType;
        int zOffset;

        public ArmorLayer(int zOffset, LayerType layerType, VisibilityCheck check, ColorProvider colorProvider, TextureProvider textureProvider, TextureProvider durabilityTextureProvider) {
            this.zOffset = zOffset;
            this.layerType = layerType;
            this.visibilityCheck = check;
            this.colorProvider = colorProvider;
            this.textureProvider = textureProvider;
            this.durabilityTextureProvider = durabilityTextureProvider;
        }

        /**
         * A null stack hides the layer. Providers are called only when visible, so a hidden layer
         * keeps its last color and coordinates, and sameAppearance still compares those.
         */
        public void update(class_1799 stack, int slot) {
            if (stack == null) {
                this.visible = false;
                return;
            }

            this.visible = this.visibilityCheck.shouldRender(stack, slot);
            if (this.visible) {
                this.color = this.colorProvider.color(stack, slot);
                this.texU = textureProvider.texture(stack, slot);
                this.texV = durabilityTextureProvider.texture(stack, slot);
            }
        }

        public boolean isVisible() {
            return this.visible;
        }

        /**
         * True when an unchanged stack needs no update: always for EQUIPMENT layers, and for
         * durability layers only when the value did not change. The tick listener applies it only
         * when the stack reference matches the cached one.
         */
        public boolean shouldSkip(boolean durabilityChanged) {
            return this.layerType == LayerType.EQUIPMENT || (!durabilityChanged && this.layerType == LayerType.EQUIPMENT_DURABILITY);
        }

        public int getZOffset() {
            return this.zOffset;
        }

        public Color getColor() {
            return this.color;
        }

        public int getTexU() {
            return this.texU;
        }

        public int getTexV() {
            return this.texV;
        }

        /**
         * offset and amount are in half-icons; prevConnects and nextConnects tell whether the
         * neighbouring slot rows show the same layer the same way.
         */
        public void render(Renderer renderer, int offset, int amount, boolean prevConnects, boolean nextConnects) {
            drawIconRow(renderer, this.getTexU(), this.getTexV(), this.getColor().getRGB(), prevConnects, nextConnects, offset, amount);
        }

        /**
         * Colors compare by value.
         */
        public boolean sameAppearance(ArmorLayer other) {
            // For animated layers getTexV adds the current frame on both sides, so two rows read
            // at the same tick match on texture row.
            return other.isVisible() == this.isVisible()
                && other.getTexU() == this.getTexU()
                && other.getTexV() == this.getTexV()
                && other.getColor().equals(this.getColor());
        }

        /**
         * Shares the providers but not the state, so a copy starts hidden, white, at texture cell
         * 0,0 until its first update.
         */
        public ArmorLayer copy() {
            return new ArmorLayer(this.zOffset, this.layerType, this.visibilityCheck, this.colorProvider, this.textureProvider, this.durabilityTextureProvider);
        }
    }

    public static class AnimatedArmorLayer extends ArmorLayer {
        AnimationProvider animation;

        public AnimatedArmorLayer(int zOffset, LayerType layerType, VisibilityCheck check, ColorProvider colorProvider, TextureProvider textureProvider, TextureProvider durabilityTextureProvider, AnimationProvider animation) {
            super(zOffset, layerType, check, colorProvider, textureProvider, durabilityTextureProvider);
            this.animation = animation;
        }

        @Override
        public int getTexV() {
            // The frame is read on each call, so the drawn row changes every tick without any
            // update.
            final int frame = this.animation.animate(TaskScheduler.getTicks());
            return super.getTexV() + frame;
        }

        @Override
        public ArmorLayer copy() {
            return new AnimatedArmorLayer(this.zOffset, this.layerType, this.visibilityCheck, this.colorProvider, this.textureProvider, this.durabilityTextureProvider, this.animation);
        }
    }

    // Template list copied into layerRows. Its order fixes the index that pairs the same layer
    // across slot rows and the draw order, with zOffset as an extra depth translation; each lambda
    // reads config when called.
    private final List<ArmorLayer> layers = Arrays.asList(
        // Tints the icons by armor material.
        new ArmorLayer(0, LayerType.EQUIPMENT,
            (stack, slot) -> this.config.materialColor && this.getArmorColor(stack) != Color.WHITE,
            (stack, slot) -> this.getArmorColor(stack),
            (stack, slot) -> 3,
            (stack, slot) -> 0
        ),

        // Various types of protections each having individual colors.
        new AnimatedArmorLayer(0, LayerType.EQUIPMENT,
            (stack, slot) -> this.config.protectionGlint && this.getProtectionColor(stack) != Color.WHITE,
            (stack, slot) -> this.getProtectionColor(stack),
            (stack, slot) -> 2,
            (stack, slot) -> 0,
            (currentTick) -> {
                // On a 36-tick cycle, ticks 0 to 23 give frame 13 and ticks 24 to 35 give tick mod
                // 12, e.g. tick 30 gives 6, so texV is 13 or one of 0 to 11.
                if (currentTick % 36 < 24) return 13;
                else return (int)(currentTick % 12);
            }
        ),

        // Flashes when the remaining durability drops to the configured percentage
        new AnimatedArmorLayer(2, LayerType.EQUIPMENT_DURABILITY,
            (stack, slot) -> this.config.showArmorLow &&
                stack.method_7963() && ((double) ItemStackUtil.getRemainingDurability(stack)) / stack.method_7936() <= this.config.armorLowPercent,
            (stack, slot) -> this.config.armorLowColor,
            (stack, slot) -> 1,
            (stack, slot) -> 1,
            (currentTick) -> {
                // In each 24 ticks the second half gives 0, and the first half gives -1 or 0
                // switching every 3 ticks, e.g. tick 2 gives -1 and tick 5 gives 0, so the row
                // moves between 0 and 1.
                if ((currentTick % 24) >= 12) return 0;
                else return -1 + (int)((currentTick / 3) % 2);
            }
        ),

        // Flashes when the armor gets repaired
        new AnimatedArmorLayer(3, LayerType.EQUIPMENT_DURABILITY,
            (stack, slot) -> {
                // Visible only when the cached value from the previous update is larger than the
                // current method_7919 value. lastMendingTime is set before the config check, so
                // the timer restarts even with showMending off.
                if (lastDamages[slot] <= stack.method_7919()) return false;
                lastMendingTime = TaskScheduler.getTicks();
                return this.config.showMending && stack.method_7963();
            },
            (stack, slot) -> this.config.mendingColor,
            (stack, slot) -> 1,
            (stack, slot) -> 1,
            (currentTick) -> {
                // The cutoff uses ticks since the last detected repair instead of currentTick, so
                // the layer flickers for 12 ticks after each repair and then stays on frame 0.
                if ((TaskScheduler.getTicks() - lastMendingTime) >= 12) return 0;
                else return -1 + (int)((currentTick / 3) % 2);
            }
        ),

        // Shows thorns enchantment with a color provided in the settings if enabled
        new ArmorLayer(4, LayerType.EQUIPMENT,
            (stack, slot) -> this.config.showThorns && ItemStackUtil.hasEnchantmentKey(stack, class_1893.field_9097),
            (stack, slot) -> this.config.thornsColor,
            (stack, slot) -> 4,
            (stack, slot) -> 0
        )
    );

    // One separate copy of the layer list per armor slot 0 to 3, so each slot keeps its own
    // visibility and appearance.
    private final List<List<ArmorLayer>> layerRows = Arrays.asList(
        this.layers.stream().map(ArmorLayer::copy).collect(Collectors.toList()),
        this.layers.stream().map(ArmorLayer::copy).collect(Collectors.toList()),
        this.layers.stream().map(ArmorLayer::copy).collect(Collectors.toList()),
        this.layers.stream().map(ArmorLayer::copy).collect(Collectors.toList())
    );

    private final HeartsModule hudManager;

    @Override
    public void onRegister() {
        // Runs only for the ARMOR element while the module is active; each push here is paired
        // with a pop after renderArmorIcons.
        HudRenderHooks.renderHook.register((matrices, element) -> {
            if (element != HudRenderHooks.HudElement.ARMOR) return;
            if (!this.isActive()) return;

            class_1657 player = this.client.field_1724;

            RenderMatrices.pushPose(matrices);
            RenderMatrices.pushStack();

            AutoHideHudModule autoHideHud = hudService.provide();
            if (autoHideHud.isActive()) {
                // Shifts the bar vertically by AutoHideHudModule's leftOffset while that module is
                // active.
                RenderMatrices.translate(0.0F, autoHideHud.leftOffset, 0.0F);
            }

            double windowX = WindowHelper.getX();
            double windowY = WindowHelper.getY();
            // Row count is the ceiling of (method_6063 plus method_6067) over 20, replaced by
            // HeartsModule's row count when it is active.
            int vec2 = (int)Math.ceil(((double) player.method_6063() + player.method_6067()) / 20);
            if(hudManager.isActive())
                vec2 = hudManager.getRowCount();
            // x is floor(windowX / 2) minus 91; y moves up by max(10 - (rows - 2), 3) per extra
            // row. Example: 1 row gives windowY - 49, 3 rows give 2 times 9, so windowY - 67; z is
            // translated by 400.
            RenderMatrices.translate((int) Math.floor(windowX / 2) - 91, (int) Math.floor(windowY - 39 - (vec2 - 1) * Math.max(10 - (vec2 - 2), 3) - 10), 400);

            renderArmorIcons();

            RenderMatrices.popStack();
            RenderMatrices.popPose();
        });

        TickEvents.playerTickListeners.register((phase, player) -> {
            if (!this.isActive()) return;
            // Work runs once per player tick, on the end phase.
            if (phase == TickEvents.TickPhase.START) return;

            for (int slot = 0; slot < 4; slot++) {
                class_1799 stack = ItemStackUtil.getCurrentArmorStack(slot);
                // Compared by reference, so a different stack object with the same contents still
                // counts as a change and updates every layer.
                boolean equal = this.lastStacks[slot] == stack;
                // Empty slots reset the caches and skip layer updates, so layers keep their old
                // visibility, but an amount of 0 makes drawIconRow draw nothing.
                if (stack == null || stack.method_7960()) {
                    this.lastStacks[slot] = null;
                    this.lastDamages[slot] = 0;
                    this.lastAmounts[slot] = 0;

                    continue;
                }

                int damage = stack.method_7919();
                boolean damageChanged = this.lastDamages[slot] != damage;
                for (ArmorLayer layer : this.layerRows.get(slot)) {
                    if (equal && layer.shouldSkip(damageChanged)) {
                        continue;
                    }

                    layer.update(stack, slot);
                }

                // Caches are written after the layer updates because the repair layer needs the
                // previous lastDamages value.
                this.lastStacks[slot] = stack;
                this.lastDamages[slot] = damage;

                if (!equal) {
                    // The armor amount is recomputed only when the stack object changes.
                    this.lastAmounts[slot] = (int) ItemStackUtil.getArmor(stack, ItemStackUtil.getCurrentPlayerArmorSlot(slot));
                }
            }

        });
    }

    @Override
    public void onTick() {
        super.onTick();
        // Clearing lastStacks makes the next player tick treat every slot as changed, so all
        // layers and amounts are recomputed.
        this.resetCache();
    }

    private void resetCache() {
        for (int i = 0; i < 4; i++) {
            this.lastStacks[i] = null;
            this.lastDamages[i] = 0;
            this.lastAmounts[i] = 0;
        }
    }

    // Example: the default gold 234/238/87 becomes 257, 261 and 95 after scaling, capped to 255,
    // 255, 95. The result is built from RGB only, so any input alpha is dropped.
    private Color brighten(Color color) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();

        return new Color(
            Math.min((int) (r * BRIGHTNESS_SCALE), 255),
            Math.min((int) (g * BRIGHTNESS_SCALE), 255),
            Math.min((int) (b * BRIGHTNESS_SCALE), 255)
        );
    }

    // Returns the shared Color.WHITE for items filterTargetArmor rejects or that match no listed
    // material; the material layer tests identity with Color.WHITE.
    private Color getArmorColor(class_1799 stack) {
        class_1792 item = ArmorItemUtil.filterTargetArmor(stack.method_7909());
        if (item == null) {
            return Color.WHITE;
        }

        if (ItemStackUtil.isGoldArmor(item)) {
            return this.brighten(this.config.goldColor);
        } else if (ItemStackUtil.isDiamondArmor(item)) {
            return this.brighten(this.config.diamondColor);
        } else if (ItemStackUtil.isLeatherArmor(item)) {
            return this.brighten(this.config.leatherColor);
        } else if (ItemStackUtil.isNetheriteArmor(item)) {
            return this.brighten(this.config.netheriteColor);
        }

        return Color.WHITE;
    }

    // The first matching enchantment wins, checked in the order field_9111, field_9095,
    // field_9107, field_9096; configured colors are returned without brightening.
    public Color getProtectionColor(class_1799 stack) {
        if (ItemStackUtil.hasEnchantmentKey(stack, class_1893.field_9111)) {
            return this.config.allProtectionColor;
        } else if (ItemStackUtil.hasEnchantmentKey(stack, class_1893.field_9095)) {
            return this.config.fireProtectionColor;
        } else if (ItemStackUtil.hasEnchantmentKey(stack, class_1893.field_9107)) {
            return this.config.blastProtectionColor;
        } else if (ItemStackUtil.hasEnchantmentKey(stack, class_1893.field_9096)) {
            return this.config.projectileProtectionColor;
        }

        return Color.WHITE;
    }

    // Lays the four slot rows end to end in half-icons, capped at 20 in all. Example: amounts 3,
    // 8, 6, 5 start at 0, 3, 11 and 17, and the last is cut to the remaining 3, ending at 20.
    private void renderArmorIcons() {
        int ply_sz = 0;
        for (int i = 0; i < 4; i++) {
            List<ArmorLayer> layers = this.layerRows.get(i);

            int amount = this.lastAmounts[i];
            int remain = 20 - ply_sz;
            if (remain <= 0) {
                break;
            } else if (remain - amount <= 0) {
                amount = remain;
            }

            for (int l = 0; l < layers.size(); l++) {
                ArmorLayer layer = layers.get(l);
                if (!layer.isVisible()) {
                    continue;
                }

                // Compares the same layer index in the neighbouring slot rows; the first row has
                // no left neighbour and the last no right one.
                boolean lrender = i > 0 && this.layerRows.get(i - 1).get(l).sameAppearance(layer);
                boolean rrender = i < 4 - 1 && this.layerRows.get(i + 1).get(l).sameAppearance(layer);

                RenderMatrices.pushStack();
                // Each layer is drawn with its own depth translation inside a pushed stack, so it
                // does not affect the next layer.
                RenderMatrices.translate(0.0F, 0.0F, layer.getZOffset());
                layer.render(this.renderContext, ply_sz, amount, lrender, rrender);
                RenderMatrices.popStack();
            }

            // The next slot row starts where this one ended, even when this row drew no visible
            // layer.
            ply_sz += amount;
        }
    }

    enum IconHalf {
        LEFT,
        RIGHT,
        FULL
    }

    // Halves are 4 pixels wide and sample 4 columns of the 9-pixel cell at column halfWidth and
    // row halfHeight; x is slot times 8, plus 4 for a right half. Example: slot 2 RIGHT draws at
    // 18 + 4 - 2 = 20 with u = halfWidth * 9 + 4.
    private static void drawIconPart(Renderer renderer, int slot, int halfWidth, int halfHeight, int color, IconHalf type, boolean needsTransparency) {
        int width = (type == IconHalf.LEFT || type == IconHalf.RIGHT) ? 4 : SLOT_WIDTH;
        int textureWidth = (type == IconHalf.LEFT || type == IconHalf.RIGHT) ? SLOT_WIDTH / 2 : SLOT_WIDTH;
        int x = (slot * SLOT_WIDTH) + (type == IconHalf.RIGHT ? width : 0) - slot;
        int textureX = type == IconHalf.RIGHT ? textureWidth : 0;

        ShapeStyle fill = ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new TextureRegion(TEXTURE, halfWidth * SLOT_WIDTH + textureX, halfHeight * SLOT_HEIGHT, textureWidth, SLOT_HEIGHT, 256, 256, color)).build();
        renderer.renderElement(new TexturedQuad(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.getPoseMatrix()), x, 0.0F, 0.0F, width, SLOT_HEIGHT, fill));

        // After a half, also draws the full cell at 0,0 in the same slot and color; that call uses
        // FULL, so it draws once without recursing again.
        if ((type == IconHalf.LEFT || type == IconHalf.RIGHT) && needsTransparency) {
            drawIconPart(renderer, slot, 0, 0, color, IconHalf.FULL, false);
        }
    }

    // pos and amount are in half-icons: an odd start begins with a right half, then whole icons,
    // then a left half if one unit is left. Example: pos 3, amount 4 draws the right half of icon
    // 1, full icon 2 and the left half of icon 3.
    static void drawIconRow(Renderer renderer, int halfWidth, int halfHeight, int color, boolean leftTransparency, boolean rightTransparency, int pos, int amount) {
        if (amount < 1) return;

        int currentSlot = Math.floorDiv(pos, 2);

        if (pos % 2 == 1) {
            // A right half pairs with the previous row's left half in the same icon; the extra
            // draw happens when that row does not match.
            drawIconPart(renderer, currentSlot, halfWidth, halfHeight, color, IconHalf.RIGHT, !leftTransparency);
            currentSlot++;
            amount--;
        }

        int fullAmount = Math.floorDiv(amount, 2);
        for (int i = 0; i < fullAmount; i++) {
            drawIconPart(renderer, currentSlot + i, halfWidth, halfHeight, color, IconHalf.FULL, false);
        }

        if (amount % 2 == 1) {
            // The trailing left half gets the extra draw when the next row does not match.
            drawIconPart(renderer, currentSlot + fullAmount, halfWidth, halfHeight, color, IconHalf.LEFT, !rightTransparency);
        }
    }

    // Options are grouped by Order: material 10s, protection 20s, durability 30s, general 40s;
    // dependsOn ties each color or percent to its toggle. Color defaults are slash-separated
    // components, with a fourth one for the protection colors.
    @ConfigClass(registered = true)
    public static class ArmorBarConfig extends ModuleConfig2 {

        @Order(10)
        public ModInfo materialColorTitle = new ModInfo("feather.modules.armorbar.materialColor");

        /**
         * Read by the material layer's visibility check on each update.
         */
        @Option(key = "materialColor",
                titleKey = "feather.modules.armorbar.materialColor",
                defaultValue = "true",
                order = @Order(11))
        public boolean materialColor;

        @Option(key = "leatherColor",
                titleKey = "feather.modules.armorbar.leatherColor",
                defaultValue = "104/63/34",
                dependsOn = @DependsOn(key = "materialColor"),
                order = @Order(12))
        public Color leatherColor;

        @Option(key = "goldColor",
                titleKey = "feather.modules.armorbar.goldColor",
                defaultValue = "234/238/87",
                dependsOn = @DependsOn(key = "materialColor"),
                order = @Order(13))
        public Color goldColor;

        @Option(key = "diamondColor",
                titleKey = "feather.modules.armorbar.diamondColor",
                defaultValue = "74/237/217",
                dependsOn = @DependsOn(key = "materialColor"),
                order = @Order(14))
        public Color diamondColor;

        @Option(key = "netheriteColor",
                titleKey = "feather.modules.armorbar.netheriteColor",
                defaultValue = "76/68/73",
                dependsOn = @DependsOn(key = "materialColor"),
                order = @Order(15))
        public Color netheriteColor;

        @Order(20)
        public ModInfo protectionGlintTitle = new ModInfo("feather.modules.armorbar.protectionGlint");

        /**
         * Turns the animated protection layer on or off.
         */
        @Option(key = "protectionGlint",
                titleKey = "feather.modules.armorbar.protectionGlint",
                defaultValue = "true",
                order = @Order(21))
        public boolean protectionGlint;

        @Option(key = "allProtectionColor",
                titleKey = "feather.modules.armorbar.allProtectionColor",
                defaultValue = "0/255/255/100",
                dependsOn = @DependsOn(key = "protectionGlint"),
                order = @Order(22))
        public Color allProtectionColor;

        @Option(key = "fireProtectionColor",
                titleKey = "feather.modules.armorbar.fireProtectionColor",
                defaultValue = "255/165/0/100",
                dependsOn = @DependsOn(key = "protectionGlint"),
                order = @Order(23))
        public Color fireProtectionColor;

        @Option(key = "blastProtectionColor",
                titleKey = "feather.modules.armorbar.blastProtectionColor",
                defaultValue = "255/255/0/100",
                dependsOn = @DependsOn(key = "protectionGlint"),
                order = @Order(24))
        public Color blastProtectionColor;

        @Option(key = "projectileProtectionColor",
                titleKey = "feather.modules.armorbar.projectileProtectionColor",
                defaultValue = "255/0/255/100",
                dependsOn = @DependsOn(key = "protectionGlint"),
                order = @Order(25))
        public Color projectileProtectionColor;

        @Order(value = 30)
        public ModInfo durabilityTitle = new ModInfo("feather.titles.armordurability");

        @Option(key = "showArmorLow",
                titleKey = "feather.modules.armorbar.showArmorLow",
                defaultValue = "false",
                order = @Order(31))
        public boolean showArmorLow;

        /**
         * Compared with getRemainingDurability over method_7936; with 0.2, a ratio of 40 over 200
         * equals 0.2 and shows the layer.
         */
        @Option(key = "armorLowPercent",
                titleKey = "feather.modules.armorbar.armorLowPercent",
                defaultValue = "0.2",
                dependsOn = @DependsOn(key = "showArmorLow"),
                order = @Order(32))
        @Range(min = 0.05, max = 1.0)
        public double armorLowPercent;

        @Option(key = "armorLowColor",
                titleKey = "feather.modules.armorbar.armorLowColor",
                defaultValue = "255/0/0",
                dependsOn = @DependsOn(key = "showArmorLow"),
                order = @Order(33))
        public Color armorLowColor;

        /**
         * Turns the repair flicker layer on or off; the repair timer still updates when it is off.
         */
        @Option(key = "showMending",
                titleKey = "feather.modules.armorbar.showMending",
                defaultValue = "true",
                order = @Order(34))
        public boolean showMending;

        @Option(key = "mendingColor",
                titleKey = "feather.modules.armorbar.mendingColor",
                defaultValue = "255/255/255",
                dependsOn = @DependsOn(key = "showMending"),
                order = @Order(35))
        public Color mendingColor;

        @Order(value = 40)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        /**
         * Thorns is tested with hasEnchantmentKey on field_9097, and its color is used as
         * configured.
         */
        @Option(key = "showThorns",
                titleKey = "feather.modules.armorbar.showThorns",
                defaultValue = "true",
                order = @Order(41))
        public boolean showThorns;

        @Option(key = "thornsColor",
                titleKey = "feather.modules.armorbar.thornsColor",
                defaultValue = "50/50/50",
                dependsOn = @DependsOn(key = "showThorns"),
                order = @Order(42))
        public Color thornsColor;
    }
}
