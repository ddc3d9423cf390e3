/*
 * Unchecked exception for a required annotation that is absent, with constructors that build the
 * message from a field or class name and the annotation's full class name.
 */
package net.selvotro.feather;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class MissingAnnotationException extends RuntimeException {

    public MissingAnnotationException(String message) {
        super(message);
    }

    public MissingAnnotationException(Field field, Class<? extends Annotation> annotation) {
        super("Field " + field.getName() + " is missing annotation " + annotation.getName());
    }

    public MissingAnnotationException(Class<?> clazz, Class<? extends Annotation> annotation) {
        super("Class " + clazz.getName() + " is missing annotation " + annotation.getName());
    }

}
