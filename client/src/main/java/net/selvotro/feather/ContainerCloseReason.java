/*
 * Lists the reasons a container can close, from an explicit close to another player's actions.
 */
package net.selvotro.feather;

public enum ContainerCloseReason {
    EXPLICIT,
    FEATURE_DISABLED,
    CONTAINER_REPLACED,
    CONTENTS_CHANGED,
    OPENED_BY_OTHER_PLAYER,
    OPEN_REJECTED,
    BROKEN_BY_OTHER_PLAYER,
    PICKED_UP_BY_OTHER_PLAYER
}
