/*
 * Creates an instance of a named class through the hook type's loader; an absent class yields
 * null, a failed no-argument construction throws IllegalStateException.
 */
package gg.telvavio.lwjgl;

public final class HookLoader {
    private HookLoader() {}
    public static <T> T find(Class<T> type, String implementationName) { Class<?> implementation; try { implementation = Class.forName(implementationName, true, type.getClassLoader()); } catch (ClassNotFoundException ignored) { return null; } try { return type.cast(implementation.getDeclaredConstructor().newInstance()); } catch (ReflectiveOperationException exception) { throw new IllegalStateException("Could not create LWJGL hook " + implementationName, exception); } }
}
