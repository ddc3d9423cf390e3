// Stand-in for the Fabric API's PacketSender: what a networking callback may send packets through. The code here
// never sends through it, so it declares nothing.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
