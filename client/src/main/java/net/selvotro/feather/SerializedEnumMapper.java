/*
 * Maps enum constants to and from the strings in their Gson @SerializedName annotations, caching
 * both directions in two maps. getSerializedName reads the annotation by reflection on the
 * constant's own field. fromSerializedName scans the constants through getSerializedName and
 * remembers each match. In dev mode the constructor resolves every constant at once.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class SerializedEnumMapper<E extends Enum<E>> {
   private final Class<E> enumClass;
   private final Map<E, String> serializedNames = new HashMap<>();
   private final Map<String, E> enumsByName = new HashMap<>();

   public SerializedEnumMapper(Class<E> clazz) {
      this.enumClass = clazz;
      // Resolve every constant up front so missing annotations fail early
      if (WishFlags.isDevMode()) {
         Enum[] constants = (Enum[])clazz.getEnumConstants();
         int count = constants.length;

         for(int i = 0; i < count; ++i) {
            E e = (E) constants[i];
            this.getSerializedName(e);
         }
      }

   }

   public String getSerializedName(E instance) {
      String serializedName = this.serializedNames.get(instance);
      if (serializedName != null) {
         return serializedName;
      } else {
         try {
            Field field = this.enumClass.getDeclaredField(instance.name());
            // A missing annotation makes getDeclaredAnnotation return null, so value() throws
            // NullPointerException, which the catch reports as IllegalStateException.
            serializedName = field.getDeclaredAnnotation(SerializedName.class).value();
            // Cached so later calls skip reflection.
            this.serializedNames.put(instance, serializedName);
            return serializedName;
         } catch (NoSuchFieldException | NullPointerException err) {
            throw new IllegalStateException("Enum \"" + instance.name() + "\" in \"" + this.enumClass.getName() + "\" not annotated with @SerializedName");
         }
      }
   }

   @Nullable
   public E fromSerializedName(String serializedName) {
      E instance = this.enumsByName.get(serializedName);
      if (instance != null) {
         return instance;
      } else {
         // Only hits are cached, so an unknown name rescans every constant and returns null each
         // time.
         Enum[] constants = (Enum[])this.enumClass.getEnumConstants();
         int count = constants.length;

         for(int i = 0; i < count; ++i) {
            E e = (E) constants[i];
            // If two constants share a serialized name, the one declared first wins.
            if (this.getSerializedName(e).equals(serializedName)) {
               this.enumsByName.put(serializedName, e);
               return e;
            }
         }

         return null;
      }
   }
}
