/*
 * Accessors that a player-like object exposes under the feather$ prefix: its UUID, walk and bob
 * values, positions and cloak positions, rotations with a setter for each rotation value, and
 * state flags such as elytra, crouching and invisibility. It also gives access to the underlying
 * class_742 and a preview flag. It adds cloak data refresh and AnimatedFrames retrieval to what
 * AnimatableItem offers. Many values come as pairs with a second member whose name ends in O or o.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_742;

public interface PlayerExtension extends AnimatableItem {
    void refreshCloakData();

    UUID feather$getUUID();

    AnimatedFrames feather$getRealisticCloakData();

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

    void feather$yBodyRot(float value);

    float feather$yBodyRotO();

    void feather$yBodyRotO(float value);

    float feather$yHeadRot();

    void feather$yHeadRot(float value);

    float feather$yHeadRotO();

    void feather$yHeadRotO(float value);

    float feather$xRotO();

    void feather$xRotO(float value);

    float feather$xRot();

    void feather$xRot(float value);

    float feather$yRot();

    void feather$yRot(float value);

    boolean feather$hasElytraOn();

    boolean feather$isCrouching();

    boolean feather$isInvisible();

    class_742 feather$getMinecraftPlayer();

    /**
     * Whether the player's skin is slim.
     */
    boolean feather$isSlimSkin();
}
