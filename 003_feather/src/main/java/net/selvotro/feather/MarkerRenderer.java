/*
 * Contract for drawing one marker at integer coordinates, with an id, a colour, a see-through flag
 * and a lift.
 */
package net.selvotro.feather;

public interface MarkerRenderer {
	void render(int x, int y, int z, int id, int color, boolean through, double lift);
}
