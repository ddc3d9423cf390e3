/*
 * Resolves a method declared on clazz by name and parameter types, falling back to fallbackName,
 * makes it accessible, and invokes it on target. A missing class or method is reported through
 * ReflectionUtil.assertCondition with throwIfNull and leaves method null. invoke and
 * invokeWithArgs do nothing and invokeBoolean returns false when no method was found; every invoke
 * variant wraps reflection exceptions in RuntimeException.
 */
package net.selvotro.feather;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

import static net.selvotro.feather.Loggers.LOGGER;

public class ReflectedMethod {

	protected Method method;

	@Nullable
	protected Object target;

	public static ReflectedMethod create(
		ReflectClass reflectClass, String name, String fallbackName, boolean throwIfNull, Class<?>... parameterTypes
	) {
		// Passes a null target, which Method.invoke accepts only for static methods.
		return new ReflectedMethod(null, reflectClass.getType(), name, fallbackName, throwIfNull, parameterTypes);
	}

	public ReflectedMethod(
		@Nullable Object target, @Nullable Class<?> clazz, String name, String fallbackName, boolean throwIfNull,
		Class<?>... parameterTypes
	) {
		this.target = target;

		if (clazz == null) {
			ReflectionUtil.assertCondition("Method " + name + " was not found!!!!!", throwIfNull);
			return;
		}

		try {
			// getDeclaredMethod needs the exact parameter types and does not search superclasses.
			this.method = clazz.getDeclaredMethod(name, parameterTypes);
		} catch (NoSuchMethodException ignored) {
		}

		if (this.method != null) {
			this.method.setAccessible(true);

			if (WishFlags.isDebug()) {
				LOGGER.info("[Feather reflection] Method " + name + " was found");
			}

			return;
		}

		try {
			this.method = clazz.getDeclaredMethod(fallbackName, parameterTypes);
		} catch (NoSuchMethodException ignored) {
		}

		if (this.method == null) {
			ReflectionUtil.assertCondition("Method " + name + " was not found!!!!!", throwIfNull);
			return;
		}

		this.method.setAccessible(true);

		if (WishFlags.isDebug()) {
			LOGGER.info("[Feather reflection] Method " + name + " was found");
		}
	}

	public boolean isAvailable() {
		return this.method != null;
	}

	public void invoke() {
		if (!this.isAvailable()) return;
		try {
			this.method.invoke(this.target);
		} catch (IllegalAccessException | InvocationTargetException e) {
			// InvocationTargetException wraps whatever the method itself threw, and the
			// RuntimeException keeps it as its cause.
			throw new RuntimeException(e);
		}
	}

	public void invokeWithArgs(Object... args) {
		if (!this.isAvailable()) return;
		try {
			this.method.invoke(this.target, args);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean invokeBoolean() {
		if (!this.isAvailable()) return false;
		// A non-Boolean return fails with ClassCastException here; a null return yields false.
		Boolean bl = this.invokeObject();

		if (bl == null) return false;

		return bl;
	}

	public <T> T invokeObject() {
		try {
			// The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller
			// uses the result.
			return (T) this.method.invoke(this.target);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> T invokeReturning(Object... args) {
		try {
			return (T) this.method.invoke(this.target, args);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}
}
