/*
 * Unchecked exception for reflection checks that find a required annotation missing. Its
 * constructors build the message from a field's or class's name and the annotation's class name.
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
