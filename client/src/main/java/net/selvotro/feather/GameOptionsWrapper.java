/*
 * Wraps the client's options object in typed option accessors, so callers can read and write
 * settings without handling the game's option types. One instance is built eagerly when the class
 * loads, from the client that class_310.method_1551 returns. Most options are created once in the
 * constructor. Each option pairs a setter with a getter, taken either straight from a class_7172
 * option or from lambdas that convert the value. setValue changes the options object directly, and
 * saveOptions is a separate step that callers decide when to take.
 */
package net.selvotro.feather;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_4063;
import net.minecraft.class_7172;

public class GameOptionsWrapper {

    /**
     * Built in the static initializer. If method_1551 returns null at that point, the constructor
     * throws on client.field_1690 and class initialization fails. The options reference is
     * captured once and never refreshed.
     */
    private static final GameOptionsWrapper INSTANCE = new GameOptionsWrapper(
            class_310.method_1551()
    );

    /**
     * The single options object that every accessor reads and writes; it is captured at
     * construction.
     */
    private final class_315 options;

    private final GameOptionsWrapper.DoubleOption fieldOfViewOption;
    private final GameOptionsWrapper.BooleanOption fullscreenOption;
    private final GameOptionsWrapper.DoubleOption renderDistanceOption;
    private final GameOptionsWrapper.DoubleOption brightnessOption;
    private final GameOptionsWrapper.IntOption guiScaleOption;
    private final GameOptionsWrapper.BooleanOption vsyncOption;
    private final GameOptionsWrapper.BooleanOption cloudsOption;
    private final GameOptionsWrapper.DoubleOption mouseSensitivityOption;
    private final GameOptionsWrapper.DoubleOption chatOpacityOption;
    private final GameOptionsWrapper.DoubleOption chatScaleOption;
    private final GameOptionsWrapper.DoubleOption chatWidthOption;
    private final GameOptionsWrapper.IntOption maxFpsOption;

    public static GameOptionsWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private, so outside code goes through getInstance; classes in this package could
     * still build another wrapper around a different client.
     */
    GameOptionsWrapper(
            class_310 client
    ) {
        this.options = client.field_1690;
        this.fieldOfViewOption = new DoubleOption(this.options.method_42550());
        // The game's view distance, in chunks; the setter truncates.
        this.renderDistanceOption = new DoubleOption(
                (value) -> options
                        .method_42503()
                        .method_41748((int) value),
                () -> options.method_42503().method_41753()
        );
        this.fullscreenOption = new BooleanOption(this.options.method_42446());
        this.brightnessOption = new DoubleOption(this.options.method_42495());
        this.guiScaleOption = new IntOption(this.options.method_42474());
        this.vsyncOption = new BooleanOption(this.options.method_42433());
        // The game's clouds are a mode: on is its fancy clouds and off none, as the game reads an old on/off value.
        this.cloudsOption = new BooleanOption(
                (value) -> options.method_42528().method_41748(class_4063.values()[value ? 2 : 0]),
                () -> options.method_42528().method_41753() != class_4063.values()[0]
        );
        // The clouds getter above treats every mode except values()[0] as on. A mode at index 1
        // therefore reads back as true, but after setValue(true) the stored mode is values()[2].
        this.mouseSensitivityOption = new DoubleOption(options.method_42546());
        this.chatOpacityOption = new DoubleOption(options.method_42556());
        this.chatScaleOption = new DoubleOption(options.method_41801());
        this.chatWidthOption = new DoubleOption(options.method_42556());
        this.maxFpsOption = new IntOption(options.method_42524());
    }

    /**
     * Forwards to method_1640 on the options object. None of the option setters call this, so
     * callers decide when to run it after changing values.
     */
    public void saveOptions() {
        this.options.method_1640();
    }

    public GameOptionsWrapper.BooleanOption getFullscreenOption() {
        return this.fullscreenOption;
    }

    public GameOptionsWrapper.DoubleOption getFieldOfViewOption() {
        return this.fieldOfViewOption;
    }

    public GameOptionsWrapper.DoubleOption getRenderDistanceOption() {
        return this.renderDistanceOption;
    }

    public GameOptionsWrapper.DoubleOption getBrightnessOption() {
        return this.brightnessOption;
    }

    public GameOptionsWrapper.IntOption getGuiScaleOption() {
        return this.guiScaleOption;
    }

    public GameOptionsWrapper.BooleanOption getVsyncOption() {
        return this.vsyncOption;
    }

    /**
     * Unlike the other getters, this builds a new BooleanOption on each call. Every instance wraps
     * the same underlying option, so they all read and write the same value.
     */
    public GameOptionsWrapper.BooleanOption getBobViewOption() {
        return new BooleanOption(this.options.method_42448());
    }

    public GameOptionsWrapper.BooleanOption getCloudsOption() {
        return this.cloudsOption;
    }

