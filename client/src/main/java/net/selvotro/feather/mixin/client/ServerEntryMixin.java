/*
 * Draws an icon at the start of method_25343 for entries of the list targeted as
 * class_426$class_4195$class_4194, when LanguageUtil.shouldShowIcon accepts the entry's
 * field_41846 string. Extending class_4280.class_4281 makes the inherited method_73382 and
 * method_73384 callable directly. The icon is submitted as a rectangle through
 * MinecraftGuiRenderManager with the class_332 transform. It is placed relative to the current
 * screen's horizontal center and the entry's vertical middle.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.BackgroundRenderCommand;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.IconFactory;
import net.selvotro.feather.LanguageUtil;
import net.selvotro.feather.MinecraftGuiRenderManager;
import net.selvotro.feather.MinecraftHelper;
import net.selvotro.feather.RenderState;
import net.selvotro.feather.Textures;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4280;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net/minecraft/class_426$class_4195$class_4194")
public abstract class ServerEntryMixin extends class_4280.class_4281<ServerEntryMixin> {
    @Unique
    private static final Provider<MinecraftGuiRenderManager> renderManagerProvider = GuiceServices.getProvider(MinecraftGuiRenderManager.class);
    
    /**
     * Shadowed string that decides, through shouldShowIcon, whether this entry gets the icon.
     */
    @Shadow @Final String field_41846;

    // Draws an icon left of the entry when the address qualifies
    @Inject(method = "method_25343", at = @At("HEAD"))
    private void renderIcon(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
        if (!LanguageUtil.shouldShowIcon(this.getServerAddress())) {
            return;
        }

        int top = method_73382();
        int height = method_73384();

        class_310.method_1551();
        
        class_437 screen = MinecraftHelper.getCurrentScreen();
        int iconSize = 14;
        // Sits 130 units left of the screen's horizontal center. For example, field_22789 of 400
        // gives x 70.
        float posX = (screen.field_22789 / 2F) - 130;
        // Subtracting 7, half of iconSize, centers the icon on the entry's vertical midpoint. For
        // example, top 100 and height 36 give y 111, so the icon spans 111 to 125 and its middle
        // is 118, which is 100 plus 18.
        float posY = top + (height / 2F) - 7;
        // The width is iconSize times this factor, about 12.67 for the height of 14, while the
        // height stays 14.
        float aspect = 0.90467936F;

        MinecraftGuiRenderManager renderManager = renderManagerProvider.get();
        renderManager.submitRect(new BackgroundRenderCommand(
            RenderState.OPAQUE_NO_BLEND,
            GraphicsMatrixStack.of(guiGraphics).createTransform(),
            posX,
            posY,
            0,
            iconSize * aspect,
            iconSize,
            IconFactory.textureIcon(Textures.DAWN_ICON_TEXTURE, -1)
        ));
    }

    @Unique
    private String getServerAddress() {
        return this.field_41846;
    }
}
