/*
 * Checked exception for failures while loading, preprocessing or parsing shader sources, usually
 * wrapping the underlying cause.
 */
package net.selvotro.feather;

public class ShaderCompileException2 extends Exception {
   public ShaderCompileException2(Throwable cause) {
      super(cause);
   }

   public ShaderCompileException2(String message) {
      super(message);
   }

   public ShaderCompileException2(String message, Throwable cause) {
      super(message, cause);
   }
}
