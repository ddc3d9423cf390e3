/*
 * Reads a reflected field's value, either from the held instance or from another object, and
 * chains into members of that value. getField, getDeclaredField and getMethod each build a new
 * accessor over the current result of get(), looked up on valueType's class. When no field was
 * resolved (field is null), reads return null. Access errors are rethrown unchecked.
 */
package net.selvotro.feather;

public class FieldAccessor extends ReflectedField {
    /**
     * The class of the field's value, used as the lookup class for chained accessors; only the
     * six-argument constructor sets it.
     */
    public ReflectionClass valueType;

    public FieldAccessor(Object object, Class<?> parentClass, String fieldName, String obfuscatedName, boolean crashIfMissing) {
        super(object, parentClass, fieldName, obfuscatedName, crashIfMissing);
    }

    public FieldAccessor(Object object, ReflectionClass parentClass, ReflectionClass objectClass, String fieldName, String obfuscatedName, boolean crashIfMissing) {
        super(object, parentClass.javaClass, fieldName, obfuscatedName, crashIfMissing);

        valueType = objectClass;
    }

    public Object get() {
        if (field == null)
            return null;
        
        try {
            return field.get(instance);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void set(Object object) {
        // Replaces the instance that get() reads from; the field's value itself is not written.
        instance = object;
    }

    public Object getFrom(Object otherObject) {
        if (field == null)
            return null;

        try {
            return field.get(otherObject);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public IntFieldAccessor getField(String fieldName, String obfuscatedName, boolean crashIfMissing) {
        return new IntFieldAccessor(this.get(), valueType.javaClass, fieldName, obfuscatedName, crashIfMissing);
    }

    public BooleanFieldAccessor getDeclaredField(String fieldName, String obfuscatedName, boolean crashIfMissing) {
        return new BooleanFieldAccessor(this.get(), valueType.javaClass, fieldName, obfuscatedName, crashIfMissing);
    }

    public ReflectionMethod getMethod(String methodName, String obfuscatedName, boolean crashIfMissing, Class<?>... parameterTypes) {
        return new ReflectionMethod(this.get(), valueType.javaClass, methodName, obfuscatedName, crashIfMissing, parameterTypes);
    }
}
