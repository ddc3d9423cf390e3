/*
 * Adjusts how the item model generator builds side elements. The getDirection wrapper stores each
 * span's direction in a thread-local, and the List.add wrapper reads it to offset the new
 * element's bounds. createOrExpandSpan is replaced by expandOrCreateSpan. Turning on
 * disableStitchedItemTextures in the graphics module restores vanilla for both the bounds and span
 * creation. With no module, both changes stay active.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.selvotro.feather.GraphicsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2350;
import net.minecraft.class_785;
import net.minecraft.class_801;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_801.class)
public abstract class ItemModelGeneratorMixin {

    @Unique
    private static final ValueHolder<GraphicsModule> graphicsProvider =
            ModuleRegistry2.lazy(GraphicsModule.class);

    /**
     * For field_11033 and field_11036, this value is subtracted from from.x and from.z and added
     * to to.x and to.z. For field_11034 and field_11039, it widens z the same way, but is added to
     * from.y and subtracted from to.y.
     */
    @Unique
    private static final double largeInset = 0.0175D;

    /**
     * This value moves from and to by the same amount along the remaining axis (y for field_11033
     * and field_11036, x for the other two), so the element shifts without changing thickness.
     */
    @Unique
    private static final double smallInset = 0.001D;

    /**
     * Set by captureSpanDirection and read by the next List.add in the same createSideElements
     * pass. Kept per thread, so concurrent callers each see their own direction.
     */
    @Unique
    private static final ThreadLocal<class_2350> spanDirectionPerThread = new ThreadLocal<>();

    @WrapOperation(
            method = "createSideElements",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/block/model/ItemModelGenerator$SpanFacing;getDirection()Lnet/minecraft/core/Direction;"
            )
    )
    private static class_2350 captureSpanDirection(
            class_801.class_803 facing,
            Operation<class_2350> operation
    ) {
        class_2350 direction = operation.call(facing);
        // The value stays on this thread until the next getDirection call overwrites it.
        spanDirectionPerThread.set(direction);
        return direction;
    }

    /**
     * Finds a span with the same facing whose method_3486 equals primary and whose method_3485
     * equals secondary - 1. That span is extended with method_3483; if none matches, a new span is
     * appended. Example: method_3491 true, n = 3, span = 5 gives primary 3 and secondary 5. A span
     * with method_3486 3 and method_3485 4 is extended with 5; otherwise new span(facing, 5, 3) is
     * added.
     */
    @Unique
    private static void expandOrCreateSpan(List<class_801.class_802> spanList,
                                           class_801.class_803 facing, int span, int n) {
        class_801.class_802 current = null;

        for (class_801.class_802 candidate : spanList) {
            if (candidate.method_3484() != facing) {
                continue;
            }

            int primary = facing.method_3491() ? n : span;
            if (candidate.method_3486() != primary) {
                continue;
            }

            int secondary = facing.method_3491() ? span : n;
            if (candidate.method_3485() == secondary - 1) {
                current = candidate;
                // Stops at the first match, so only one span is extended even if several qualify.
                break;
            }
        }

        // trackedSpan uses the same choice as secondary, so an extended span's method_3485 becomes
        // exactly the value the next continuous call checks against, minus one.
        int trackedSpan = facing.method_3491() ? span : n;
        if (current == null) {
            spanList.add(new class_801.class_802(
                    facing,
                    trackedSpan,
                    facing.method_3491() ? n : span
            ));
        } else {
            current.method_3483(trackedSpan);
        }
    }

    @WrapOperation(
            method = "createSideElements",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/List;add(Ljava/lang/Object;)Z"
            )
    )
    private static boolean adjustSpanElementBounds(List<Object> elements,
                                                   Object value,
                                                   Operation<Boolean> operation) {
        // The cast assumes every add in createSideElements receives an element of this class;
        // anything else throws.
        class_785 element = (class_785) value;
        GraphicsModule feature = graphicsProvider.getValue();

        // Bounds are offset when the module is absent or disableStitchedItemTextures is off.
        if (feature == null ||
                !feature.getConfig().disableStitchedItemTextures) {

            Vector3f from = element.comp_3727();
            Vector3f to = element.comp_3728();

            // The switch reads the direction stored by the latest getDirection call on this
            // thread, so getDirection must run before each add. Example for field_11033: from (2,
            // 0, 3) becomes about (1.9825, 0.001, 2.9825).
            switch (spanDirectionPerThread.get()) {
                case field_11033:
                    from.set((float) (from.x() - largeInset), (float) (from.y() + smallInset), (float) (from.z() - largeInset));
                    to.set((float) (to.x() + largeInset), (float) (to.y() + smallInset), (float) (to.z() + largeInset));
                    break;
                case field_11036:
                    from.set((float) (from.x() - largeInset), (float) (from.y() - smallInset), (float) (from.z() - largeInset));
                    to.set((float) (to.x() + largeInset), (float) (to.y() - smallInset), (float) (to.z() + largeInset));
                    break;
                case field_11034:
                    from.set((float) (from.x() + smallInset), (float) (from.y() + largeInset), (float) (from.z() - largeInset));
                    to.set((float) (to.x() + smallInset), (float) (to.y() - largeInset), (float) (to.z() + largeInset));
                    break;
                case field_11039:
                    from.set((float) (from.x() - smallInset), (float) (from.y() + largeInset), (float) (from.z() - largeInset));
                    to.set((float) (to.x() - smallInset), (float) (to.y() - largeInset), (float) (to.z() + largeInset));
                    break;
                // All other direction constants leave the element's bounds as built.
                default:
                    break;
            }
        }

        // Every path ends here, so the element is added through the original call whether or not
        // it was adjusted.
        return operation.call(elements, element);
    }

    /**
     * When the module resolves with disableStitchedItemTextures on, the hook returns and vanilla
     * span creation runs. Otherwise the replacement runs and the original is cancelled.
     */
    @Inject(method = "createOrExpandSpan", at = @At("HEAD"), cancellable = true)
    private static void cancelDefaultSpanCreation(
            List<class_801.class_802> elements,
            class_801.class_803 facing,
            int n,
            int span,
            CallbackInfo callback
    ) {
        GraphicsModule feature = graphicsProvider.getValue();

        if (feature != null &&
                feature.getConfig().disableStitchedItemTextures) {
            return;
        }

        // Arguments go by position: this hook's n fills the helper's span parameter, and this
        // hook's span fills its n.
        expandOrCreateSpan(elements, facing, n, span);
        callback.cancel();
    }
}
