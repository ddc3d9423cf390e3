/*
 * Checks a value against whichever constraint its PropertyBinding carries. Constraints are tried
 * in a fixed order, allowed values, double range, integer range, then text length, and the first
 * non-null one decides; with no constraint every value passes. Allowed values come from a
 * reflected method, invoked again on each check, and any String results are parsed into the value
 * type.
 */
package net.selvotro.feather;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** @noinspection unchecked*/
public class ValueValidator<T> {
   @NotNull
   private final PropertyBinding constraint;

   public ValueValidator(@NotNull PropertyBinding field) {
      this.constraint = field;
   }

   public boolean isAllowed(@NotNull T input) {
      if(this.constraint.getAllowedValues() != null){
         Collection<T> allowedValues = this.resolveAllowedValues(this.constraint.getAllowedValues());

         for (T allowedValue : allowedValues) {
            if (allowedValue.equals(input)) {
               return true;
            }
         }

         return false;
      } else if(this.constraint.getDoubleRange() != null){
         // The input must match the constraint kind; a value of another type fails the cast with
         // ClassCastException.
         double d = (Double) input;
         // Bounds are inclusive: with min 0 and max 10, both 0 and 10 pass and 10.5 fails. Because
         // the comparisons are negated, a NaN input also passes.
         return !(d > this.constraint.getDoubleRange().max()) &&
               !(d < this.constraint.getDoubleRange().min());
      } else if(this.constraint.getIntRange() != null){
         int i = (Integer) input;
         return i <= this.constraint.getIntRange().max() &&
               i >= this.constraint.getIntRange().min();
      } else if(this.constraint.getTextLength() != null){
         String text = (String) input;
         return text.length() <= this.constraint.getTextLength().max() &&
               text.length() >= this.constraint.getTextLength().min();
      } else {
         return true;
      }
   }

   @NotNull
   private Collection<T> resolveAllowedValues(@NotNull AllowedValuesSource context) {
      Method method = context.getMethod();
      if (!Collection.class.isAssignableFrom(method.getReturnType())) {
         throw new IllegalStateException(method.getName() + " does not return a Collection or a subtype of one");
      } else {
         Object allowed;
         try {
            // The method is invoked with a null target, so it must be static; failures from the
            // call are rethrown as IllegalStateException.
            allowed = method.invoke(null);
         } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
         }

         // The return type must be parameterized, since it is cast to ParameterizedType to read
         // its first type argument.
         Class<?> innerCollectionType = ReflectionUtil.resolveTypeArgument((ParameterizedType) method.getGenericReturnType(), 0);
         if (innerCollectionType == String.class) {
            Collection<String> allowedValuesUnparsed = (Collection<String>) allowed;
            return this.parseValues(allowedValuesUnparsed, (Class<T>) context.getValueType());
         } else {
            return (Collection<T>) allowed;
         }
      }
   }

   @NotNull
   private Collection<T> parseValues(Collection<String> unparsedValues, Class<T> target) {
      List<T> parsedList = new ArrayList<>();

      // Each string is deserialized to the value type in order, and duplicates are kept.
      for (String unparsedValue : unparsedValues) {

         ValueDeserializer<T> typeDeserializer = new ValueDeserializer<>(target, unparsedValue);
         T parsed = typeDeserializer.deserialize();
         parsedList.add(parsed);
      }

      return parsedList;
   }
}
