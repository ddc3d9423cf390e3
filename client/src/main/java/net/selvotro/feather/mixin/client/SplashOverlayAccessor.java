/*
 * Exposes private fields of the mixin target class through generated getters and setters: a
 * fade-in flag, fade-in and fade-out start times, a reload object, a finish callback and a static
 * IntSupplier. Each getter and setter pair names the same field string, so both read and write one
 * field, and @Mutable lets a setter write a field declared final.
 */
package net.selvotro.feather.mixin.client;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import net.minecraft.class_4011;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_425.class)
public interface SplashOverlayAccessor {
    @Mutable
    @Accessor("field_18219")
    boolean f$fadeIn();

    @Mutable
    @Accessor("field_18219")
    void f$fadeIn(boolean fadeIn);

    @Accessor("field_18220")
    long f$fadeInStart();

    @Accessor("field_18220")
    void f$fadeInStart(long fadeInStart);

    @Accessor("field_17771")
    long f$fadeOutStart();

    @Accessor("field_17771")
    void f$fadeOutStart(long fadeOutStart);

    /**
     * Only getters exist for the reload object and the finish callback, so callers can read them
     * but never replace them.
     */
    @Accessor("field_17767")
    class_4011 f$reload();

    @Accessor("field_18218")
    Consumer<Optional<Throwable>> f$onFinish();

    /**
     * Mixin replaces these static bodies; the AssertionError is reached only if the accessor was
     * not applied.
     */
    @Mutable
    @Accessor("field_25041")
    static IntSupplier f$BRAND_BACKGROUND() {
        throw new AssertionError();
    }

    @Mutable
    @Accessor("field_25041")
    static void f$BRAND_BACKGROUND(IntSupplier backgroundSupplier) {
        throw new AssertionError();
    }
}
