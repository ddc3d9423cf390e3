/*
 * Immutable transition settings: an optional target property, a duration and a delay in seconds,
 * and an easing.
 */
package net.selvotro.feather;

import lombok.Data;

import org.jetbrains.annotations.Nullable;

@Data
public final class TransitionSpec {
   @Nullable
   private final PropertyKey<?> property;
   private final float durationSec;
   private final float delaySec;
   private final Easing2 easing;
}
