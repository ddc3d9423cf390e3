/*
 * Declares a type-only annotation with one required string element, id.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface ModuleId {
    String id();
}
