/*
 * Waypoint view built from a server S2CWaypointCreate message. It carries an id for itself and its
 * world, final integer coordinates, a color and an optional name. Equality and hashing use only
 * the id, so two instances with the same id but different fields compare equal.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Objects;
import java.util.UUID;

import net.selvotro.feather.serverapi.messaging.messages.client.S2CWaypointCreate;

import org.jetbrains.annotations.Nullable;

public class WaypointData implements WaypointView {

    private final UUID id;
    private final UUID worldId;
    private final int posX;
    private final int posY;
    private final int posZ;
    private final ColorSetting color;
    @Nullable
    private final String name;
    /**
     * Defaults to -1 when no duration is given.
     */
    private int duration;

    public WaypointData(UUID id, UUID worldId, int posX, int posY, int posZ, ColorSetting color, @Nullable String name, @Nullable Integer duration) {
        this.id = id;
        this.worldId = worldId;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.color = color;
        this.name = name;
        this.duration = duration != null ? duration : -1;
    }

    public UUID getId() {
        return this.id;
    }

    public UUID getWorldId() {
        return this.worldId;
    }

    @Override
    public int getPosX() {
        return this.posX;
    }

    @Override
    public int getPosY() {
        return this.posY;
    }

    @Override
    public int getPosZ() {
        return this.posZ;
    }

    @Nullable
    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public ColorSetting getColor() {
        return this.color;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof WaypointData)) return false;
        return Objects.equals(this.id, ((WaypointData) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }

    public static WaypointData fromMessage(S2CWaypointCreate message) {
        // The color int is read with its alpha channel. An absent name becomes null, and an absent
        // duration becomes null and then -1 in the constructor.
        return new WaypointData(
                message.getId(),
                message.getWorldId(),
                message.getPosX(),
                message.getPosY(),
                message.getPosZ(),
                new ColorSetting(message.isChroma(), new Color(message.getColor(), true)),
                message.getName().orElse(null),
                message.getDuration().orElse(null)
        );
    }

}
