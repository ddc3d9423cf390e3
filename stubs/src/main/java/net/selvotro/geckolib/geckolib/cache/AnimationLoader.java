// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.selvotro.geckolib.geckolib.core.animation.Animation;
import net.selvotro.geckolib.geckolib.core.animation.EasingType;
import net.selvotro.geckolib.geckolib.core.keyframe.BoneAnimation;
import net.selvotro.geckolib.geckolib.core.keyframe.Keyframe;
import net.selvotro.geckolib.geckolib.core.keyframe.KeyframeStack;
import net.selvotro.geckolib.shadowed.eliotlash.mclib.math.Constant;
import net.selvotro.geckolib.shadowed.eliotlash.mclib.math.IValue;
import net.selvotro.geckolib.shadowed.eliotlash.mclib.math.MathBuilder;

/**
 * Reads a Bedrock animation file: per animation its loop mode and length, and per bone the
 * rotation, position and scale channels, each a fixed value or keyframes by time in seconds
 * (a value, {"vector", "easing"} or {"pre", "post"}). Times become ticks; constant rotations
 * become radians on the model's axes (x and y negated).
 */
final class AnimationLoader {
    private AnimationLoader() {
    }

    static Map<String, Animation> load(JsonObject file) {
        Map<String, Animation> animations = new HashMap<>();
        JsonObject all = file.has("animations") ? file.getAsJsonObject("animations") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
            animations.put(entry.getKey(), loadAnimation(entry.getKey(), entry.getValue().getAsJsonObject()));
        }
        return animations;
    }

    private static Animation loadAnimation(String name, JsonObject json) {
        Object loop = null;
        if (json.has("loop") && json.get("loop").isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive("loop");
            loop = primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
        }
        List<BoneAnimation> bones = new ArrayList<>();
        double lastTime = 0;
        if (json.has("bones")) {
            for (Map.Entry<String, JsonElement> bone : json.getAsJsonObject("bones").entrySet()) {
                JsonObject channels = bone.getValue().getAsJsonObject();
                KeyframeStack<Keyframe<IValue>> rotation = channel(channels.get("rotation"), true);
                KeyframeStack<Keyframe<IValue>> position = channel(channels.get("position"), false);
                KeyframeStack<Keyframe<IValue>> scale = channel(channels.get("scale"), false);
                lastTime = Math.max(lastTime, Math.max(rotation.getLastKeyframeTime(),
                        Math.max(position.getLastKeyframeTime(), scale.getLastKeyframeTime())));
                bones.add(new BoneAnimation(bone.getKey(), rotation, position, scale));
            }
        }
        double length = json.has("animation_length") ? json.get("animation_length").getAsDouble() * 20 : lastTime;
        return new Animation(name, length, Animation.LoopType.fromJson(loop), bones.toArray(new BoneAnimation[0]));
    }

    private static KeyframeStack<Keyframe<IValue>> channel(JsonElement json, boolean rotation) {
        if (json == null || json.isJsonNull()) {
            return KeyframeStack.empty();
        }
        List<List<Keyframe<IValue>>> axes = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        boolean keyframed = json.isJsonObject() && !json.getAsJsonObject().has("vector")
                && !json.getAsJsonObject().has("pre") && !json.getAsJsonObject().has("post");
        if (!keyframed) {
            IValue[] value = values(json, rotation, false);
            for (int axis = 0; axis < 3; axis++) {
                axes.get(axis).add(new Keyframe<>(0, value[axis], value[axis], EasingType.LINEAR));
            }
        } else {
            List<Map.Entry<Double, JsonElement>> frames = new ArrayList<>();
            for (Map.Entry<String, JsonElement> frame : json.getAsJsonObject().entrySet()) {
                frames.add(Map.entry(Double.parseDouble(frame.getKey()), frame.getValue()));
            }
            frames.sort(Map.Entry.comparingByKey());
            double previousTime = 0;
            IValue[] previous = null;
            for (Map.Entry<Double, JsonElement> frame : frames) {
                IValue[] before = values(frame.getValue(), rotation, true);
                IValue[] after = values(frame.getValue(), rotation, false);
                EasingType easing = frame.getValue().isJsonObject() && frame.getValue().getAsJsonObject().has("easing")
                        ? EasingType.fromString(frame.getValue().getAsJsonObject().get("easing").getAsString())
                        : EasingType.LINEAR;
                IValue[] start = previous == null ? before : previous;
                for (int axis = 0; axis < 3; axis++) {
                    axes.get(axis).add(new Keyframe<>((frame.getKey() - previousTime) * 20, start[axis], before[axis], easing));
                }
                previousTime = frame.getKey();
                previous = after;
            }
        }
        return new KeyframeStack<>(List.copyOf(axes.get(0)), List.copyOf(axes.get(1)), List.copyOf(axes.get(2)));
    }

    /** The three axis values of a keyframe entry: its "pre" side when asked and present, else "post", "vector" or itself. */
    private static IValue[] values(JsonElement json, boolean rotation, boolean pre) {
        JsonElement vector = json;
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (pre && object.has("pre")) vector = object.get("pre");
            else if (object.has("post")) vector = object.get("post");
            else if (object.has("vector")) vector = object.get("vector");
            else if (object.has("pre")) vector = object.get("pre");
            if (vector.isJsonObject() && vector.getAsJsonObject().has("vector")) {
                vector = vector.getAsJsonObject().get("vector");
            }
        }
        IValue[] values = new IValue[3];
        for (int axis = 0; axis < 3; axis++) {
            JsonElement element = vector.isJsonArray()
                    ? vector.getAsJsonArray().get(Math.min(axis, vector.getAsJsonArray().size() - 1))
                    : vector;
            values[axis] = value(element, rotation ? axis : -1);
        }
        return values;
    }

    private static IValue value(JsonElement element, int rotationAxis) {
        IValue value;
        try {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            value = primitive.isNumber() ? new Constant(primitive.getAsDouble()) : MathBuilder.parse(primitive.getAsString());
        } catch (RuntimeException e) {
            value = new Constant(0);
        }
        if (rotationAxis >= 0 && value instanceof Constant constant) {
            return new Constant(Math.toRadians(constant.get()) * (rotationAxis < 2 ? -1 : 1));
        }
        return value;
    }
}
