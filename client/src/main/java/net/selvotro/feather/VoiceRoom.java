/*
 * Holds a room owner's UUID, a list of member UUIDs and a speech audience mode in final fields,
 * with Lombok-generated getters for all three.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import org.jetbrains.annotations.NotNull;

@Getter
public class VoiceRoom {
    @NotNull private final UUID owner;
    @NotNull private final List<UUID> members;
    @Getter private final  Visibility.@NotNull Audience speechMode;

    public VoiceRoom(@NotNull UUID owner, @NotNull List<UUID> members, Visibility.@NotNull Audience speechMode) {
        this.owner = owner;
        this.members = members;
        this.speechMode = speechMode;
    }

}
