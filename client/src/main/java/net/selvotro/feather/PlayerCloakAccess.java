/*
 * Accessor contract for a player as cloak and cosmetic code sees it. It covers positions, cloak
 * positions, rotations, and walk and bob values, most of them paired with an O-suffixed
 * counterpart, plus state flags and the underlying class_742. The rotation values also have
 * setters, so callers can write them back as well as read them.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_742;

public interface PlayerCloakAccess extends CosmeticAnimatable {
    void updateCloak();

    UUID feather$getUUID();

    CloakAnimationState feather$getRealisticCloakData();

    boolean feather$isPreview();

    float feather$walkDist();

    float feather$walkDistO();

    float feather$bob();

    float feather$oBob();

    double feather$getZ();

    double feather$getY();

    double feather$getX();

    double feather$zo();

    double feather$yo();

    double feather$xo();

    double feather$zCloak();

    double feather$zCloakO();

    double feather$yCloak();

    double feather$yCloakO();

    double feather$xCloak();

    double feather$xCloakO();

    float feather$yBodyRot();

    /**
     * Each rotation has a one-argument overload of the same name that writes the value.
     */
    void feather$yBodyRot(float val);

    float feather$yBodyRotO();

    void feather$yBodyRotO(float val);

    float feather$yHeadRot();

    void feather$yHeadRot(float val);

    float feather$yHeadRotO();

    void feather$yHeadRotO(float val);

    float feather$xRotO();

    void feather$xRotO(float val);

    float feather$xRot();

    void feather$xRot(float val);

    float feather$yRot();

    void feather$yRot(float val);

    boolean feather$hasElytraOn();

    boolean feather$isCrouching();

    boolean feather$isInvisible();

    class_742 feather$getMinecraftPlayer();

    boolean feather$isSlimSkin();
}
