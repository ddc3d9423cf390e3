/*
 * Colors glint per item stack from user settings and prepares a grayed copy of the texture at
 * class_918.field_43087 so that it can be tinted. Each color query picks either the armor or the
 * item pair of settings, depending on whether the stack is armor. It then maps the chosen mode to
 * a packed color, where 0 means off. appliesTo combines that result with the enabled state, the
 * shinyPots setting and a class_1812 item check. initialize loads the texture once: it reads it
 * from the client, grays it, re-encodes it as PNG and registers it under GLINT_TEXTURE.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_1812;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_918;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.GLINT,
    secondaryType = @ModuleInfo2(
        translationKey = "wish.modulename.glint",
        iconUrl = "https://cdn.example/assets/game/mods/glint.svg",
        description = "wish.moduledescription.glint",
        keywords = {}))
public class GlintModule extends ModBase<GlintModule.Settings> {
    // Packed ARGB with full alpha. Its channels 0x80, 0x40 and 0xCC equal 128/64/204, the
    // defaultValue of both color settings.
    private static final int DEFAULT_COLOR = 0xFF8040CC;

    private final class_310 client;
    private final RuntimeResourceManager resources;

    @Inject
    GlintModule(final class_310 client, final RuntimeResourceManager resources) {
        super();
        this.client = client;
        this.resources = resources;
    }

    public boolean isEnabled() {
        return false;
    }

    // Returns 0 for OFF, which appliesTo treats as not applying. Any other result is a packed
    // color.
    public int getGlintColor(
            final class_1799 itemStack
    ) {
        final var isArmor = EquippableItems.isArmorStack(itemStack);
        final var mode =
                isArmor
                        ? this.config.armorMode
                        : this.config.itemMode;

        // Inside the arrow bodies, DEFAULT_COLOR resolves to the int constant above, while the
        // case label names the enum constant. CHROMA falls to default and receives
        // Fonts.rainbowColor().
        return switch (mode) {
            case OFF -> 0;
            case DEFAULT_COLOR -> DEFAULT_COLOR;
            case CUSTOM_COLOR ->
                    (isArmor
                            ? this.config.armorColor.getRGB()
                            : this.config.itemColor.getRGB());
            default -> Fonts.rainbowColor();
        };
    }

    public boolean appliesTo(
            final class_1799 itemStack
    ) {
        // Because of short-circuit order, getGlintColor runs only when the module is enabled and
        // shinyPots is on. The item check runs only when the color is non-zero.
        return this.isEnabled3()
                && this.config.shinyPots
                && this.getGlintColor(itemStack)
                != 0
                && itemStack.method_7909() instanceof class_1812;
    }

   // Only DEFAULT_COLOR matches; OFF, CUSTOM_COLOR and CHROMA all return false.
   public boolean isDefaultColor(
            final Settings.GlintMode glintMode
    ) {
        return glintMode == Settings.GlintMode.DEFAULT_COLOR;
    }

    @Override
    public void initialize() {
        super.initialize();

        // Runs after the base initialization. If loading stops early or fails, nothing is
        // registered under GLINT_TEXTURE.
        loadGlintTexture();
    }

    public static final class_2960 GLINT_TEXTURE = RuntimeResourceManager.createIdentifier("glint");

    private void loadGlintTexture() {
        try {
            var resourceOpt = client
            .method_1478()
            .method_14486(class_918.field_43087);

            // A missing resource is not treated as an error: the method returns without
            // registering anything.
            if (resourceOpt.isEmpty()) {
                return;
            }

            final var resource = resourceOpt.get();

            // try-with-resources closes the stream even when decoding or encoding throws.
            try (final var resourceInputStream = resource.method_14482()) {
                final var glintTextureImage = ImageIO.read(resourceInputStream);

                // The decoded image is grayed in place before it is re-encoded.
                toGrayscale(glintTextureImage);

                final var bytesCollector = new ByteArrayOutputStream();
                ImageIO.write(glintTextureImage, "PNG", bytesCollector);

                final byte[] imagesBytes = bytesCollector.toByteArray();

                // The supplier captures the byte array, so every texture it creates is built from
                // the same grayed PNG.
                resources.register(
                    GLINT_TEXTURE, () -> new MetadataImageTexture(imagesBytes, true, false));
                }
        } catch (IOException err) {
            // An IOException from reading or writing is printed, and initialization continues.
            err.printStackTrace();
        }
    }

    // Walks every pixel, keeps its alpha and replaces all three color channels with a single gray
    // value.
    public static void toGrayscale(BufferedImage image) {
        for (int x = 0; x < image.getWidth(); ++x) {
            for (int y = 0; y < image.getHeight(); ++y) {
                int rgb = image.getRGB(x, y);

                int alpha = (rgb >> 24) & 0xff;
                int red = (rgb >> 16) & 0xff;
                int green = (rgb >> 8) & 0xff;
                int blue = rgb & 0xff;

                // Luminance-weighted gray value, alpha is kept
                int relativeLum =
                        (int)
                        ((0.2126 * red) + (0.7152 * green) + (0.0722 * blue));

                // Example: red 200, green 100 and blue 50 give 42.52 + 71.52 + 3.61 = 117.65,
                // which is truncated to 117. The weights sum to 1, so the result stays within
                // 0..255.
                red = green = blue = relativeLum;

                // Each channel sits in its own byte, so adding them equals OR-ing them. An alpha
                // above 127 makes the int negative, which is still valid packed ARGB.
                rgb = (alpha << 24) + (red << 16) + (green << 8) + blue;

                image.setRGB(x, y, rgb);
            }
        }
    }

    // The @Order values group the settings as general (0-1), armor (10-12) and item (20-22). Each
    // color setting depends on its mode key having the value customColor.
    public static class Settings extends ModuleConfig {
        @Order(0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "shinyPots", translationKey = "wish.modules.glint.shinyPots", order = @Order(1))
        public boolean shinyPots;

        @Order(10)
        public ModDescriptor armorTitle = new ModDescriptor("wish.titles.armor");

        /**
         * Its key is mode, and armorColor's dependency refers to that key.
         */
        @SettingInfo(key = "mode", translationKey = "wish.commonterm.mode", defaultValue = "defaultColor",
                order = @Order(11))
        public GlintMode armorMode;

        @SettingInfo(key = "armorColor", translationKey = "wish.commonterm.color", defaultValue = "128/64/204",
                dependsOn = @Dependency(key = "mode", value = "customColor"), order = @Order(12))
        public Color armorColor;

        @Order(20)
        public ModDescriptor itemTitle = new ModDescriptor("wish.titles.item");

        /**
         * The item mode's key is item, and itemColor's dependency matches it.
         */
        @SettingInfo(key = "item", translationKey = "wish.commonterm.mode", defaultValue = "defaultColor",
                order = @Order(21))
        public GlintMode itemMode = GlintMode.DEFAULT_COLOR;

        @SettingInfo(key = "itemColor", translationKey = "wish.commonterm.color", defaultValue = "128/64/204",
                dependsOn = @Dependency(key = "item", value = "customColor"), order = @Order(22))
        public Color itemColor;

        public enum TargetType {
            @EnumOption(key = "item", translationKey = "Item")
            ITEM,

            @EnumOption(key = "model", translationKey = "Model")
            MODEL
        }

        /**
         * The option keys are the strings used by the defaultValue and dependency values above,
         * such as defaultColor and customColor.
         */
        public enum GlintMode {
            @EnumOption(key = "off", translationKey = "wish.commonterm.off")
            OFF,

            @EnumOption(key = "defaultColor", translationKey = "wish.modules.glint.GlintMode.defaultColor")
            DEFAULT_COLOR,

            @EnumOption(key = "customColor", translationKey = "wish.modules.glint.GlintMode.customColor")
            CUSTOM_COLOR,

            @EnumOption(key = "chroma", translationKey = "wish.modules.glint.GlintMode.chroma")
            CHROMA
        }
    }
}
