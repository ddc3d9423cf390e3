// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.state;

import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;

/** The rotation, offset and scale of a bone at one moment. */
public class BoneSnapshot {
    private float rotX, rotY, rotZ;
    private float offsetX, offsetY, offsetZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;

    public BoneSnapshot(CoreGeoBone bone) {
        updateRotation(bone.getRotX(), bone.getRotY(), bone.getRotZ());
        updateOffset(bone.getPosX(), bone.getPosY(), bone.getPosZ());
        updateScale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
    }

    private BoneSnapshot() {
    }

    public static BoneSnapshot copy(BoneSnapshot snapshot) {
        BoneSnapshot copy = new BoneSnapshot();
        copy.updateRotation(snapshot.rotX, snapshot.rotY, snapshot.rotZ);
        copy.updateOffset(snapshot.offsetX, snapshot.offsetY, snapshot.offsetZ);
        copy.updateScale(snapshot.scaleX, snapshot.scaleY, snapshot.scaleZ);
        return copy;
    }

    public void updateRotation(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
    }

    public void updateOffset(float x, float y, float z) {
        offsetX = x;
        offsetY = y;
        offsetZ = z;
    }

    public void updateScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
    }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getOffsetX() { return offsetX; }
    public float getOffsetY() { return offsetY; }
    public float getOffsetZ() { return offsetZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }

    @Override
    public boolean equals(Object o) {
        return o instanceof BoneSnapshot s && rotX == s.rotX && rotY == s.rotY && rotZ == s.rotZ
                && offsetX == s.offsetX && offsetY == s.offsetY && offsetZ == s.offsetZ
                && scaleX == s.scaleX && scaleY == s.scaleY && scaleZ == s.scaleZ;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new float[]{rotX, rotY, rotZ, offsetX, offsetY, offsetZ, scaleX, scaleY, scaleZ});
    }
}
