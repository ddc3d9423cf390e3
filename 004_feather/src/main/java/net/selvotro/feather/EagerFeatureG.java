/*
 * Draws the key bound to each of the nine hotbar slots as a text label, laid out across a 182-wide
 * HUD strip. The inner renderer's two-argument layout looks up each slot's key binding id, turns
 * it into an abbreviated label through a small cache, and submits one scaled, centred text item
 * per slot to the HUD render state. The settings object passed to setSettings supplies scale,
 * colour and anchor, and it must be set before any layout runs. Visibility combines the start/stop
 * flag with the enabled and showInHud settings.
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
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

/**
 * Registered only as a HUD element. All drawing happens in HotbarKeysRenderer.layout(OverlayType,
 * HudRenderState), and render is empty.
 */
@Registration(element = @Element(type = EagerFeatureG.HotbarKeysRenderer.class), mode = Registration.Mode.ONLY_HUD_ELEMENT)
public class EagerFeatureG extends HudContainer<FeatureConfig.FeatureSettings> implements Feature {
    FeatureConfig.FeatureSettings settings;
    protected final class_310 client;
    protected boolean visible2 = true;

    public class HotbarKeysRenderer extends HudElement {
        @Override
        public void render(RenderBufferSource buffers) {
        }

        @Override
        public int getWidth() {
            return 182;
        }

        @Override
        public void layout(OverlayType displaySettings) {
            // Height is twice the scaled text height. For example, scale 1.5 gives (int) 12 and a
            // height of 24; the labels are centred vertically at half of it.
            this.height = this.getScaledHeight2() * 2;
        }

        public float getScale2() {
            return (float) settings.scale;
        }

        public int getPadding() {
            return 8;
        }

        public int getScaledHeight2() {
            // Truncates to int, so scale 1.3 gives 10 rather than 10.4.
            return (int) (this.getScale2() * 8);
        }

        @Override
        public void layout(OverlayType displaySettings, HudRenderState menuHolder) {
            // Outside the layout editor, the labels are hidden whenever a screen is open or
            // method_18506 returns non-null.
            if (displaySettings != OverlayType.MOD_LAYOUT && (client.field_1755 != null || client.method_18506() != null)) {
                return;
            }
            float scale = this.getScale2();
            RenderState2 textStyle = IconFactory.solidWithShadow(settings.colorSetting.getColor());
            MatrixHolder transform = menuHolder.wrapRenderSource();
            for (int keyIdx = 0; keyIdx < 9; keyIdx++) {
                // Looked up every frame by key id. Because the cache key is the id, rebinding a
                // key produces a new entry instead of reusing the old label.
                String str = labelCache.getUnchecked((getHotbarKeyId(keyIdx + 1)));
                str = str.toUpperCase();
                // Wide labels shrink. The limit is 182 / 4.5, about 40.4 units, so a 60-wide label
                // gets a factor of about 0.67 on top of the element scale, while narrower labels
                // keep the full scale.
                float strScale = scale * Math.min(1, (this.getWidth() / 4.5f) / ItemRenderUtil.getStringWidth(str));
                // Slot centres sit 20 apart starting at 10: 10, 30, up to 170.
                float offsetX = 20 * (keyIdx + 1) - 10;
                float offsetY = 0;
                // Negative half of the unscaled text width. It is applied after the scale, so the
                // text is centred on the slot in text units.
                float strWidth = -ItemRenderUtil.getStringWidth(str) / 2.0f;
                MatrixHolder mat = null;
                // Each label works on its own copy of the current pose, so one label's translate
                // and scale never carry into the next. The 2D branch keeps the source depth.
                if (transform.is2D()) {
                    Matrix3x2f pose = new Matrix3x2f(transform.getMat3x2());
                    pose.translate(offsetX, this.height / 2.0f);
                    pose.scale(strScale, strScale);
                    pose.translate(strWidth, offsetY);
                    mat = MatrixHolder.of2D(pose, transform.getDepth());
                } else {
                    Matrix4f pose = new Matrix4f(transform.getMat4());
                    pose.translate(offsetX, this.height / 2.0f, 0);
                    pose.scale(strScale, strScale, 1);
                    pose.translate(strWidth, offsetY, 0);
                    mat = MatrixHolder.of3D(pose);
                }
                menuHolder.getModelRenderer().submitSceneData(new StyledLabel(HashedKey.PRIMARY, mat, 0, 0, FormattedText.fromString(str), textStyle));
            }
        }

