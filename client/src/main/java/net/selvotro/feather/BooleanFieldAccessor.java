package net.selvotro.feather;

public class BooleanFieldAccessor extends ReflectedField {

    /**
     * Creates a boolean field from a given field class and field name
     * @param parentClass the class where the field is located at
     * @param fieldName intermediary field name
     * @param obfuscatedName official field name
     * @return the new constructed boolean field accessor
     */
    public static BooleanFieldAccessor ofField(ReflectionClass parentClass, String fieldName, String obfuscatedName, boolean crashIfMissing) {
        // With a null instance, the no-argument get and set work only for static fields; Field
        // throws NullPointerException for instance fields.
        return new BooleanFieldAccessor(null, parentClass.getJavaClass(), fieldName, obfuscatedName, crashIfMissing);
    }

    public BooleanFieldAccessor(Object object, Class<?> parentClass, String fieldName, String obfuscatedName, boolean crashIfMissing) {
        super(object, parentClass, fieldName, obfuscatedName, crashIfMissing);
    }

    /**
     * Sets boolean field
     * @param value field value
     */
    public void setBooleanValue(boolean value) {
        // When no field is held, set does nothing and get returns false.
        if(this.field == null) return;
        try {
            field.setBoolean(this.instance, value);
        } catch (IllegalAccessException e) {
            // IllegalAccessException is rethrown unchecked, so callers need no checked handling.
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets boolean field value
     * @return field value
     */
    public boolean getBooleanValue() {
        if(this.field == null) return false;
        try {
            return field.getBoolean(this.instance);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets boolean field value from an object
     * @param object enclosing object
     * @return field value
     */
    public boolean getBooleanValue(Object object) {
        if(this.field == null) return false;
        try {
            // Field.getBoolean throws an uncaught IllegalArgumentException if the object is not of
            // the declaring class.
            return field.getBoolean(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets boolean field value in an object
     * @param object enclosing object
     * @param value field value
     */
    public void setBooleanValue( Object object, boolean value) {
        if(this.field == null) return;
        try {
            field.setBoolean(object, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
