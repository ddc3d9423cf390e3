// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import net.selvotro.geckolib.geckolib.core.state.BoneSnapshot;

/** A bone of a baked model, with its cubes and child bones; its pose is changed by animations and callers. */
public class GeoBone implements CoreGeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private final boolean mirror;
    private final double inflate;
    private BoneSnapshot initialSnapshot;
    private boolean hidden;
    private boolean childrenHidden;

    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private float posX, posY, posZ;
    private float pivotX, pivotY, pivotZ;
    private float rotX, rotY, rotZ;

    public GeoBone(GeoBone parent, String name, boolean mirror, double inflate) {
        this.parent = parent;
        this.name = name;
        this.mirror = mirror;
        this.inflate = inflate;
    }

    @Override
    public String getName() { return name; }

    @Override
    public GeoBone getParent() { return parent; }

    @Override
    public List<GeoBone> getChildBones() { return children; }

    public List<GeoCube> getCubes() { return cubes; }

    public boolean getMirror() { return mirror; }

    public double getInflate() { return inflate; }

    /** Records the current pose as the pose of the model file. */
    public void saveInitialSnapshot() {
        initialSnapshot = new BoneSnapshot(this);
    }

    @Override
    public BoneSnapshot getInitialSnapshot() {
        if (initialSnapshot == null) {
            saveInitialSnapshot();
        }
        return initialSnapshot;
    }

    @Override
    public boolean isHidden() { return hidden; }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        setChildrenHidden(hidden);
    }

    public boolean isHidingChildren() { return childrenHidden; }

    public void setChildrenHidden(boolean hideChildren) { childrenHidden = hideChildren; }

    @Override public float getRotX() { return rotX; }
    @Override public float getRotY() { return rotY; }
    @Override public float getRotZ() { return rotZ; }
    @Override public float getPosX() { return posX; }
    @Override public float getPosY() { return posY; }
    @Override public float getPosZ() { return posZ; }
    @Override public float getScaleX() { return scaleX; }
    @Override public float getScaleY() { return scaleY; }
    @Override public float getScaleZ() { return scaleZ; }
    @Override public float getPivotX() { return pivotX; }
    @Override public float getPivotY() { return pivotY; }
    @Override public float getPivotZ() { return pivotZ; }
    @Override public void setRotX(float value) { rotX = value; }
    @Override public void setRotY(float value) { rotY = value; }
    @Override public void setRotZ(float value) { rotZ = value; }
    @Override public void setPosX(float value) { posX = value; }
    @Override public void setPosY(float value) { posY = value; }
    @Override public void setPosZ(float value) { posZ = value; }
    @Override public void setScaleX(float value) { scaleX = value; }
    @Override public void setScaleY(float value) { scaleY = value; }
    @Override public void setScaleZ(float value) { scaleZ = value; }
    @Override public void setPivotX(float value) { pivotX = value; }
    @Override public void setPivotY(float value) { pivotY = value; }
    @Override public void setPivotZ(float value) { pivotZ = value; }

    @Override
    public String toString() {
        return "GeoBone(" + name + ")";
    }
}
