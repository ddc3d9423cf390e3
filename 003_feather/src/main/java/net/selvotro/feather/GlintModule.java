/*
 * Works out the glint color for an item stack from user settings, with armor stacks and other
 * stacks configured separately, and decides whether a stack gets a glint at all. getGlintColor
 * picks the mode for the stack's category and maps it to a packed ARGB int, where 0 means no
 * glint, and shouldRenderGlint builds on that result. On initialize, the texture that the client's
 * resource manager returns for class_918.field_43087 is read, turned to grayscale in place,
 * encoded as PNG and registered under GLINT_TEXTURE in the injected RuntimeResourceManager.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_1812;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_918;

@Singleton
@ModuleInfo(
    id = ModuleSettings.GLINT,
    metadata = @ModuleMetadata(
        name = "feather.modulename.glint",
        icon = "https://assets.cdn.example/game/mods/glint.svg",
        description = "feather.moduledescription.glint",
        tags = {}
    )
)
public class GlintModule extends ModuleBase<GlintModule.GlintSettings> {

    // Packed ARGB: alpha 0xFF, red 0x80 = 128, green 0x40 = 64, blue 0xCC = 204, which is the same
    // color as the "128/64/204" default of both color settings.
    private static final int GLINT_COLOR = 0xFF8040CC;

    private final class_310 client;
    private final RuntimeResourceManager textureCache;

    @Inject
    GlintModule(
            final class_310 client,
            final RuntimeResourceManager textureCache
    ) {
        this.client = client;
        this.textureCache = textureCache;
    }

    // Returns 0 for OFF, which shouldRenderGlint reads as no glint. CUSTOM_COLOR uses
    // Color.getRGB, which packs alpha into the top byte, so an opaque custom color of 128/64/204
    // yields 0xFF8040CC, the same value as DEFAULT_COLOR.
    public int getGlintColor(class_1799 itemStack) {
        boolean isArmor = ArmorItemUtil.isTargetArmorStack(itemStack);
        GlintSettings.GlintMode category = isArmor ? ((GlintSettings) this.settings).armorMode : ((GlintSettings) this.settings).itemMode;

        return switch (category) {
            case OFF -> 0;
            case DEFAULT_COLOR -> GLINT_COLOR;
            case CUSTOM_COLOR -> !isArmor ? ((GlintSettings) this.settings).itemColor.getRGB() : ((GlintSettings) this.settings).armorColor.getRGB();
            case CHROMA -> RenderHelper.getChroma().getColor();
        };
    }

    public boolean isEnabled() {
        return false;
    }

    // All four checks must pass. Because && short-circuits, the color is computed only once the
    // module is active and shinyPots is on, and the item type test runs last.
    public boolean shouldRenderGlint(class_1799 itemStack) {
        return this.isActive()
                && ((GlintSettings) this.settings).shinyPots
                && this.getGlintColor(itemStack) != 0
                && (Object) itemStack.method_7909() instanceof class_1812;
    }

    public boolean isDefaultColor(GlintSettings.GlintMode mode) {
        return mode == GlintSettings.GlintMode.DEFAULT_COLOR;
    }


    @Override
    public void initialize() {
        super.initialize();

        this.loadGlintTexture();
    }

    public final static class_2960 GLINT_TEXTURE = RuntimeResourceManager.createIdentifier("glint");

    private void loadGlintTexture() {
        // Any IOException from reading or encoding is printed and swallowed, which leaves
        // GLINT_TEXTURE unregistered while initialize carries on.
        try (InputStream is = ((class_3298)this.client.method_1478().method_14486(class_918.field_43087).orElse(null)).method_14482()) {
            BufferedImage image = ImageIO.read(is);

            // Grayscale is applied before encoding, so the registered PNG bytes hold the gray
            // version.
            toGrayscale(image);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ImageIO.write(image, "PNG", output);
            byte[] bytes = output.toByteArray();

            // The supplier captures this one byte array and builds a new ByteResource from it on
            // each call.
            this.textureCache.register(GLINT_TEXTURE, () -> new ByteResource(bytes, true, false));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Mutates the image in place, keeping each pixel's alpha and replacing red, green and blue
    // with one luminance value. For example, 0xFF8040CC gives 0.2126*128 + 0.7152*64 + 0.0722*204
    // = 87.71, which truncates to 87 (0x57), so the pixel becomes 0xFF575757.
    public static void toGrayscale(BufferedImage image) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int p = image.getRGB(x, y);

                // Masking after the shift drops the sign bits that an arithmetic shift copies in
                // when alpha is 128 or more.
                int a = (p >> 24) & 0xff;
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;

                // weighted luminance
                int avg = (int)(0.2126 * r + 0.7152 * g + 0.0722 * b);

                // The weights sum to 1.0, so avg stays within 0..255 and the additions never carry
                // into a neighboring channel; they act like a bitwise OR.
                p = (a << 24) + (avg << 16) + (avg << 8) + avg;
                image.setRGB(x, y, p);
            }
        }
    }

    // Settings are grouped by SettingOrder: 0-1 general, 10-12 armor and 20-22 item. Each color
    // field depends on its mode key holding "customColor", which is the key of CUSTOM_COLOR.
    public static class GlintSettings extends ModuleConfig {
        @SettingOrder(order = 0)
        public SectionTitle generalTitle = new SectionTitle("feather.titles.general");
        @Setting(key = "shinyPots", name = "feather.modules.glint.shinyPots", position = @SettingOrder(order = 1))
        public boolean shinyPots;
        @SettingOrder(order = 10)
        public SectionTitle armorTitle = new SectionTitle("feather.titles.armor");
        /**
         * The armor mode is stored under key "mode" and the item mode under "item". The Dependency
         * annotations on the color fields name these exact keys, so renaming either one means
         * changing the matching dependency too.
         */
        @Setting(key = "mode", name = "feather.commonterm.mode", defaultValue = "defaultColor", position = @SettingOrder(order = 11))
        public GlintMode armorMode;
        @Setting(key = "armorColor", name = "feather.commonterm.color", defaultValue = "128/64/204", dependency = @Dependency(key = "mode", value = "customColor"), position = @SettingOrder(order = 12))
        public Color armorColor;
        @SettingOrder(order = 20)
        public SectionTitle itemTitle = new SectionTitle("feather.titles.item");
        @Setting(key = "item", name = "feather.commonterm.mode", defaultValue = "defaultColor", position = @SettingOrder(order = 21))
        public GlintMode itemMode = GlintMode.DEFAULT_COLOR;
        @Setting(key = "itemColor", name = "feather.commonterm.color", defaultValue = "128/64/204", dependency = @Dependency(key = "item", value = "customColor"), position = @SettingOrder(order = 22))
        public Color itemColor;

        public enum GlintMode {
            @EnumOption(key = "off", name = "feather.commonterm.off") OFF,
            @EnumOption(key = "defaultColor", name = "feather.modules.glint.GlintMode.defaultColor") DEFAULT_COLOR,
            @EnumOption(key = "customColor", name = "feather.modules.glint.GlintMode.customColor") CUSTOM_COLOR,
            @EnumOption(key = "chroma", name = "feather.modules.glint.GlintMode.chroma") CHROMA
        }

        public enum GlintTarget {
            @EnumOption(key = "item", name = "Item") ITEM,
            @EnumOption(key = "model", name = "Model") MODEL
        }
    }
}
