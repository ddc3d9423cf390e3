/*
 * Stateless value type: any two instances are equal, all hash to 1, and all print as the same
 * fixed text.
 */
package net.selvotro.feather;

public final class ProxyContext {
   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else {
         return !(o instanceof ProxyContext) ? false : true;
      }
   }

   @Override
   public int hashCode() {
      int result = 1;
      return 1;
   }

   @Override
   public String toString() {
      return "ProxyContext()";
   }
}
