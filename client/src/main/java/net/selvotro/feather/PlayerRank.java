/*
 * Immutable Lombok holder for a rank's colour, which may be null.
 */
package net.selvotro.feather;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.jetbrains.annotations.Nullable;

@AllArgsConstructor
@Data
public final class PlayerRank {
    @Nullable
    private final Integer colour;
}
