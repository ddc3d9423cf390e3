/*
 * Draws the name of the key bound to each of the nine hotbar slots as a HUD element. It keeps no
 * settings of its own: setConfig and setShader store the inventory module's settings, which supply
 * the enabled flag, scale, color and position. On each HUD pass, renderLayer polls the hotbar key
 * codes and the hide state and re-marks a cached render node when anything changed. The node's
 * content comes from render, which looks up shortened key names through keyNameCache.
 */
package net.selvotro.feather;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import net.selvotro.feather.mixin.core.KeyMappingAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

@HudModule(
    hudElements = @ModuleInfo3(moduleClass = HotbarKeybindsElement.HotbarKeybindsRenderer.class),
    disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT)
public class HotbarKeybindsElement extends HudModule2 implements RenderPipeline4 {
    /**
     * Null until setConfig or setShader runs; every getter and render path dereferences it.
     */
    InventoryModule.InventorySettings settings;

    protected final class_310 minecraft;

    /**
     * Set by onLoad and onUnload; both isEnabled3 and isDirty follow it.
     */
    protected boolean visible = true;

    /**
     * Maps a key code to its shortened display name, with nine entries to match the nine hotbar
     * slots. No expiry is set, so a cached name is kept until size eviction.
     */
    final LoadingCache<Integer, String> keyNameCache = CacheBuilder.newBuilder()
        .maximumSize(9)
        .build(new CacheLoader<Integer, String>() {
            public @NotNull String lookupKeyName(@NotNull Integer key) {
                return getKeyName(key);
            }

            @Override
            public @NotNull String load(@NotNull Integer key) throws Exception {
                return lookupKeyName(key);
            }
        });

    @Inject
    HotbarKeybindsElement(
        class_310 minecraft
    ) {
        this.minecraft = minecraft;
    }

    @Override
    public boolean isValid() {
        return getShader().hotbarKeybinds.enabled;
    }

    @Override
    public void setVisible(boolean enabled) {
        getShader().hotbarKeybinds.enabled = enabled;
    }

    @Override
    public void initialize() {
        onReload();
    }

    /**
     * Scans all key mappings for the one whose name equals entry and returns its code; -10000000
     * is returned when none matches.
     */
    private static int findKeyCode(String entry) {
        for (class_304 keyMapping : GameOptionsWrapper.getInstance().getKeyBindings()) {
            boolean mouse = ((KeyMappingAccessor) keyMapping).getKey()
                .method_1442() == class_3675.class_307.field_1672;

            // Mouse buttons are offset so they don't collide with keyboard codes
            int mappingCode = MinecraftAccess.getKeyCode(keyMapping) + (mouse ? 100001 : 0);

            if (keyMapping.method_1431().equals(entry)) {
                return mappingCode;
            }
        }
        return -10000000;
    }

    public static int getHotbarKeyCode(int slot) {
        // Slots are numbered 1 to 9 here, matching the hotbar key names, so callers pass i + 1.
        return findKeyCode("key.hotbar." + slot);
    }

