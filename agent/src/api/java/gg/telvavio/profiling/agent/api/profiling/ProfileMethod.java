package gg.telvavio.profiling.agent.api.profiling;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method for profiling: the agent wraps it in a profiler zone, even when its class does
 * not profile all methods, the method is trivial or it is listed as excluded.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProfileMethod {
}
