/*
 * Describes which texture formats an attachment accepts: any color format, any depth format, or
 * one exact format. Each variant reports whether it matches depth or color, and in all three
 * isColor is the negation of isDepth.
 */
package net.selvotro.feather;

public interface FormatMatcher {
   public boolean isDepth();

   public boolean isColor();

   /**
    * Matches color formats only.
    */
   public static final class ColorAny implements FormatMatcher {
      @Override
      public boolean isDepth() {
         return false;
      }

      @Override
      public boolean isColor() {
         return true;
      }

      @Override
      public String toString() {
         return "ColorAny{}";
      }
   }

   /**
    * Matches depth formats only.
    */
   public static final class DepthAny implements FormatMatcher {
      @Override
      public boolean isDepth() {
         return true;
      }

      @Override
      public boolean isColor() {
         return false;
      }

      @Override
      public String toString() {
         return "DepthAny{}";
      }
   }

   /**
    * Takes its depth or color answer from the wrapped format's own isDepth.
    */
   public static final class Exact implements FormatMatcher {
      public final TextureInternalFormat format;

      @Override
      public boolean isDepth() {
         return this.format.isDepth();
      }

      @Override
      public boolean isColor() {
         return !this.format.isDepth();
      }

      public Exact(TextureInternalFormat format) {
         this.format = format;
      }

      @Override
      public String toString() {
         return "Exact{" + this.format + "}";
      }
   }
}
