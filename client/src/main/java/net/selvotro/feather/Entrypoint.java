/*
 * Runtime meta-annotation for annotation types only, naming an AbstractLayoutElement subclass as
 * entry type and an entry name defaulting to "Main".
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.ANNOTATION_TYPE})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface Entrypoint {
    public Class<? extends AbstractLayoutElement> getEntryType();

    public String getName() default "Main";
}
