/*
 * The int counterpart of the boolean accessor: getField and setField act on the target passed at
 * construction, while getValue and setValue act on the object given per call. With no field held,
 * reads return 0 and writes are ignored; reflection access errors surface as RuntimeException.
 */
package net.selvotro.feather;

public class IntFieldAccessor extends ReflectedField {

    /**
     * A null target suits only a static field; for an instance field, use getValue and setValue
     * with the object.
     */
    public static IntFieldAccessor of(ReflectClass reflectClass, String srgName, String deobfName, boolean required) {
        return new IntFieldAccessor(null, reflectClass.getType(), srgName, deobfName, required);
    }

    public IntFieldAccessor(Object targetObj, Class<?> clazz, String deobfName, String srgName, boolean required) {
        super(targetObj, clazz, deobfName, srgName, required);
    }

    public int getField() {
        if (field == null) return 0;
        try {
            return field.getInt(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public int getValue(Object obj) {
        if (field == null) return 0;
        try {
            return field.getInt(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setField(int value) {
        if (field == null) return;
        try {
            field.setInt(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setValue(Object obj, int value) {
        if (field == null) return;
        try {
            field.setInt(obj, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
