/*
 * A single-method callback that receives one primitive boolean.
 */
package net.selvotro.feather;

public interface BooleanCallback {

  void accept(boolean inputValue);
}
