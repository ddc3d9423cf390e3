// Stand-in for the Fabric API's PayloadTypeRegistry: the custom payload types of the play phase, with their codecs,
// one registry for each direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play S2C");

    private final String name;
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    /** A type can be registered once per direction. */
    public <T extends class_8710> void register(class_8710.class_9154<T> type, class_9139<? super B, T> codec) {
        if (this.codecs.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Payload type " + type + " is already registered for " + this.name);
        }
    }

    /** The codec registered for the type, or null. */
    public class_9139<? super B, ?> get(class_8710.class_9154<?> type) {
        return this.codecs.get(type);
    }
}
