/*
 * Callback that accepts a single RenderItem for submission.
 */
package net.selvotro.feather;

@FunctionalInterface
public interface ItemSubmitter {
    void submit(RenderItem item);
}
