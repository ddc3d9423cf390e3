package net.selvotro.feather;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Validates a parsed value against the constraints that the property specifies.
 */
public class ConstraintValidator<T> {
    private final @NotNull FieldInfo property;

    /**
     * Create constraints validator.
     *
     * @param property The property where the constraints are read from.
     */
    public ConstraintValidator(@NotNull FieldInfo property) {
        this.property = property;
    }

    /**
     * Validate the value of type with the constraints defined in the property ( {@link #property} ).
     */
    public boolean isValid(@NotNull T value) {
        // Only the first constraint present is checked, in this order: options, double range, int
        // range, string length. A property with none is always valid.
        if (property.getMethodInfo() != null) {
            Collection<T> options = getOptions(property.getMethodInfo());
            for (T type : options) {
                // An empty options collection rejects every value.
                if (type.equals(value)) return true;
            }
            return false;
        }
        if (property.getDoubleRange() != null) {
            double val = (Double) value;
            // Both bounds are inclusive. Because the checks are negated, NaN compares false both
            // ways and passes.
            return !(val > property.getDoubleRange().max()) && !(val < property.getDoubleRange().min());
        }
        if (property.getIntRange() != null) {
            int val = (Integer) value;
            // Both bounds are inclusive, e.g. a range of 1 to 10 accepts 1 and 10.
            return val <= property.getIntRange().max() && val >= property.getIntRange().min();
        }
        if (property.getStringLength() != null) {
            String val = (String) value;
            // Length counts UTF-16 chars, inclusive at both ends.
            return val.length() <= property.getStringLength().getMax() && val.length() >= property.getStringLength().getMin();
        }
        return true;
    }

    /**
     * Get the acceptable options defined by the static method of the given method input.
     * This method also invokes parsing if the generic return type is String.
     */
    private @NotNull Collection<T> getOptions(@NotNull MethodInfo methodInfo) {
        Method optionsGetter = methodInfo.getMethod();
        // The getter must declare a Collection return type. Otherwise this throws before invoking
        // it.
        if (!Collection.class.isAssignableFrom(optionsGetter.getReturnType())) {
            throw new IllegalStateException(optionsGetter.getName() + " does not return a Collection or a subtype of one");
        }
        Object rawResult;
        try {
            // The null receiver means the getter must be static. Its failures are wrapped in
            // IllegalStateException.
            rawResult = optionsGetter.invoke(null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        // check if the collection is of type string and thus needs to be parsed
        if (ReflectionUtil.getTypeArgument((ParameterizedType) optionsGetter.getGenericReturnType(), 0) == String.class) {
            //noinspection unchecked
            return parseOptions((Collection<String>) rawResult, (Class<T>) methodInfo.getType());
        } else {
            //noinspection unchecked
            return (Collection<T>) rawResult;
        }
    }

    /**
     * Parses parameters into an collection of type T.
     *
     * @param parameters The option strings to parse.
     * @param clazz      Type of the element
     * @return A collection of elements found in the parameter.
     */
    private @NotNull Collection<T> parseOptions(Collection<String> parameters, Class<T> clazz) {
        // Each string is parsed to the element type. A parse failure is not caught and ends
        // validation.
        List<T> results = new ArrayList<>();
        for (String parameter : parameters) {
            results.add(new ConfigValueParser<>(clazz, parameter).parse());
        }
        return results;
    }
}
