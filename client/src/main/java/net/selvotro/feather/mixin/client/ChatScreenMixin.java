/*
 * Keeps the chat input showing '&' formatting codes while the translateFormattingCodes setting is
 * on. The first text placed into field_2471 during method_25426 has its section-sign codes turned
 * into '&' codes. At the start of method_2172, the field's current text is turned back into
 * section-sign codes. Both hooks read the setting from the CoreModule in coreHolder on every call,
 * so changing the setting takes effect at the next call.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_342;
import net.minecraft.class_422;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_422.class})
public class ChatScreenMixin {

   @Inject(
      method = {"method_2172"},
      at = {@At("HEAD")}
   )
   public void translateFormattingOnInit(CallbackInfo ci) {
      CoreModule core = coreHolder.getValue();
      if (core.getSettings().translateFormattingCodes) {
         // Each match becomes '§' followed by the pattern's first group. The field's text is
         // replaced before the rest of method_2172 runs.
         this.field_2471.method_1852(
            this.field_2471.method_1882().replaceAll(CoreModule.formattingCodeAmpPattern, "§$1")
         );
      }
   }

   // Only the first text set in method_25426 (ordinal 0) is wrapped.
   @WrapOperation(
      method = {"method_25426"},
      at = {@At(
         value = "INVOKE",
         target = "Lnet/minecraft/class_342;method_1852(Ljava/lang/String;)V",
         ordinal = 0
      )}
   )
   public void wrapTextInput(class_342 instance, String value, Operation<Void> operation) {
      CoreModule core = coreHolder.getValue();
      // With the setting off, the value passes through unchanged. With it on, section-sign codes
      // are shown as '&' codes, the reverse of the conversion above.
      if (!core.getSettings().translateFormattingCodes) {
         operation.call(new Object[]{instance, value});
      } else {
         operation.call(new Object[]{instance, value.replaceAll(CoreModule.formattingCodeSectionPattern, "&$1")});
      }
   }

   @Shadow
   private class_342 field_2471;

   @Shadow
   @Final
   private class_642 field_2469;

   // Resolved through ModuleRegistry2 on first use, and shared by every instance of this screen.
   @Unique
   private static final ValueHolder<CoreModule> coreHolder = ModuleRegistry2.lazy(CoreModule.class);
}
