/*
 * Draws the key bound to each of the nine hotbar slots as a small label, centered at 20-unit steps
 * across the row. The HUD element looks up each binding with translation key key.hotbar.N through
 * findBindingId. keyNameCache turns that id into an abbreviated label through getKeyLabel.
 * Settings arrive through setSettings, and isRendering requires both the active flag and the
 * enabled setting.
 */
package net.selvotro.feather;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import net.selvotro.feather.InventoryHudModule.InventoryHudSettings;
import net.selvotro.feather.mixin.core.KeyMappingAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

@HudModule(hudElements = @ModuleInfo3(moduleClass = KeybindHotbarHud.HotbarLabelRenderer.class), disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT)
public class KeybindHotbarHud extends HudModule2<InventoryHudSettings>implements InventoryFeature {
    /**
     * Null until setSettings runs; every settings read in this class goes through it.
     */
    InventoryHudSettings settings;
    protected final class_310 client;
    protected final TaskScheduler context;
    protected final HudLayerRenderer renderer;

    protected boolean active = true;

    /**
     * Maps a binding id to its label and holds at most 9 entries, one per hotbar slot; rebinding
     * gives a new id and so a fresh lookup, and size-based eviction drops stale entries.
     */
    final LoadingCache<Integer, String> keyNameCache = CacheBuilder.newBuilder().maximumSize(9L)
            .build(new CacheLoader<Integer, String>() {
                @Override
                @NotNull
                public String load(@NotNull Integer keyCode) {
                    return KeybindHotbarHud.getKeyLabel(keyCode.intValue());
                }
            });

    @Inject
    KeybindHotbarHud(class_310 client, TaskScheduler context, HudLayerRenderer renderer) {
        this.client = client;
        this.context = context;
        this.renderer = renderer;
    }

    @Override
    public boolean isEnabled() {
        return getSettings().hotbarKeybindsHud.enabled;
    }

    @Override
    public void setRarityBorderEnabled(boolean enabled) {
        getSettings().hotbarKeybindsHud.enabled = enabled;
    }

    @Override
    public void init() {
        onReload();
    }

    /**
     * Returns the id of the first binding whose method_1431 equals translationKey, or -10000000
     * when none does. The id is the GameAccessUtil key code, plus 100001 when the key's
     * method_1442 equals class_3675.class_307.field_1672, which keeps those ids apart from the
     * rest.
     */
    private static int findBindingId(String translationKey) {
        for (class_304 keyMapping : GameOptionsWrapper.getInstance().getKeyBindings()) {
            boolean isMouseBinding = (((KeyMappingAccessor) keyMapping).getKey().method_1442() == class_3675.class_307.field_1672);
            int keyId = GameAccessUtil.getKeyCode(keyMapping) + (isMouseBinding ? 100001 : 0);
            if (keyMapping.method_1431().equals(translationKey))
                return keyId;
        }
        return -10000000;
    }

    public static int getHotbarKeyId(int index) {
        return findBindingId("key.hotbar." + index);
    }

    public static String getKeyLabel(int keyCode) {
        // Uppercases the translated name, then shortens words in the listed order; e.g. PAGE UP
        // becomes PAGE U. and then PG. U., and LEFT SHIFT becomes L. SHIFT.
        return TextUtil.translate(KeyCodeMappings.fromKeyCode(keyCode).getName())
                .toUpperCase()

                .replaceAll("BUTTON", "BTTN")
                .replaceAll("LEFT", "L.")
                .replaceAll("RIGHT", "R.")
                .replaceAll("DOWN", "D.")
                .replaceAll("UP", "U.")
                .replaceAll("MIDDLE", "MID.")
                .replaceAll("PRINT", "PRT.")
                .replace("PAGE", "PG.");
    }

    /**
     * Inner HUD element that draws the labels using the outer module's settings and renderer.
     */
    public class HotbarLabelRenderer extends AbstractHudElement {
        @Override
        public void drawBackground(CubeRenderer consumers) {
        }

