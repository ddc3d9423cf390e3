package net.selvotro.feather;

/**
 * {@link ReflectedField} specialization designed for int fields to bypass boxing
 */

public class IntFieldAccessor extends ReflectedField {

    /**
     * Bound to no object, so getInt and setInt pass null, which works only for static fields. Use
     * getIntFrom and setIntOn for instance fields.
     */
    public static IntFieldAccessor of(ReflectionClass parentClass, String fieldName, String obfuscatedName, boolean crashIfMissing) {
        return new IntFieldAccessor(null, parentClass.getJavaClass(), fieldName, obfuscatedName, crashIfMissing);
    }

    public IntFieldAccessor(Object object, Class<?> parentClass, String fieldName, String obfuscatedName, boolean crashIfMissing) {
        super(object, parentClass, fieldName, obfuscatedName, crashIfMissing);
    }

    /**
     * @return an int value representing the the value of this field of the wrapped {@link #instance}
     *
     */
    public int getInt() {
        // When the field could not be resolved, reads return 0 and writes do nothing instead of
        // failing.
        if (field == null) return 0;

        try {
            return field.getInt(instance);
        } catch (IllegalAccessException e) {
            // Access failures are rethrown unchecked with the cause kept.
            throw new RuntimeException(e);
        }
    }

    /**
     * @return an int value representing the the value of this field of the given {@code object}
     *
     */
    public int getIntFrom(Object otherObject) {
        if (field == null) return 0;

        try {
            return field.getInt(otherObject);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the value of this field of wrapped {@link #instance}
     */
    public void setInt(int value) {
        if (field == null) return;

        try {
            field.setInt(instance, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the value of this field of the given {@code object}
     */
    public void setIntOn(Object otherObject, int value) {
        if (field == null) return;

        try {
            field.setInt(otherObject, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