    public GameOptionsWrapper.DoubleOption getMouseSensitivityOption() {
        return this.mouseSensitivityOption;
    }

    public GameOptionsWrapper.DoubleOption getChatOpacityOption() {
        return this.chatOpacityOption;
    }

    public GameOptionsWrapper.DoubleOption getChatScaleOption() {
        return this.chatScaleOption;
    }

    public GameOptionsWrapper.DoubleOption getChatWidthOption() {
        return this.chatWidthOption;
    }

    public GameOptionsWrapper.IntOption getMaxFpsOption() {
        return this.maxFpsOption;
    }

    /**
     * Reads field_1842 directly; it is the same flag that isDebugOverlayVisible negates.
     */
    public boolean isHudHidden() {
        return this.options.field_1842;
    }

    /**
     * True while the debug overlay is shown (the first condition of isDebugOverlayVisible).
     */
    public boolean canShowEmotes() {
        return class_310.method_1551().field_61504.method_72776();
    }

    /**
     * True only when the field_61504 check passes and field_1842 is false. It fetches the client
     * again on each call instead of using the captured options.
     */
    public boolean isDebugOverlayVisible() {
        class_310 mc = class_310.method_1551();
        return mc.field_61504.method_72776() && !mc.field_1690.field_1842;
    }

    /**
     * Returns the array that the options object holds, not a copy, so writing into it changes the
     * options object's own bindings.
     */
    public class_304[] getKeyBindings() {
        return this.options.field_1839;
    }

    public class_304 getSprintKey() {
        return this.options.field_1867;
    }

    public class_304 getSneakKey() {
        return this.options.field_1832;
    }

    public float scaleValue(float value) {
        return this.options.method_19343(value);
    }

    /**
     * Writes field_1914 directly on the options object and does not save.
     */
    public void setVisibilityFlag(boolean value) {
        this.options.field_1914 = value;
    }

    public boolean getVisibilityFlag() {
        return this.options.field_1914;
    }

    /**
     * Generic setter/getter pairing that works on boxed values through a Consumer and a Supplier,
     * in the same shape as the typed option classes below.
     */
    public static class ValueAccessor<T> {
        private final Consumer<T> consumer;
        private final Supplier<T> supplier;

        ValueAccessor(Consumer<T> consumer, Supplier<T> supplier) {
            this.consumer = consumer;
            this.supplier = supplier;
        }

        public void set(T value) {
            this.consumer.accept(value);
        }

        public T get() {
            return this.supplier.get();
        }
    }

    /**
     * Stores only a setter and a getter and keeps no value of its own, so getValue goes through
     * the getter on every call and sees changes made elsewhere.
     */
    public static class BooleanOption {
        private final BooleanCallback setter;
        private final BooleanSupplier getter;

        /**
         * Binds to method_41748 and method_41753 of one option object. These are the same two
         * methods the lambda-based options call, so both forms behave alike.
         */
        BooleanOption(class_7172<Boolean> booleanOption) {
            this(booleanOption::method_41748, booleanOption::method_41753);
        }

        /**
         * Public, unlike the other option constructors, so code outside the package can back a
         * BooleanOption with its own callbacks.
         */
        public BooleanOption(BooleanCallback setter, BooleanSupplier getter) {
            this.setter = setter;
            this.getter = getter;
        }

        public void setValue(boolean value) {
            this.setter.accept(value);
        }

        public boolean getValue() {
            return this.getter.getAsBoolean();
        }
    }

    public static class IntOption {
        private final IntConsumer setter;
        private final IntSupplier getter;

        /**
         * In this form, setValue's int is autoboxed before it reaches method_41748.
         */
        IntOption(class_7172<Integer> intOption) {
            this(intOption::method_41748, intOption::method_41753);
        }

        IntOption(IntConsumer setter, IntSupplier getter) {
            this.setter = setter;
            this.getter = getter;
        }

        public void setValue(int value) {
            this.setter.accept(value);
        }

        public int getValue() {
            return this.getter.getAsInt();
        }
    }

    public static class DoubleOption {
        private final DoubleConsumer setter;
        private final DoubleSupplier getter;

        /**
         * The two-callback constructor lets renderDistanceOption present an int setting as a
         * double that truncates on write: setValue(12.9) stores 12 and getValue then returns 12.0.
         */
        DoubleOption(class_7172<Double> doubleOption) {
            this(doubleOption::method_41748, doubleOption::method_41753);
        }

        DoubleOption(DoubleConsumer setter, DoubleSupplier getter) {
            this.setter = setter;
            this.getter = getter;
        }

        /**
         * No range check is done here; any clamping or rejection is left to the wrapped setter.
         */
        public void setValue(double value) {
            this.setter.accept(value);
        }

        public double getValue() {
            return this.getter.getAsDouble();
        }
    }
}
