package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Parses timing values: easing functions and {@code transition}/{@code animation} lists.
 */
final class CssTimingParser {

    private CssTimingParser() {}

    /**
     * Parses an easing function value, or {@code null} when {@code value} isn't one. Accepts
     * {@code linear}, {@code ease*}, {@code step-start}, {@code step-end}, {@code cubic-bezier(..)}
     * and {@code steps(..)}
     *
     * @param value the easing value (case-insensitive)
     * @return the easing, or {@code null} if {@code value} isn't an easing function
     * @throws AttributeException for malformed arguments
     */
    @Nullable
    static Easing2 parseEasing(String value) {
        // Trimmed and lower-cased once, so keywords and function names match in any case.
        var v = value.trim().toLowerCase(Locale.ROOT);
        switch (v) {
            case "linear":
                return Easing.LINEAR;
            case "ease":
                return Easing.EASE;
            case "ease-in":
                return Easing.EASE_IN;
            case "ease-out":
                return Easing.EASE_OUT;
            case "ease-in-out":
                return Easing.EASE_IN_OUT;
            case "step-start":
                return Easing.STEP_START;
            case "step-end":
                return Easing.STEP_END;
        }

        // cubic-bezier is tried before steps. A value matching neither returns null instead of
        // throwing.
        var bezier = ClassNames.extractArgs(v, "cubic-bezier");
        if (bezier != null) {
            var p = ClassNames.splitCommaList(bezier);
            if (p.size() != 4) {
                throw new AttributeException("cubic-bezier() takes 4 numbers");
            }
            try {
                return Easing.cubicBezier(
                        ClassNames.parseNumber(p.get(0)), ClassNames.parseNumber(p.get(1)),
                        ClassNames.parseNumber(p.get(2)), ClassNames.parseNumber(p.get(3)));
            } catch (IllegalArgumentException e) {
                // Rethrown with the same message, so callers only handle AttributeException.
                throw new AttributeException(e.getMessage());
            }
        }
        var steps = ClassNames.extractArgs(v, "steps");
        if (steps != null) {
            var p = ClassNames.splitCommaList(steps);
            if (p.isEmpty() || p.size() > 2) {
                throw new AttributeException("steps() takes 1 or 2 arguments");
            }
            // Used when only a count is given, so steps(4) behaves like steps(4, end).
            var position = JumpType.JUMP_END;
            if (p.size() > 1) {
                position = parseStepPosition(p.get(1));
            }
            try {
                return Easing.steps(ClassNames.parseInteger(p.get(0)), position);
            } catch (IllegalArgumentException e) {
                throw new AttributeException(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Like {@link #parseEasing}, but throws when {@code value} isn't an easing function.
     *
     * @throws AttributeException when {@code value} isn't an easing
     */
    static Easing2 requireEasing(String value) {
        var easing = parseEasing(value);
        if (easing == null) {
            throw new AttributeException("Expected an easing function, got '" + value + "'");
        }
        return easing;
    }

    private static JumpType parseStepPosition(String value) {
        switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "start":
                return JumpType.JUMP_START;
            case "end":
                return JumpType.JUMP_END;
            default:
                // Receives the raw value, not the trimmed, lower-cased one.
                return ClassNames.parseEnum(JumpType.class, value);
        }
    }

    static List<TransitionSpec> parseTransitions(String value) {
        // none is recognized only as the whole value, not as one list item.
        if (value.trim().equalsIgnoreCase("none")) {
            return List.of();
        }

        List<TransitionSpec> result = new ArrayList<>();
        for (var item : ClassNames.splitCommaList(value)) {
            String propertyName = "all";
            float duration = 0;
            float delay = 0;
            // The first time is the duration and any later one the delay. In "opacity 0.3s ease-in
            // 0.1s", 0.3s is the duration and 0.1s the delay; a third time would overwrite the
            // delay.
            int times = 0;
            Easing2 easing = Easing.EASE;
            for (var part : ClassNames.splitSpaceList(item)) {
                var parsedEasing = parseEasing(part);
                if (parsedEasing != null) {
                    easing = parsedEasing;
                } else if (ClassNames.isTime(part)) {
                    if (times++ == 0) duration = ClassNames.parseTime(part);
                    else delay = ClassNames.parseTime(part);
                } else {
                    // Any unrecognized part is taken as the property name, and a later one
                    // replaces an earlier one.
                    propertyName = part.toLowerCase(Locale.ROOT);  // property names match case-insensitively
                }
            }
            if (propertyName.equals("all")) {
                // A null property applies the transition to all properties.
                result.add(new TransitionSpec(null, duration, delay, easing));
            } else {
                // A name may map to several registered properties
                for (var property : CssPropertyRegistry.targetsOf(propertyName)) {
                    result.add(new TransitionSpec(property, duration, delay, easing));
                }
            }
        }
        // Returns an immutable list.
        return List.copyOf(result);
    }

    /**
     * Parses a {@code animation} value, binding each item to a registered {@code @keyframes} by name.
     *
     * @param value      the {@code animation} value
     * @param keyframes  the {@code @keyframes} name to frames mapping of the sheet
     * @return the animation list, or empty for {@code none}
     * @throws AttributeException for an unknown keyframe name or malformed item
     */
    static List<KeyframeAnimation> parseAnimations(String value,
                                                   Map<String, List<KeyFrame>> keyframes) {
        if (value.trim().equalsIgnoreCase("none")) {
            return List.of();
        }

        List<KeyframeAnimation> result = new ArrayList<>();
        for (var item : ClassNames.splitCommaList(value)) {
            // One malformed item throws and fails the whole list.
            result.add(parseAnimation(item, keyframes));
        }
        return List.copyOf(result);
    }

    private static KeyframeAnimation parseAnimation(String item, Map<String, List<KeyFrame>> keyframes) {
        String name = null;
        float duration = 0;
        float delay = 0;
        int times = 0;
        float iterations = 1;
        var direction = PlayMode.NORMAL;
        var fill = FillMode.NONE;
        Easing2 easing = Easing.EASE;
        for (var part : ClassNames.splitSpaceList(item)) {
            // Keywords are matched in lower case; keyframe names use the original case
            var p = part.toLowerCase(Locale.ROOT);
            // A part naming a keyframe is never parsed as an easing, so a @keyframes called
            // "linear" binds as a name.
            var parsedEasing = keyframes.containsKey(part) ? null : parseEasing(p);
            if (parsedEasing != null) {
                easing = parsedEasing;
            } else if (ClassNames.isTime(p)) {
                if (times++ == 0) duration = ClassNames.parseTime(p);
                else delay = ClassNames.parseTime(p);
            } else if (p.equals("infinite")) {
                iterations = Float.POSITIVE_INFINITY;
            } else if (Character.isDigit(p.charAt(0)) || p.charAt(0) == '.') {
                iterations = ClassNames.parseNumber(p);
            } else if (keyframes.containsKey(part)) {
                name = part;  // keyframe names are case-sensitive
            } else if (isEnumConstant(PlayMode.class, p)) {
                direction = ClassNames.parseEnum(PlayMode.class, p);
            } else if (isEnumConstant(FillMode.class, p)) {
                fill = ClassNames.parseEnum(FillMode.class, p);
            } else {
                // Any other part fails the whole item.
                throw new AttributeException("Unknown @keyframes or animation keyword '" + part + "'");
            }
        }
        if (name == null) {
            throw new AttributeException("animation needs a @keyframes name: '" + item + "'");
        }
        // If several keyframe names appear, the last one wins.
        return new KeyframeAnimation(name, keyframes.get(name), duration, delay,
                iterations, direction, fill, easing);
    }

    /**
     * Probes by parsing. Only AttributeException counts as "not a constant"; other exceptions
     * propagate.
     */
    private static <E extends Enum<E>> boolean isEnumConstant(Class<E> type, String value) {
        try {
            ClassNames.parseEnum(type, value);
            return true;
        } catch (AttributeException ignored) {
            return false;
        }
    }
}