        @Override
        public AnchoredPosition getLayoutContext() {
            return settings.hudElement;
        }
    }
    /**
     * Holds at most nine entries, one per hotbar key. A miss calls getHotbarKeyLabel with the key
     * id.
     */
    final LoadingCache<Integer, String> labelCache = CacheBuilder.newBuilder()
            .maximumSize(9)
            .build(
                    new CacheLoader<Integer, String>() {
                        @Override
                        @NotNull
                        public String load(@NotNull Integer bind) {
                            return getHotbarKeyLabel(bind);
                        }
                    }
            );

    @Inject
    EagerFeatureG(class_310 client) {
        this.client = client;
    }


    @Override
    public boolean isEnabledSetting() {
        return getSettings().hudElement.enabled;
    }

    @Override
    public void setEnabledSetting(boolean enabled) {
        getSettings().hudElement.enabled = enabled;
    }

    @Override
    public void registerCallbacks() {
        // Registers no listeners; it only runs one onTick pass.
        onTick();
    }

    /**
     * Returns the id of the first binding whose name equals valueName. Mouse buttons get 100001
     * added so their ids do not collide with keyboard codes, and -10000000 means no binding
     * matched.
     */
    private static int findKeyBindingId(String valueName) {
        var mc = DisplayManager.getInstance();
        for (class_304 keyBinding : mc.getKeyBindings()) {
            boolean isMouse = ((KeyMappingAccessor) keyBinding).getKey().method_1442() == class_3675.class_307.field_1672;
            int keyId = GameAccess.getKeyBindingCode(keyBinding) + (isMouse ? 100001 : 0);
            if(keyBinding.method_1431().equals(valueName)) {
                return keyId;
            }
        }
        return -10000000;
    }


    public static int getHotbarKeyId(int hotbarId) {
        return findKeyBindingId("key.hotbar." + hotbarId);
    }

    /**
     * Example: a name whose translated text is "Left Shift" becomes "L. SHIFT", and "Page Up"
     * becomes "PG. U.". The replacements run in the order written and apply anywhere in the text,
     * including inside longer words.
     */
    public static String getHotbarKeyLabel(int hotbarKey) {
        String keyName = KeyCodeFactory.forKeyCode(hotbarKey).getName();

        // Abbreviate common words in key names
        keyName = TextUtil2.translate(keyName)
                .toUpperCase()
                .replaceAll("BUTTON", "BTTN")
                .replaceAll("LEFT", "L.")
                .replaceAll("RIGHT", "R.")
                .replaceAll("DOWN", "D.")
                .replaceAll("UP", "U.")
                .replaceAll("MIDDLE", "MID.")
                .replaceAll("PRINT", "PRT.")
                .replace("PAGE", "PG.");

        return keyName;
    }


    @Override
    public void onStart2() {
        super.onStart2();
        visible2 = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        visible2 = false;
    }

    @Override
    public boolean shouldRender() {
        // Shown only when started, enabled and set to show in the HUD. onStop hides the element
        // without changing any settings.
        return (visible2 && isEnabledSetting()) && getSettings().showInHud;
    }

    @Override
    public boolean isVisible4() {
        return visible2;
    }

    @Override
    public void setSettings(@NotNull FeatureConfig.FeatureSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onTick() {
        super.onTick();
    }

    @Override
    @NotNull
    public FeatureConfig.FeatureSettings getSettings() {
        return settings;
    }
}
