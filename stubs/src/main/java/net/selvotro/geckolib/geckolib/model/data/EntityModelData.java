// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.model.data;

/** Pose facts about the entity an animation is played for. */
public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {
}
