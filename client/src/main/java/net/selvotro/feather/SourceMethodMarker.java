/*
 * Method-only marker annotation with source retention, so the compiler drops it and it cannot be
 * seen through reflection at runtime.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface SourceMethodMarker {
}
