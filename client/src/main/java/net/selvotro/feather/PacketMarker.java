/*
 * An empty marker interface: it declares no methods, so a type shows membership only by
 * implementing it.
 */
package net.selvotro.feather;

public interface PacketMarker {

}
