/*
 * Exposes a title string, used by PackListWidget's search filter.
 */
package net.selvotro.feather;

public interface Titled {
	
	public String getTitle();

}
