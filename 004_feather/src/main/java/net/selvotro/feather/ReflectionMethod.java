/*
 * Resolves a declared method by a primary name, or failing that by a second name, makes it
 * accessible and invokes it on a fixed target. If neither name resolves, or the class is null,
 * ReflectionUtil.check reports it with the debug flag and method stays null. invoke, invokeWith
 * and invokeForBoolean then do nothing or return false. invokeForResult and invokeWithResult have
 * no such guard, so callers should check isAvailable first.
 */
package net.selvotro.feather;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.logging.log4j.Logger;

public class ReflectionMethod {
  private static final Logger logger = DevLog.getLogger("ReflectionMethod");
  protected Method method;
  protected Object target;

  public static ReflectionMethod createMethod(ReflectionClass clazz, String name, String name2, boolean debug, Class<?>... args) {
    // The null target suits static methods, for which Method.invoke ignores the receiver.
    return new ReflectionMethod(null, clazz.getClazz(), name, name2, debug, args);
  }

  public ReflectionMethod(Object target, Class<?> clazz, String name, String name2, boolean debug, Class<?>... args) {
    this.target = target;
    if (clazz == null) {
      ReflectionUtil.check("Method " + name + " was not found!!!!!", debug);
      return;
    }

    method = null;
    try {
      // getDeclaredMethod searches only this class, not superclasses, and the parameter types must
      // match args exactly.
      method = clazz.getDeclaredMethod(name, args);
    } catch (NoSuchMethodException ignored) {
    }

    if (method != null) {
      method.setAccessible(true);
      if (FeatherFlags.isDebugMode()) {
        logger.info("[Feather reflection] Method " + name + " was found");
      }

      return;
    }

    try {
      method = clazz.getDeclaredMethod(name2, args);
    } catch (NoSuchMethodException ignored) {
    }

    if (method == null) {
      ReflectionUtil.check("Method " + name + " was not found!!!!!", debug);
    } else {
      method.setAccessible(true);
      if (FeatherFlags.isDebugMode()) {
        logger.info("[Feather reflection] Method " + name + " was found");
      }
    }
  }

  public boolean isAvailable() {
    return method != null;
  }

  public void invoke() {
    if (!isAvailable()) {
      return;
    }

    try {
      method.invoke(target);
    } catch (IllegalAccessException | InvocationTargetException e) {
      // An InvocationTargetException wraps whatever the invoked method itself threw.
      throw new RuntimeException(e);
    }
  }

  public void invokeWith(Object... args) {
    if (!isAvailable()) {
      return;
    }

    try {
      method.invoke(target, args);
    } catch (IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean invokeForBoolean() {
    if (!isAvailable()) {
      return false;
    }

    Boolean result = invokeForResult();
    // Both an unavailable method and a null return give false.
    return result == null ? false : result;
  }

  public <T> T invokeForResult() {
    try {
      // The cast is unchecked, so a wrong T only fails where the caller assigns the result.
      return (T) method.invoke(target);
    } catch (IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  public <T> T invokeWithResult(Object... args) {
    try {
      return (T) method.invoke(target, args);
    } catch (IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }
}
