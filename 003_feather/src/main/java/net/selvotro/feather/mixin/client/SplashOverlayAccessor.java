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
    @Accessor("fadeIn")
    boolean f$fadeIn();

    @Mutable
    @Accessor("fadeIn")
    void f$fadeIn(boolean fadeIn);

    @Accessor("fadeInStart")
    long f$fadeInStart();

    @Accessor("fadeInStart")
    void f$fadeInStart(long fadeInStart);

    @Accessor("fadeOutStart")
    long f$fadeOutStart();

    @Accessor("fadeOutStart")
    void f$fadeOutStart(long fadeOutStart);

    @Accessor("field_17767")
    class_4011 f$reload();

    @Accessor("field_18218")
    Consumer<Optional<Throwable>> f$onFinish();

    /**
     * Mixin replaces these static bodies; the AssertionError is reached only if the accessor was
     * not applied.
     */
    @Mutable
    @Accessor("BRAND_BACKGROUND")
    static IntSupplier f$BRAND_BACKGROUND() {
        throw new AssertionError();
    }

    @Mutable
    @Accessor("BRAND_BACKGROUND")
    static void f$BRAND_BACKGROUND(IntSupplier backgroundSupplier) {
        throw new AssertionError();
    }
}
