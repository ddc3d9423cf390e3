// Stand-in for the game class net.minecraft.class_7172 (intermediary name), an option: holds its value and runs its
// change callback when a new value differs; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.Objects;
import java.util.function.Consumer;

public class class_7172<T> {
    private final Consumer<T> field_37867;
    private T field_37868;

    public class_7172() { this((T) null); }
    public class_7172(T value) { this.field_37868 = value; this.field_37867 = v -> {}; }
    // The game's constructor: the option's translation key, how it is shown and kept, its default value and its change callback.
    public class_7172(String key, class_7277<T> tooltip, class_7303<T> valueText, class_7178<T> callbacks, Codec<T> codec, T defaultValue, Consumer<T> changeCallback) {
        this.field_37868 = defaultValue;
        this.field_37867 = changeCallback;
    }

    public void method_41748(T a0) {
        if (!Objects.equals(this.field_37868, a0)) {
            this.field_37868 = a0;
            this.field_37867.accept(a0);
        }
    }
    public T method_41753() { return this.field_37868; }
    public static class_7172<Boolean> method_42402(String a0, boolean a1) { return new class_7172<>(a1); }

    public interface class_7277<T> {}
    public interface class_7303<T> {}
    public interface class_7178<T> {}
}
