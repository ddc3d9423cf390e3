/*
 * Checks a value against a ValueConstraint by trying the constraint kinds in a fixed order:
 * allowed values, double range, int range, then string length. Only the first kind that is set is
 * applied. Allowed values come from a static method reached through reflection. When that method's
 * collection holds strings, each is converted to the target type before comparison, so equality is
 * tested against typed values rather than their text.
 */
package net.selvotro.feather;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ConstraintValidator<T> {
    private final @NotNull ValueConstraint source;

    public ConstraintValidator(@NotNull ValueConstraint source) {
        this.source = source;
    }

    /**
     * With no constraint set, every value is valid. Each branch casts to the type its constraint
     * kind implies, so a T that does not match, such as a String under an int range, throws
     * ClassCastException.
     */
    public boolean isValid(@NotNull T value) {
        if (source.getAllowedValues() != null) {
            for (T v : loadValues(source.getAllowedValues())) {
                if (v.equals(value)) {
                    return true;
                }
            }

            // A non-null allowed-values source rules out the range checks entirely, even if they
            // are also set.
            return false;
        }

        if (source.getDoubleRange() != null) {
            double dValue = (Double) value;
            // Both bounds are inclusive: with a range of 0.0 to 1.0, the value 1.0 passes and 1.01
            // fails.
            return !(dValue > source.getDoubleRange().getMaxValue() || dValue < source.getDoubleRange().getMinValue());
        }

        if (source.getIntRange() != null) {
            int intValue = (Integer) value;
            // Inclusive as well: with min 1 and max 5, both 1 and 5 pass and 6 fails.
            return intValue <= source.getIntRange().getMax() && intValue >= source.getIntRange().getMin();
        }

        if (source.getLengthRange() != null) {
            String stringValue = (String) value;
            // Length is String.length(), counted in UTF-16 units, and both limits are inclusive.
            return stringValue.length() <= source.getLengthRange().getMax() && stringValue.length() >= source.getLengthRange().getMin();
        }

        return true;
    }

    /**
     * The method is invoked with a null receiver, so it must be static. A return type that is not
     * a Collection fails before invocation, and reflection failures are rethrown as
     * IllegalStateException wrapping the cause.
     */
    private @NotNull Collection<T> loadValues(@NotNull ValueSource source) {
        Method method = source.getMethod();
        if (!(Collection.class.isAssignableFrom(method.getReturnType()))) {
            throw new IllegalStateException(method.getName() + " does not return a Collection or a subtype of one");
        }

        Collection<?> result;
        try {
            result = (Collection<?>) method.invoke(null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }

        // The cast requires the declared return type to carry a type argument, for example
        // List<String>. A raw Collection return type makes this cast throw. Only a String element
        // type triggers conversion; any other element type is returned unchecked.
        if (TypeUtil.getTypeArgument((ParameterizedType) method.getGenericReturnType(), 0) == String.class) {
            //noinspection unchecked
            return convertValues((Collection<String>) result, (Class<T>) source.getType());
        }

        //noinspection unchecked
        return (Collection<T>) result;
    }

    /**
     * Builds a new list in the source's iteration order, using a fresh StringConverter for each
     * raw string.
     */
    private @NotNull Collection<T> convertValues(Collection<String> values, Class<T> targetType) {
        List<T> result = new ArrayList<>();
        for (String rawValue : values) {
            StringConverter<T> converter = new StringConverter<>(targetType, rawValue);
            result.add(converter.convert());
        }

        return result;
    }
}