        @Override
        public int getHeight() {
            // Fixed value; drawKeyLabel also uses it as the reference for shrinking long labels.
            return 182;
        }

        public float getKeybindScale() {
            return (float) KeybindHotbarHud.this.settings.hotbarKeybindScale;
        }

        public int getMargin() {
            return 8;
        }

        public int getScaledHeight2() {
            // Eight units times hotbarKeybindScale, truncated; e.g. scale 1.5 gives 12.
            return (int) (getKeybindScale() * 8.0F);
        }

        /**
         * maxFontWidth and fontHeight are the x and y that the label is centered on.
         */
        public void drawKeyLabel(class_4587 poseStack, String key1, float maxFontWidth, float fontHeight) {
            float scale = getKeybindScale();
            RenderMatrices.pushPose(poseStack);
            // The pose and stack pushes are popped in reverse order at the end.
            RenderMatrices.pushStack();

            RenderMatrices.translate(maxFontWidth, fontHeight, 400.0F);
            RenderMatrices.scale(scale, scale, 1.0F);

            // Labels wider than 182 / 4.5, about 40.4 units, shrink to that width; e.g. a 60-unit
            // label scales by about 0.67, and a shorter one stays at 1.
            float fontScale = Math.min(1.0F, getHeight() / 4.5F / TextRenderHelper.getTextWidth(key1));
            RenderMatrices.scale(fontScale, fontScale, 1.0F);
            // Shifts left by half the text width, minus a quarter of the first character's width,
            // so the label centers on x.
            RenderMatrices.translate(
                    -TextRenderHelper.getTextWidth(key1) / 2.0F + TextRenderHelper
                            .getTextWidth(key1.substring(0, 1)) / 4.0F,
                    0.0F, 0.0F);

            TextStyle2 renderState = TextureFactory
                    .fromColorRepeated(KeybindHotbarHud.this.settings.hotbarKeybindColor.getRgb());
            // Submitted for the GUI_END phase with a copy of the current matrix, so the pops below
            // don't affect it.
            KeybindHotbarHud.this.renderer.submit(RenderPhase.GUI_END,
                    new Placement(ValueKey.DEFAULT_PRIMARY, new Matrix4f(RenderMatrices.currentModelMatrix()),
                            0.0F, 0.0F, FormattedText.fromString(key1), renderState));

            RenderMatrices.popStack();
            RenderMatrices.popPose();
        }

        @Override
        public void renderElement(LayoutMode layoutMode, class_4587 poseStack) {
            // Labels are only drawn while no screen or overlay is open
            if (KeybindHotbarHud.this.client.field_1755 == null &&
                    KeybindHotbarHud.this.client.method_18506() == null) {
                // Height is twice the scaled height and labels sit at half of it; e.g. scale 1.5
                // gives height 24 and y 12.
                this.height = getScaledHeight2() * 2;
                float fontHeight = this.height / 2.0F;
                // Index i (0 to 8) uses hotbar binding i+1 and is centered at x = 20*(i+1) - 10,
                // that is 10, 30, up to 170.
                for (int i = 0; i < 9; i++) {
                    drawKeyLabel(poseStack, KeybindHotbarHud.this.keyNameCache
                            .getUnchecked(Integer.valueOf(KeybindHotbarHud.getHotbarKeyId(i + 1))).toUpperCase(), (
                                    20 * (i + 1) - 10),
                            fontHeight);
                }
            }
        }

        @Override
        public HudLayout getLayout() {
            return KeybindHotbarHud.this.settings.hotbarKeybindsHud;
        }
    }

    @Override
    public void activate() {
        this.active = true;
    }

    @Override
    public void deactivate() {
        this.active = false;
    }

    @Override
    public boolean isRendering() {
        return (this.active && isEnabled());
    }

    @Override
    public boolean isActivated() {
        return this.active;
    }

    @Override
    public void setSettings(@NotNull InventoryHudSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReload() {
        super.onReload();
    }

    @Override
    @NotNull
    public InventoryHudSettings getSettings() {
        return this.settings;
    }
}
