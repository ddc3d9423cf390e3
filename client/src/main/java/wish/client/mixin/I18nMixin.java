/*
 * Rewrites translation keys before lookup and post-processes the translated text. Keys starting
 * with "feather." or "dawn." are mapped to "wish.", and "featherui." to "wishui."; for example,
 * "feather.menu.play" is looked up as "wish.menu.play". The returned string goes through
 * WishDrawHelper.sanitizeAndTranslate.
 */
package wish.client.mixin;

import net.minecraft.class_1074;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import wish.client.ui.WishDrawHelper;

@Mixin(class_1074.class)
public class I18nMixin {

    /**
     * With argsOnly at HEAD, the returned string replaces the key argument before the original
     * lookup runs.
     */
    @ModifyVariable(method = "method_4662", at = @At("HEAD"), argsOnly = true)
    private static String onTranslateKey(String key) {
        if (key == null) {
            return key;
        }
        if (key.startsWith("feather.")) {
            return "wish." + key.substring("feather.".length());
        }
        if (key.startsWith("featherui.")) {
            return "wishui." + key.substring("featherui.".length());
        }
        if (key.startsWith("dawn.")) {
            return "wish." + key.substring("dawn.".length());
        }
        return key;
    }

    @Inject(method = "method_4662", at = @At("RETURN"), cancellable = true)
    private static void onTranslateReturn(String key, Object[] params, CallbackInfoReturnable<String> cir) {
        String translated = cir.getReturnValue();
        if (translated == null) {
            return;
        }

        String sanitized = WishDrawHelper.sanitizeAndTranslate(translated);
        // The result is replaced only when the helper returns a non-null string that differs;
        // otherwise the original translation stands.
        if (sanitized != null && !sanitized.equals(translated)) {
            cir.setReturnValue(sanitized);
        }
    }
}
