/*
 * Reads and writes a boolean field through the reflected field held by ReflectedField, either on
 * the target given at construction (getField, setField) or on an object passed per call (getValue,
 * setValue). When no field is held, getters return false and setters do nothing. An
 * IllegalAccessException is rethrown wrapped in a RuntimeException.
 */
package net.selvotro.feather;

public class BooleanFieldAccessor extends ReflectedField {

    /**
     * The target passed on is null, so getField and setField only work for a static field; reach
     * an instance field through getValue and setValue with the object.
     */
    public static BooleanFieldAccessor of(ReflectClass reflectClass, String srgName, String deobfName, boolean required) {
        return new BooleanFieldAccessor(null, reflectClass.getType(), srgName, deobfName, required);
    }

    public BooleanFieldAccessor(Object target, Class<?> clazz, String deobfName, String srgName, boolean required) {
        super(target, clazz, deobfName, srgName, required);
    }

    public void setField(boolean value) {
        if (field == null) return;
        try {
            field.setBoolean(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean getField() {
        if (field == null) return false;
        try {
            return field.getBoolean(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean getValue(Object obj) {
        if (field == null) return false;
        try {
            return field.getBoolean(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setValue(Object obj, boolean value) {
        if (field == null) return;
        try {
            field.setBoolean(obj, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
