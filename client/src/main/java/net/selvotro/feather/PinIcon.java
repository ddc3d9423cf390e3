/*
 * Draws a small tinted check icon. The constructor sets a linear, repeating sampler on the texture
 * object and builds the tinted BoxStyle once per color, and each render call only submits a
 * rectangle.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;

import java.awt.Color;

import net.minecraft.class_12137;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Pin icon drawn with a tinted check texture.
 */
public class PinIcon extends BaseIdentifiedModule {

    private final class_2960 iconTexture = Identifiers.wishId("textures/gui/icon/check.png");
    public static final PinIcon WHITE_PIN = new PinIcon(Color.WHITE);
    private final BoxStyle pinTexture;

    public PinIcon(Color color) {
        super("pin");
        class_12137 minecraftLinearSampler = RenderSystem.getSamplerCache().method_75293(AddressMode.REPEAT, AddressMode.REPEAT, FilterMode.LINEAR, FilterMode.LINEAR, false);
        // Assigns the sampler to field_63613 of the object that method_4619 returns for this
        // texture, so the setting applies wherever that object is used.
        class_310.method_1551().method_1531().method_4619(iconTexture).field_63613 = minecraftLinearSampler;
        TextureView brush = TextureView.fromTextureTinted(iconTexture, color.getRGB());
        pinTexture = BoxStyle.BoxStyleBuilder.obtain().setBackground(brush).build();
    }

    @Override
    public void render(
            ZLayerMatrixStack matrixStack,
            int x,
            int y) {
        matrixStack.pushMatrix();
        matrixStack.translate(x - 8, y);
        matrixStack.scale(0.5f, 0.5f);
        // After translating by (x - 8, y) and scaling by 0.5, the 16 by 16 rect placed at (-16,
        // -8) covers screen x - 16 to x - 8 and y - 4 to y + 4.
        BackgroundRenderCommand rectData = new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), -16.0F, -8.0F, 0.0F, 16.0F, 16.0F, pinTexture);
        serviceProvider.get().submitRect(rectData);
        // Popping restores the stack state for the caller after the translate and scale.
        matrixStack.popMatrix();
    }

}