    public static String getKeyName(int key) {
        // Abbreviates the translated, uppercased key name. The replacements run in order, so a
        // translated name of "Page Up" becomes "PAGE U." and then "PG. U.".
        return TextUtils.translate(KeyCodeMappings.fromKeyCode(key).getName())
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

    @Override
    public void onLoad() {
        super.onLoad();
        this.visible = true;
    }

    @Override
    public void onUnload() {
        super.onUnload();
        this.visible = false;
    }

    @Override
    public boolean isEnabled3() {
        // Drawn only while loaded, with the hotbarKeybinds setting on and the inventory settings
        // enabled as a whole.
        return this.visible && this.isValid() && getShader().enabled;
    }

    @Override
    public boolean isDirty() {
        return visible;
    }

    @Override
    public void setShader(@NotNull InventoryModule.InventorySettings config) {
        settings = config;
    }

    public class HotbarKeybindsRenderer extends AbstractLayoutElement {

        /**
         * Codes seen on the last pass; any slot whose code differs marks the node for rebuild.
         */
        private final int[] lastKeyCodes = new int[9];

        @Nullable
        private CacheableRenderNode adapter;
        private boolean lastHidden;
        private float lastScale;
        private int lastColor;

        @Override
        public @Nullable SceneNode getTooltip() {
            return adapter;
        }

        @Override
        public void renderBlur(BufferSource blurBufferSource, ZLayerMatrixStack matrixStack) {

        }

        @Override
        public int getWidth() {
            // Nine 20-unit slots plus 2, i.e. 182; render centers slot i at 20 × (i + 1) − 10,
            // which runs from 10 to 170.
            return 9 * 20 + 2;
        }

        @Override
        public void renderLayer(OverlayType layer) {
            // Height is set before the layer check so layout gets it on every pass: at scale 1.5
            // the spacing is (int) 12.0 = 12 and the height is 24.
            height = getScaledSpacing() * 2;

            if (layer != OverlayType.HUD_OVERLAY || !FeatureToggles.isEnabled()) {
                return;
            }

            CacheableRenderNode adapter = this.adapter;
            // A newly created node is always marked once, whatever the other checks find.
            boolean dirty = adapter == null;
            if (adapter == null) {
                adapter = new CacheableRenderNode("HotbarKeybinds", context -> render(OverlayType.HUD_OVERLAY, context));
                this.adapter = adapter;
            }

            for (int i = 0; i < 9; i++) {
                int key = getHotbarKeyCode(i + 1);
                if (key != lastKeyCodes[i]) {
                    lastKeyCodes[i] = key;
                    dirty = true;
                }
            }

            // Same condition render uses to skip drawing, so a change here must re-mark the
            // node.
            boolean hidden = MinecraftHelper.getCurrentScreen() != null
                || MinecraftHelper.getToasts() != null;

            float scale = this.getKeybindScale();

            int color = HotbarKeybindsElement.this.settings.hotbarKeybindColor.getChromaRgb();

            if (dirty
                || hidden != lastHidden
                || scale != lastScale
                || color != lastColor) {
                lastHidden = hidden;
                lastScale = scale;
                lastColor = color;
                // The node is re-marked only when a key, the hide state, the scale or the color
                // changed since the last pass; an unchanged pass leaves it as it was.
                adapter.setCacheable(true);
            }
        }

        public float getKeybindScale() {
            return (float) HotbarKeybindsElement.this.settings.hotbarKeybindScale;
        }

        public int getSlotSpacing() {
            return 8;
        }

        public int getScaledSpacing() {
            return (int) (getKeybindScale() * 8.0F);
        }

        @Override
        public void render(OverlayType layer, GuiContext guiContext) {
            // The MOD_LAYOUT layer draws regardless of open screens or toasts; every other layer
            // stops here.
            if (layer != OverlayType.MOD_LAYOUT
                && (MinecraftHelper.getCurrentScreen() != null
                || MinecraftHelper.getToasts() != null)) {
                return;
            }

            float scale = this.getKeybindScale();
            int keyColor = HotbarKeybindsElement.this.settings.hotbarKeybindColor.getChromaRgb();

            TextStyle2 keyStyle = Brushes.fromColorAntialiased(keyColor);

            Transform baseTransform = guiContext.createTransform();

            for (int i = 0; i < 9; i++) {
                String keyName = keyNameCache.getUnchecked(getHotbarKeyCode(i + 1)).toUpperCase();

                // Shrink long key names so they fit into a slot
                float autoScaling = Math.min(1, this.getWidth() / 4.5f / Fonts.stringWidth(keyName));

                float effectiveScale = scale * autoScaling;

                float slotCenterX = 20 * (i + 1) - 10;
                float unscaledTextWidth = Fonts.stringWidth(keyName);
                float centeringOffsetX = -unscaledTextWidth / 2.0f;

                // Moves to the slot center at half the height, scales, then shifts left by half
                // the unscaled text width. Because that shift comes after scaling, it equals half
                // the scaled width, so the text stays centered.
                org.joml.Matrix3x2f scaledMatrix = new org.joml.Matrix3x2f(baseTransform.getMat3x2())
                        .translate(slotCenterX, this.height / 2f)
                        .scale(effectiveScale, effectiveScale)
                        .translate(centeringOffsetX, 0);

                Transform scaledTransform = Transform.of2D(scaledMatrix, baseTransform.getZLevel());

                guiContext.getSceneCollector().submit(
                    new TextElement2(RenderStateKey.NORMAL, scaledTransform, 0, 0, TextSequence.of(keyName), keyStyle));
            }
        }

        @Override
        public AnchoredPosition getConfig() {
            return HotbarKeybindsElement.this.settings.hotbarKeybinds;
        }
    }

    @Override
    public void onReload() {
        super.onReload();
    }

    @Override
    public @NotNull InventoryModule.InventorySettings getShader() {
        return settings;
    }

    @Override
    public void setConfig(@NotNull ModuleConfig config) {
        // Only inventory module settings may be passed; anything else throws ClassCastException at
        // this cast.
        setShader((InventoryModule.InventorySettings) config);
    }

    @Override
    public @NotNull ModuleConfig getConfig() {
        return getShader();
    }

}
