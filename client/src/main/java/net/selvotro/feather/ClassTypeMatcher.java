/*
 * Matches by type: resolve gives ALWAYS for instances of the target class or its subclasses and
 * NEVER otherwise, null included.
 */
package net.selvotro.feather;

public class ClassTypeMatcher extends TypeDescriptor {
    private final Class<?> targetType;

    public ClassTypeMatcher(Class<?> targetType) {
        this.targetType = targetType;
    }

    @Override
    public ActivationResult resolve(ConfigElement element) {
        return this.targetType.isInstance(element) ? ActivationResult.ALWAYS : ActivationResult.NEVER;
    }

    @Override
    public int size() {
        return 1;
    }

    /**
     * The parent is ignored, so combining never narrows this matcher.
     */
    @Override
    public TypeDescriptor combine(TypeDescriptor parent) {
        return this;
    }

    @Override
    public String toString() {
        return this.targetType.getSimpleName();
    }

    public Class<?> getTargetType() {
        return this.targetType;
    }
}
