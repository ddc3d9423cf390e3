/*
 * Brackets each renderNameTag call with calls on nameTagProvider.ya(), and can force
 * shouldShowName to true for some class_1309 entities. At the head of renderNameTag, the entity is
 * passed to md and the wo flag records whether it is a class_1309; ka also receives it in that
 * case. At the return, yR is called. onShouldShowName only ever sets true and otherwise leaves the
 * original result in place.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.bl;
import net.selvotro.feather.fB;
import net.selvotro.feather.lo;
import net.selvotro.feather.ya;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_897.class, priority = 1001)
public abstract class EntityRendererMixin<T extends class_1297> {

    @Shadow
    @Final
    protected class_898 field_4676;

    @Shadow
    protected float field_4673;

    @Unique
    private static final bl<fB> nameTagProvider = lo.ht(fB.class);
    @Unique
    private static final bl<ya> visibilityProvider = lo.ht(ya.class);

    @Inject(
            method = "renderNameTag",
            at = @At("HEAD")
    )
    public void beforeRenderNameTag(class_1297 entity, class_2561 text, class_4587 poseStack, class_4597 buffer, int packedLight, CallbackInfo ci) {
        fB nameTag = nameTagProvider.ya();
        // md receives every entity, but ka is reached only for class_1309 instances, with wo
        // telling which of the two cases applies.
        nameTag.md(entity);
        if (entity instanceof class_1309 livingEntity) {
            nameTag.wo(true);

            nameTag.ka(livingEntity);
        } else {
            nameTag.wo(false);
        }
    }

    @Inject(
            method = "renderNameTag",
            at = @At("RETURN")
    )
    public void afterRenderNameTag(class_1297 entity, class_2561 text, class_4587 poseStack, class_4597 buffer, int packedLight, CallbackInfo ci) {
        // Runs only on a normal return, so an exception thrown inside renderNameTag skips this
        // call.
        nameTagProvider.ya().yR();
    }

    @Inject(method = "shouldShowName", at = @At("HEAD"), cancellable = true)
    private void onShouldShowName(T entity, CallbackInfoReturnable<Boolean> cir) {
        fB nameTag = nameTagProvider.ya();
        // When bz() is false the method returns without touching cir, so the original
        // shouldShowName logic decides.
        if(!nameTag.bz()) return;

        if (!(entity instanceof class_1309 livingEntity)) {
            return;
        }

        fB.te cfg = nameTag.bo();

        // A class_1308 with aDF set returns true before aDE is consulted, even if it is also a
        // class_1321.
        if (cfg.aDF && livingEntity instanceof class_1308) {
            cir.setReturnValue(true);
        } else if (cfg.aDE && livingEntity instanceof class_1321) {
            class_1321 pet = (class_1321) livingEntity;

            // The local player is passed to method_6171 as the owner to check.
            class_1309 localPlayer = class_310.method_1551().field_1724;
            // When field_1724 is null the ownership check is skipped and the original result
            // stands.
            if (localPlayer != null && pet.method_6171(localPlayer)) {
                cir.setReturnValue(true);
            }
        }
    }
}
