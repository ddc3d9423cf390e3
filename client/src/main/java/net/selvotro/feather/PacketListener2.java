/*
 * Callback interface whose methods all default to doing nothing, so implementers override only
 * what they handle; each onPacket overload is chosen by the packet's static type.
 */
package net.selvotro.feather;

public interface PacketListener2 {
	default void onStart() {}

	default void onStop() {}

	default void onTick() {}

	default void onClose() {}

	default void onError(Throwable throwable) {}

	default void onPacket(StringPacket packet) {}

	default void onPacket(EmptyPacket packet) {}

	default void onPacket(IntKeyPacket packet) {}

	default void onPacket(UuidBytesPacket packet) {}

	default void onPacket(UuidSetPacket packet) {}
}
