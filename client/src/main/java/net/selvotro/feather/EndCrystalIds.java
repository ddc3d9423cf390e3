/*
 * Derives a stable UUID for a reserved End Crystal entity from the owner's UUID and a negative
 * entity ID. It uses a name-based UUID, so equal inputs always give the same result.
 */
package net.selvotro.feather;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;

public final class EndCrystalIds {
  private EndCrystalIds() {
  }

  public static UUID reservedEndCrystalUuid(UUID ownerId, int reservedEntityId) {
    Objects.requireNonNull(ownerId, "ownerId");

    if (reservedEntityId >= 0) {
      throw new IllegalArgumentException("reserved End Crystal entity IDs must be negative");
    }

    return UUID.nameUUIDFromBytes(
        ("mcpvp:end_crystal:" + ownerId + ":" + reservedEntityId)
            .getBytes(StandardCharsets.UTF_8)
    );
  }
}
