/*
 * Tracks completion of a recorded transfer; COMPLETED stands for work already done, never blocks
 * and reports true.
 */
package net.selvotro.feather;

public interface RhiTransferFuture {

  RhiTransferFuture COMPLETED = new RhiTransferFuture() {

    @Override
    public boolean isComplete() {
      return true;
    }

    @Override
    public void await() {
    }

    @Override
    public boolean awaitTimeout(long timeoutNanos) {
      return true;
    }

    @Override
    public String toString() {
      return "RhiTransferFuture.COMPLETED";
    }
  };

  boolean isComplete();

  void await();

  boolean awaitTimeout(long timeoutNanos);
}
