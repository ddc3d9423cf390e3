/*
 * Lombok @Value makes this an immutable keyframe: offset, property values, nullable easing.
 */
package net.selvotro.feather;

import java.util.Map;

import lombok.Value;
import org.jetbrains.annotations.Nullable;

@Value
public class KeyFrame {
    float offset;
    Map<PropertyKey<?>, Object> values;
    @Nullable
    Easing2 easing;
}
