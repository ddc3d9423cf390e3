/*
 * Reads an object-valued field reflectively and derives accessors for members of the value it
 * reads. get reads from the instance set through setTarget, while getValue reads from the object
 * given; both return null when no field is held.
 */
package net.selvotro.feather;

public class ObjectFieldAccessor extends ReflectedField {

    /**
     * Only the six-argument constructor sets this, and the as* helpers call its getType, so they
     * need an accessor built that way.
     */
    public ReflectClass declaringClass;

    public ObjectFieldAccessor(Object target, Class<?> clazz, String deobfName, String srgName, boolean required) {
        super(target, clazz, deobfName, srgName, required);
    }

    public ObjectFieldAccessor(Object target, ReflectClass fieldType, ReflectClass declaringClass, String deobfName, String srgName, boolean required) {
        super(target, fieldType.getType(), deobfName, srgName, required);
        this.declaringClass = declaringClass;
    }

    public Object get() {
        if (field == null) return null;
        try {
            return field.get(instance);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setTarget(Object target) {
        this.instance = target;

    }

    public Object getValue(Object obj) {
        if (field == null) return null;
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The new accessor's target is the value get returns now, so it keeps pointing at that object
     * even if the field is later reassigned.
     */
    public IntFieldAccessor asIntField(String deobfName, String srgName, boolean required) {
        return new IntFieldAccessor(get(), declaringClass.getType(), deobfName, srgName, required);
    }

    public BooleanFieldAccessor asBooleanField(String deobfName, String srgName, boolean required) {
        return new BooleanFieldAccessor(get(), declaringClass.getType(), deobfName, srgName, required);
    }

    public ReflectedMethod asMethod(String deobfName, String srgName, boolean required, Class<?>... parameters) {
        return new ReflectedMethod(get(), declaringClass.getType(), deobfName, srgName, required, parameters);
    }

}
