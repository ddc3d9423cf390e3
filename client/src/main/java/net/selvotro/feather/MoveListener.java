/*
 * Event whose combined invoker calls each registered listener with the position, in order, and
 * stops at the first one returning true, reporting the move as cancelled.
 */
package net.selvotro.feather;

public interface MoveListener {
    Subscribable<MoveListener> moveEvent = EventFactory.create(
            MoveListener.class,
            (callbacks) -> (xPos, yPos) -> {
                for (MoveListener callback : callbacks) {
                    boolean cancel = callback.move(xPos, yPos);
                    if (cancel) return true;
                }
                return false;
            }
    );

    boolean move(float xPos, float yPos);
}
