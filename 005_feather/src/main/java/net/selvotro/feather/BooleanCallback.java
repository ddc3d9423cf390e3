/*
 * Single-method callback interface that is handed one boolean state value.
 */
package net.selvotro.feather;

public interface BooleanCallback {

    void onChanged(boolean state);
}
