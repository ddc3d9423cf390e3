/*
 * Gson-serialised holder for one map stored under the JSON key "flatten"; the constructor stores
 * the map reference and the getter returns it as given.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class FlattenedData {
   @SerializedName("flatten")
   private final Map<String, Object> flatten;

   public FlattenedData(Map<String, Object> flatten) {
      this.flatten = flatten;
   }

   public Map<String, Object> getFlatten() {
      return this.flatten;
   }
}
