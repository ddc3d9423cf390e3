/*
 * Lets a type report one integer count through getCount.
 */
package net.selvotro.feather;

public interface Countable
{
    int getCount();
}
