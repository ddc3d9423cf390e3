/*
 * Sorts favourite worlds ahead of the rest by deciding compareTo early when CoreModule marks
 * exactly one of the two summaries as a favourite. When both or neither are favourites, the hook
 * sets no value and the vanilla comparison runs.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_34;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_34.class)
public abstract class LevelSummaryMixin {

    @Unique
    private static final ValueHolder<CoreModule> searchFeature =
        ModuleRegistry2.lazy(CoreModule.class);

    /**
     * The shadowed accessor supplies the string that isFavoriteWorld checks for each summary.
     */
    @Shadow
    public abstract String method_248();

    @Inject(
        method = "compareTo(Lnet/minecraft/world/level/storage/LevelSummary;)I",
        at = @At("HEAD"),
        cancellable = true
    )
    public void compareWithPriority(class_34 other, CallbackInfoReturnable<Integer> cir) {
        // getValue is used without a null check, so CoreModule must be registered whenever worlds
        // are sorted.
        CoreModule config = searchFeature.getValue();
        String thisSummary = method_248();
        String otherSummary = other.method_248();
        boolean thisHasPriority = config.isFavoriteWorld(thisSummary), otherHasPriority = config.isFavoriteWorld(otherSummary);

        // Example: a favourite compared with a non-favourite returns -1 and sorts first. The
        // reverse pair returns 1.
        if (thisHasPriority && !otherHasPriority)
            cir.setReturnValue(-1);
        else if (!thisHasPriority && otherHasPriority)
            cir.setReturnValue(1);
    }

}
