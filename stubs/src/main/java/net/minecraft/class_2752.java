// Stand-in for the game class net.minecraft.class_2752 (intermediary name), the server's packet of an entity's passengers:
// a plain stand-in written from the client's uses of it; it holds the vehicle's id and its passengers' ids.
package net.minecraft;

public class class_2752 {
    private final int vehicleId;
    private final int[] passengerIds;
    public class_2752(int vehicleId, int[] passengerIds) {
        this.vehicleId = vehicleId;
        this.passengerIds = passengerIds;
    }
    public int method_11841() { return vehicleId; }
    public int[] method_11840() { return passengerIds; }
}
