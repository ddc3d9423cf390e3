/*
 * Drives another client's module system entirely through reflection, resolving its bootstrapper,
 * module manager and module-type enum by class name on every call. toggleModule gets the injector,
 * asks it for the manager, finds a module constant by name, then calls setEnabled followed by
 * saveModule. The other two methods read the enum's values(). All three methods catch every
 * failure and return a fallback (false, a fixed count or an empty list) instead of throwing.
 */
package wish.client.modules;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeatherModuleBackend implements WishModuleBackend {

    /**
     * Looks first in the interfaces the class implements, then in the interfaces of each
     * superclass, and only then at the class's own public method. A Method taken from an interface
     * can be invoked even when the concrete class is not public. If nothing matches, a
     * RuntimeException is thrown, and toggleModule's catch turns it into false.
     */
    private static Method getPublicInterfaceMethod(Object instance, String methodName, Class<?>... paramTypes) {
        for (Class<?> iface : instance.getClass().getInterfaces()) {
            try {
                return iface.getMethod(methodName, paramTypes);
            } catch (NoSuchMethodException ignored) {
            }
        }

        Class<?> superClass = instance.getClass().getSuperclass();
        while (superClass != null && superClass != Object.class) {
            for (Class<?> iface : superClass.getInterfaces()) {
                try {
                    return iface.getMethod(methodName, paramTypes);
                } catch (NoSuchMethodException ignored) {
                }
            }
            superClass = superClass.getSuperclass();
        }

        try {
            Method m = instance.getClass().getMethod(methodName, paramTypes);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not find public method " + methodName + " on " + instance.getClass(), e);
        }
    }

    @Override
    public boolean toggleModule(String moduleName, boolean enabled) {
        try {
            // Classes are looked up on each call and not cached, so a missing class ends in the
            // catch below.
            Class<?> bootstrapperClass = Class.forName("net.selvotro.feather.Bootstrapper");
            Method getInjectorMethod = bootstrapperClass.getMethod("getInjector");
            // getInjector is static, hence the null receiver; a null injector returns false
            // without logging.
            Object injector = getInjectorMethod.invoke(null);
            if (injector == null) return false;

            Method getInstanceMethod = getPublicInterfaceMethod(injector, "getInstance", Class.class);
            Class<?> moduleManagerClass = Class.forName("net.selvotro.feather.ModuleManager");
            // The manager's Class object is passed as the lookup key.
            Object moduleManager = getInstanceMethod.invoke(injector, moduleManagerClass);

            Class<?> moduleTypeClass = Class.forName("net.selvotro.feather.ModuleType");
            Field targetField = null;
            // Public fields of ModuleType are matched case-insensitively and the first match wins. The
            // field is read with get(null), so a non-static match fails and returns false.
            for (Field f : moduleTypeClass.getFields()) {
                if (f.getName().equalsIgnoreCase(moduleName)) {
                    targetField = f;
                    break;
                }
            }
            if (targetField == null) {
                System.err.println("[WishModuleManager] Module not found: " + moduleName);
                return false;
            }

            Object moduleType = targetField.get(null);

            // setEnabled is called before saveModule, and the success log treats saveModule as the persist step.
            Method setEnabledMethod = moduleManagerClass.getMethod("setEnabled", moduleTypeClass, boolean.class);
            setEnabledMethod.invoke(moduleManager, moduleType, enabled);

            Method persistMethod = moduleManagerClass.getMethod("saveModule", moduleTypeClass);
            persistMethod.invoke(moduleManager, moduleType);

            System.out.println("[WishModuleManager] Toggled " + moduleName + " -> " + enabled + " (persisted to profile)");
            return true;
        } catch (Throwable t) {
            System.err.println("[WishModuleManager] Error toggling module " + moduleName + ": " + t.getMessage());
            t.printStackTrace();
            return false;
        }
    }

    @Override
    public int getModuleCount() {
        try {
            Class<?> moduleTypeClass = Class.forName("net.selvotro.feather.ModuleType");
            Method valuesMethod = moduleTypeClass.getMethod("values");
            Object[] values = (Object[]) valuesMethod.invoke(null);
            return values.length;
        } catch (Throwable t) {
            // 95 is returned whenever ModuleType or its values() cannot be reached.
            return 95;
        }
    }

    @Override
    public List<String> getAvailableModules() {
        List<String> result = new ArrayList<String>();
        try {
            Class<?> moduleTypeClass = Class.forName("net.selvotro.feather.ModuleType");
            Method valuesMethod = moduleTypeClass.getMethod("values");
            Object[] values = (Object[]) valuesMethod.invoke(null);
            for (Object v : values) {
                // If the values are not enum constants, the ClassCastException is swallowed and
                // the list keeps what was added before it.
                result.add(((Enum<?>) v).name());
            }
        } catch (Throwable ignored) {}
        // On failure the list is empty, and callers get a read-only view either way.
        return Collections.unmodifiableList(result);
    }
}
