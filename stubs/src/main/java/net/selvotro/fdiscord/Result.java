// Stand-in for the Discord binding's result codes: what a Discord request answered.
package net.selvotro.fdiscord;

public enum Result {
    OK,
    NOT_RUNNING
}
