/*
 * Marker interface for task passes that adds nothing beyond StagedElement.
 */
package net.selvotro.feather;

public interface TaskPassInfo extends StagedElement {
}
