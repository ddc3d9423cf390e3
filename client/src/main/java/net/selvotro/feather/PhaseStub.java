/*
 * Implements CustomState with save and restore methods that do nothing.
 */
package net.selvotro.feather;

public class PhaseStub implements CustomState {
    private final int[] counts = new int[4];

    @Override
    public void saveState() {

    }

    @Override
    public void restoreState() {

    }
}
