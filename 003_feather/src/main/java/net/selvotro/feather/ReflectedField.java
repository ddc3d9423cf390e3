/*
 * Resolves a field declared on clazz by name, then by fallbackName, and makes it accessible for
 * subclasses to use on target. When clazz is null or neither name exists, ReflectionUtil.failIf
 * receives throwIfNull and field stays null. Only fields declared on clazz itself are searched,
 * not inherited ones.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;

import org.jetbrains.annotations.Nullable;

import static net.selvotro.feather.Logging.LOGGER;

public abstract class ReflectedField {

	@Nullable
	protected Field field;

	@Nullable
	protected Object target;

	public ReflectedField(
		@Nullable Object target, @Nullable Class<?> clazz, String name, String fallbackName, boolean throwIfNull
	) {
		this.target = target;

		if (clazz == null) {
			ReflectionUtil.failIf("Field " + name + " was not found!!!!!", throwIfNull);
			return;
		}

		try {
			this.field = clazz.getDeclaredField(name);
		} catch (NoSuchFieldException ignored) {
		}

		if (this.field != null) {
			this.field.setAccessible(true);

			if (Feather.isDebugEnabled()) {
				LOGGER.info("[Feather reflection] Field " + name + " was found");
			}

			return;
		}

		try {
			this.field = clazz.getDeclaredField(fallbackName);
		} catch (NoSuchFieldException ignored) {
		}

		if (this.field == null) {
			ReflectionUtil.failIf("Field " + name + " was not found!!!!!", throwIfNull);
			return;
		}

		this.field.setAccessible(true);

		if (Feather.isDebugEnabled()) {
			// The message names the primary name even though fallbackName is the one that matched.
			LOGGER.info("[Feather reflection] Field " + name + " was found");
		}
	}

	public void onUpdate() {
	}
}
