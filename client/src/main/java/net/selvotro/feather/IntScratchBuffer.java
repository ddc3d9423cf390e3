/*
 * Holds a fixed four-element int array; both lifecycle hooks have empty bodies.
 */
package net.selvotro.feather;

public class IntScratchBuffer implements Lifecycle2 {

    private final int[] buffer = new int[4];

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
