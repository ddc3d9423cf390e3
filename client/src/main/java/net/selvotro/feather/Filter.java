package net.selvotro.feather;

/**
 * The filter spec of a scene node, as returned by SceneNode.getFilter(); a node without a filter
 * returns null.
 */
public interface Filter {
}
