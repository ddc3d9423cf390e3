/*
 * Reworks the player-list rows drawn by class_355 so a logo can sit before each name. In
 * method_1919 the first name-width measurement grows by 9. Each entry's GameProfile lookup also
 * starts a UUID resolution, and the first name draw is replaced by a logo draw followed by a name
 * submitted through MinecraftGuiRenderManager. In method_1922 the second argument passed to
 * method_45590 grows by 8. The UUID moves from captureUuid to drawPlayerName through a static
 * field, so an entry's GameProfile call must come before that entry's name draw.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.authlib.GameProfile;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.selvotro.feather.Brushes;
import net.selvotro.feather.CoreModule;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.MinecraftGuiRenderManager;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.PlayerUuidResolver;
import net.selvotro.feather.RenderStateKey;
import net.selvotro.feather.TextElement2;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ZLayerMatrixStack;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_5348;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_355.class)
public abstract class PlayerTabOverlayMixin {
    @Unique
    private static final Provider<MinecraftGuiRenderManager> renderManagerProvider = GuiceServices.getProvider(MinecraftGuiRenderManager.class);

    @Unique
    private static final ValueHolder<CoreModule> coreHolder = ModuleRegistry2.lazy(CoreModule.class);

    /**
     * Written by captureUuid and read by drawPlayerName. Only the most recent entry's future is
     * kept, and all instances share it.
     */
    @Unique
    private static CompletableFuture<UUID> pendingUuid = null;

    @WrapOperation(method = "method_1919", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_327;method_27525(Lnet/minecraft/class_5348;)I", ordinal = 0))
    private int addSpacing(class_327 instance, class_5348 formattedText, Operation<Integer> original) {
        // Adds 9 to the first method_27525 measurement in method_1919, so the computed layout
        // accounts for extra width next to each name.
        return original.call(instance, formattedText) + 9;
    }

    @WrapOperation(method = "method_1919",
                   at = @At(value = "INVOKE", target = "Lnet/minecraft/class_640;method_2966()Lcom/mojang/authlib/GameProfile;", ordinal = 1),
                   require = 1, allow = 1)
    private GameProfile captureUuid(class_640 instance, Operation<GameProfile> original) {
        // Ordinal 1 selects the second method_2966 call. require and allow of 1 make the mixin
        // fail to apply unless exactly one call matches.
        pendingUuid = PlayerUuidResolver.resolveUuid(instance);
        return original.call(instance);
    }

    @ModifyArg(method = "method_1922",
               at = @At(value = "INVOKE", target = "Lnet/minecraft/class_355;method_45590(IIILjava/util/UUID;Lnet/minecraft/class_332;I)V"),
               index = 1)
    private int shiftPosition(int value) {
        // Index 1 is the second int argument of method_45590. It is moved by 8 for every call from
        // method_1922.
        return value + 8;
    }

    @WrapOperation(method = "method_1919", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)V", ordinal = 0))
    private void drawPlayerName(class_332 guiGraphics, class_327 font, class_2561 text, int posX, int posY, int color, Operation<Void> original) {
        ZLayerMatrixStack matrices = GraphicsMatrixStack.of(guiGraphics);

        // Draw the logo first and shift the name right by its width
        CoreModule core = coreHolder.getValue();
        if (core != null) {
            // getNow(null) never blocks. If the UUID is not resolved yet, no logo is drawn this
            // frame and the name stays at its original x.
            UUID uuid = pendingUuid.getNow(null);
            if (uuid != null) {
                // The width returned by the logo renderer is added to posX. For example, posX 20
                // with a returned width of 9 draws the name at 29.
                posX += core.getLogoRenderer().renderFeatherIcon(matrices, uuid, posX, posY);
            }
        }

        // Submit the name on the next z layer
        matrices.nextZLayer();
        // The vanilla draw is never called, so this submission fully replaces it. The transform is
        // captured after nextZLayer, placing the name one layer above the logo. previousZLayer
        // then restores the stack for the rest of method_1919.
        renderManagerProvider.get().submitText(new TextElement2(
            RenderStateKey.NORMAL,
            matrices.createTransform(),
            posX,
            posY,
            TextSequence.ofComponent(text),
            Brushes.fromColorAntialiased(color)
        ));
        matrices.previousZLayer();
    }
}
