/*
 * Wraps five chat-related game options as ObservedValue properties. Each property is seeded from
 * its option's current value and wired so that later changes are pushed back to the option.
 * getInstance serves one lazily created shared object, and setOption lets callers set a property
 * by its option key. registerOption collects names reported elsewhere, and verifyOptions asserts
 * that every key in properties is among them, so names must be registered before verifying.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.functions.Consumer;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_315;

import org.jetbrains.annotations.Nullable;

public class ChatOptionsProperties {

    // Singleton instance
    private static ChatOptionsProperties instance;

    // Option names reported as existing on this Minecraft version, checked by verifyOptions
    private static final Set<String> registeredOptions = new HashSet<>();

    // Fields
    //@formatter:off
    private final  class_315                                     options;
    private final  ObservedValue<Double>                                 textBackgroundOpacity;
    private final  ObservedValue<Double>                                 chatOpacity;
    private final  ObservedValue<Double>                                 chatWidth;
    private final  ObservedValue<Double>                                 chatLineSpacing;
    private final  ObservedValue<Double>                                 chatScale;
    /**
     * Keyed by option name; only properties created with a non-null name land here, so setOption
     * and verifyOptions see just those.
     */
    private final  Map<String, ObservedValue<?>> properties    = new Object2ObjectArrayMap<>();
    //@formatter:on

    public static ChatOptionsProperties getInstance() {
        // Created lazily on first access
        if (instance == null) {
            instance = new ChatOptionsProperties(class_310.method_1551());
        }

        return instance;
    }

    public static void registerOption(String optionName) {
        registeredOptions.add(optionName);
    }

    /**
     * Each property starts from method_41753 on its option and writes back through method_41748;
     * all five pass a name, so all five are entered in properties.
     */
    public ChatOptionsProperties(final class_310 minecraft) {
        this.options = minecraft.field_1690;

        //@formatter:off
        this.textBackgroundOpacity = this.createProperty(
                "options.accessibility.text_background_opacity",
                this.options.method_42550().method_41753(),
                _o -> this.options.method_42550().method_41748(_o)
        );

        this.chatOpacity    = this.createProperty(
                "options.chat.opacity",
                this.options.method_42542().method_41753(),
                _o -> this.options.method_42542().method_41748(_o)
        );

        this.chatWidth = this.createProperty(
                "options.chat.width",
                this.options.method_42556().method_41753(),
                _o -> this.options.method_42556().method_41748(_o)
        );

        this.chatLineSpacing = this.createProperty(
                "options.chat.line_spacing",
                this.options.method_42546().method_41753(),
                _o -> this.options.method_42546().method_41748(_o)
        );

        this.chatScale = this.createProperty(
                "options.chat.scale",
                this.options.method_42554().method_41753(),
                _o -> this.options.method_42554().method_41748(_o)
        );
        //@formatter:on
    }

    /**
     * Unknown names are ignored silently; a known name accepts only a Double, and any other type
     * goes to Assertions.fail.
     */
    public void setOption(String optionName, final Object value) {
        ObservedValue<?> property = this.properties.get(optionName);
        if (property == null) {
            return;
        }

        if (value instanceof Double) {
            @SuppressWarnings("unchecked")
            ObservedValue<Double> implProperty = (ObservedValue<Double>) property;
            // The unchecked cast holds because every stored property is an ObservedValue<Double>.
            implProperty.set((Double) value);
        } else {
            Assertions.fail("Known option `{}` of unsupported type {}", optionName, value.getClass());
        }
    }

    public void verifyOptions() {
        // Checks only one direction: names registered elsewhere but never created here are not
        // reported.
        for (final String registeredOption : this.properties.keySet()) {
            Assertions.that(
                    registeredOptions.contains(registeredOption),
                    "Registered option `{}` does not exist on this Minecraft version",
                    registeredOption
            );
        }
    }

    private <T> ObservedValue<T> createProperty(@Nullable String optionName, T value, Consumer<T> setter) {
        // A null name yields a plain property with no subscription and no map entry.
        ObservedValue<T> newProperty = new ObservedValue<>(value);

        if (optionName == null) {
            return newProperty;
        }

        // Forward property changes to the game option
        newProperty.observeValue().subscribe(setter);
        // A repeated name replaces the earlier map entry, although the earlier property stays
        // subscribed.
        this.properties.put(optionName, newProperty);
        return newProperty;
    }

    // Getters

    public ObservedValue<Double> getTextBackgroundOpacity() {
        return this.textBackgroundOpacity;
    }

    public ObservedValue<Double> getChatOpacity() {
        return this.chatOpacity;
    }

    public ObservedValue<Double> getChatWidth() {
        return this.chatWidth;
    }

    public ObservedValue<Double> getChatLineSpacing() {
        return this.chatLineSpacing;
    }

    public ObservedValue<Double> getChatScale() {
        return this.chatScale;
    }

}
