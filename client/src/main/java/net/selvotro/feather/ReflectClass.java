/*
 * Looks up a class by a first name and then, failing that, a second, wrapping whatever loads; a
 * nested class is found by prefixing both names with the outer class's name and $.
 */
package net.selvotro.feather;

public class ReflectClass {

    protected final Class<?> type;

    /**
     * Outer class net.x.Foo with "Bar" gives net.x.Foo$Bar, the binary name Class.forName expects.
     */
    public static ReflectClass forNestedClass(ReflectClass parentClass, String srgName, String deobfName, boolean required) {
        String prefix = parentClass.getType().getName() + "$";

        return forClass(prefix + srgName, prefix + deobfName, required);
    }

    private static Class<?> loadClass(String className) {
        if (className == null || className.isEmpty()) return null;
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static ReflectClass forClass(String srgName, String deobfName, boolean required) {
        Class<?> clazz = loadClass(srgName);

        if (clazz != null) {
            return new ReflectClass(clazz);
        }

        Class<?> fallback = loadClass(deobfName);

        // When neither name loads, the miss goes to assertCondition with the required flag; if
        // that returns, the result wraps null and getType gives null.
        if (fallback == null) {
            ReflectionUtil.assertCondition("Class " + srgName + " was not found", required);
        } else if (WishFlags.isDebug()) {
            Loggers.LOGGER.info("[Feather reflection] Class " + srgName + " was found");
        }

        return new ReflectClass(fallback);
    }

    public ReflectClass(Class<?> type) {
        this.type = type;
    }

    public Class<?> getType() {
        return type;
    }
}
