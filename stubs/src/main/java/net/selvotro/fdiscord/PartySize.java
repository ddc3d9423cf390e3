// Stand-in for the Discord binding's net.selvotro.fdiscord.PartySize: how many players a party has and can have.
package net.selvotro.fdiscord;

public record PartySize(int currentSize, int maxSize) {
}
