/*
 * Runtime-retained annotation on types, inherited by subclasses, with two required elements giving
 * a vertex part as ModuleType and a fragment part as ElementMetadata.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface ShaderBindings {

    @NotNull ModuleType vertexPart();
    @NotNull ElementMetadata fragmentPart();
}
