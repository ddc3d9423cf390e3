/*
 * Contract for server icons: a name, and drawing at a given position.
 */
package net.selvotro.feather;

public interface ServerIcon {
   String getName();

   void render(int x, int y);
}
