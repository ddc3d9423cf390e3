/*
 * Checks a setting value against the constraints in a FieldHandle, either a fixed set of options
 * or a range on a number or on text length. Options come from a static method read by reflection.
 * String options are parsed into the setting's type so they can be compared with equals.
 */
package net.selvotro.feather;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SettingValidator<T> {

    @NotNull
    private final FieldHandle constraints;

    public SettingValidator(@NotNull FieldHandle constraints) {
        this.constraints = constraints;
    }

    public boolean validate(@NotNull T value) {
        // Only the first constraint present is checked, in this order: options, double range, int
        // range, text length.
        if (constraints.getOption() != null) {
            Collection<T> validOptions = resolveValues(constraints.getOption());

            for (T option : validOptions) {
                // The comparison uses option.equals(value), so the types must match: an Integer
                // option never equals a Double value.
                if (option.equals(value)) {
                    return true;
                }
            }

            return false;

        } else if (constraints.getValidator() != null) {
            // The cast unboxes, so a value that is not a Double throws ClassCastException. Both
            // bounds are inclusive: with min 0 and max 10, the value 10.0 passes and 10.5 fails.
            double number = (double) value;

            if (number > constraints.getValidator().getMax() || number < constraints.getValidator().getMin()) {
                return false;
            }

        } else if (constraints.getConverter() != null) {
            // As above, the value must be an Integer, and the min and max bounds are inclusive.
            int number = (int) value;

            if (number > constraints.getConverter().max() || number < constraints.getConverter().min()) {
                return false;
            }

        } else if (constraints.getWriter() != null) {
            String text = (String) value;

            // The bounds apply to the length: min 1 and max 3 accept "ab" but reject "" and
            // "abcd".
            if (text.length() > constraints.getWriter().getMax() || text.length() < constraints.getWriter().getMin()) {
                return false;
            }

        }

        // The value is valid when no constraint is set or when the checked constraint passed.
        return true;
    }

    @NotNull
    private Collection<T> resolveValues(@NotNull MethodBinding optionData) {
        Method optionLoader = optionData.getMethod();
        // The return type is checked before invoking, so a wrong method fails with a message that
        // names it.
        if (!Collection.class.isAssignableFrom(optionLoader.getReturnType())) {
            throw new IllegalStateException(
                    optionLoader.getName() + " does not return a Collection or a subtype of one");
        }

        Object options;
        try {
            // The null target means the option method must be static.
            options = optionLoader.invoke(null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }

        // This cast needs a parameterized generic return type, such as List<String>.
        Type collectionParam = ReflectionUtil.resolveTypeArgument(
                (ParameterizedType) optionLoader.getGenericReturnType(), 0);

        // String options are parsed, for example "1" and "2" become 1 and 2 for an Integer
        // setting; other element types are returned unchanged.
        if (collectionParam == String.class) {
            return this.convertValues((Collection<String>) options, (Class<T>) optionData.getType());
        }

        return (Collection<T>) options;
    }

    @NotNull
    private Collection<T> convertValues(Collection<String> values, Class<T> type) {
        // The parsed values keep the source collection's iteration order.
        List<T> resolvedValues = new ArrayList<>();

        for (String value : values) {
            resolvedValues.add(new ValueParser<>(type, value).getValue());
        }

        return resolvedValues;
    }
}
