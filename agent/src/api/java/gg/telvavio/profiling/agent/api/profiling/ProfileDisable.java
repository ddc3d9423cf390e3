package gg.telvavio.profiling.agent.api.profiling;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Keeps the agent from profiling a method, or a whole (mixin) class, that would otherwise be
 * wrapped in profiler zones.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ProfileDisable {
}
