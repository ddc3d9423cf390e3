/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package net.selvotro.feather;

public class FeatherException4 extends RuntimeException {
   public FeatherException4(String message) {
      super(message);
   }
}
