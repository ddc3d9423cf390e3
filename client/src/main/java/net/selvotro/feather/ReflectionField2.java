/*
 * Abstract base that resolves a declared field by a primary name, then a fallback name, and makes
 * it accessible for subclasses working on target. If the class is null or neither name exists,
 * ReflectionUtil.assertCondition reports it with the debug flag and field stays null. onLoad is a
 * no-op hook.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class ReflectionField2 {
  private static final Logger logger = DevLog.getLogger("ReflectionField");
  @Nullable protected Field field;
  protected Object target;

  public ReflectionField2(Object target, Class<?> clazz, String name, String name2, boolean debug) {
    this.target = target;
    if (clazz == null) {
      ReflectionUtil.assertCondition("Field " + name + " was not found!!!!!", debug);
      return;
    }

    field = null;
    try {
      // Only fields declared on this class itself are found, not inherited ones.
      field = clazz.getDeclaredField(name);
    } catch (NoSuchFieldException ignored) {
    }

    if (field != null) {
      field.setAccessible(true);
      if (FeatherFlags.isDebugMode()) {
        logger.info("[Feather reflection] Field " + name + " was found");
      }

      return;
    }

    try {
      field = clazz.getDeclaredField(name2);
    } catch (NoSuchFieldException ignored) {
    }

    if (field == null) {
      // The message names only the primary name, even though both were tried.
      ReflectionUtil.assertCondition("Field " + name + " was not found!!!!!", debug);
    } else {
      field.setAccessible(true);
      if (FeatherFlags.isDebugMode()) {
        logger.info("[Feather reflection] Field " + name + " was found");
      }
    }
  }

  public void onLoad() {}
}
