/*
 * Holds a mutable pair of integer width and height values set at construction.
 */
package net.selvotro.feather;

public class Size {
   public int width;
   public int height;

   public Size(int width, int height) {
      this.width = width;
      this.height = height;
   }
}
