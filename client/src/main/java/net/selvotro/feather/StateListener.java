/*
 * Listener for show, hide and named selection; implementers must supply all three.
 */
package net.selvotro.feather;

public interface StateListener {

    void onShow();

    void onHide();

    void onSelect(String name);

}
