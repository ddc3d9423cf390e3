/*
 * Mutable box for a single value; the no-argument constructor leaves it null.
 */
package net.selvotro.feather;

public class Holder<T> {

  private T value;

  public Holder(T value) {
    this.value = value;
  }

  public Holder() {}

  public T get() {
    return value;
  }

  public void set(T value) {
    this.value = value;
  }

}
