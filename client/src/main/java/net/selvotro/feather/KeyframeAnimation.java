/*
 * Immutable description of a named keyframe animation: its frames, its duration and delay in
 * seconds, its iteration count, direction, fill mode and easing. Lombok generates the constructor,
 * getters, equality and toString.
 */
package net.selvotro.feather;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class KeyframeAnimation {
    private final String name;
    private final List<KeyFrame> keyframes;
    private final float durationSec;
    private final float delaySec;
    private final float iterationCount;
    private final PlayMode direction;
    private final FillMode fillMode;
    private final Easing2 easing;
}
