/*
 * Integer width and height pair, held in public final fields.
 */
package net.selvotro.feather;

public class Size implements MarkerInterface {

  public final int width;
  public final int height;

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
