// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.animatable.model;

import java.util.List;

import net.selvotro.geckolib.geckolib.core.state.BoneSnapshot;

/**
 * A bone of a model: a named node with a pivot (in model pixels), a rotation (radians), a position
 * offset (pixels) and a scale, and child bones.
 */
public interface CoreGeoBone {
    String getName();

    CoreGeoBone getParent();

    List<? extends CoreGeoBone> getChildBones();

    float getRotX();
    float getRotY();
    float getRotZ();
    float getPosX();
    float getPosY();
    float getPosZ();
    float getScaleX();
    float getScaleY();
    float getScaleZ();
    float getPivotX();
    float getPivotY();
    float getPivotZ();

    void setRotX(float value);
    void setRotY(float value);
    void setRotZ(float value);
    void setPosX(float value);
    void setPosY(float value);
    void setPosZ(float value);
    void setScaleX(float value);
    void setScaleY(float value);
    void setScaleZ(float value);
    void setPivotX(float value);
    void setPivotY(float value);
    void setPivotZ(float value);

    boolean isHidden();

    void setHidden(boolean hidden);

    /** The pose the bone had in the model file. */
    BoneSnapshot getInitialSnapshot();

    default BoneSnapshot saveSnapshot() {
        return new BoneSnapshot(this);
    }

    default void updateRotation(float x, float y, float z) {
        setRotX(x);
        setRotY(y);
        setRotZ(z);
    }

    default void updatePosition(float x, float y, float z) {
        setPosX(x);
        setPosY(y);
        setPosZ(z);
    }

    default void updateScale(float x, float y, float z) {
        setScaleX(x);
        setScaleY(y);
        setScaleZ(z);
    }
}
