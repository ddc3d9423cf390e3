/*
 * A waypoint at fixed integer coordinates in one world, with a colour, an optional name and an
 * optional duration in ticks, built directly or by fromMessage from an S2CWaypointCreate. Identity
 * is the id alone: equals and hashCode ignore position, name and colour, so two waypoints with the
 * same id but different coordinates are equal and count once in a hash set. The SortableTinted
 * getters return the coordinates: getSortOrder gives X, getPriority gives Y and getSlotIndex gives
 * Z.
 */
package net.selvotro.feather;

import net.selvotro.feather.serverapi.messaging.messages.client.S2CWaypointCreate;

import java.awt.Color;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class Waypoint2 implements SortableTinted {

    private final UUID id;
    private final UUID worldId;
    private final int posX;
    private final int posY;
    private final int posZ;
    private final ColorSetting color;
    @Nullable
    private final String name;
    
    private int remainingTicks;

    public Waypoint2(UUID id, UUID worldId, int posX, int posY, int posZ, ColorSetting color, @Nullable String name, @Nullable Integer duration) {
        this.id = id;
        this.worldId = worldId;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.color = color;
        this.name = name;
        // A missing duration is stored as -1; a given duration is stored unchanged.
        this.remainingTicks = duration != null ? duration : -1;
    }

    public UUID getId() {
        return id;
    }

    public UUID getWorldId() {
        return worldId;
    }

    @Override
    public int getSortOrder() {
        return posX;
    }

    @Override
    public int getPriority() {
        return posY;
    }

    @Override
    public int getSlotIndex() {
        return posZ;
    }

    @Override
    public @Nullable String getName() {
        return this.name;
    }

    @Override
    public ColorSetting getColor() {
        return this.color;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Waypoint2)) return false;
        return Objects.equals(this.id, ((Waypoint2) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * An absent name or duration becomes null, which the constructor turns into no name and -1
     * ticks. The colour int is read with alpha, so its top byte is the alpha channel, and the
     * chroma flag is carried into the ColorSetting.
     */
    public static Waypoint2 fromMessage(S2CWaypointCreate waypointCreate) {
        return new Waypoint2(
                waypointCreate.getId(),
                waypointCreate.getWorldId(),
                waypointCreate.getPosX(),
                waypointCreate.getPosY(),
                waypointCreate.getPosZ(),
                new ColorSetting(
                        waypointCreate.isChroma(),
                        new Color(
                                waypointCreate.getColor(),
                                true
                        )
                ),
                waypointCreate.getName().orElse(null),
                waypointCreate.getDuration().orElse(null)
        );
    }


}
