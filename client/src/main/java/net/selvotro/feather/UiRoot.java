package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * One instance of a markup template: its root node and the descendants that carry a name. Built by
 * {@link MarkupTemplate#instantiate} and {@link MarkupTemplate#create}.
 */
public final class UiRoot {

    private final String templateId;
    private final Map<String, SceneNode> nodesByName = new HashMap<>();
    @Nullable
    private SceneNode root;

    public UiRoot(String templateId) {
        this.templateId = templateId;
    }

    void setRoot(SceneNode root) {
        this.root = root;
    }

    public SceneNode getRoot() {
        if (this.root == null) {
            throw new IllegalStateException(this.templateId + ": root is not built yet");
        }
        return this.root;
    }

    /**
     * A name used twice in one template is an error, since lookups by that name would be
     * ambiguous.
     */
    void addNode(String name, SceneNode node) {
        if (this.nodesByName.putIfAbsent(name, node) != null) {
            throw new AttributeException(this.templateId + ": duplicate name '" + name + "'");
        }
    }

    /** The named node, or null when the template has no node of that name. */
    @Nullable
    public SceneNode findNode(String name) {
        return this.nodesByName.get(name);
    }

    /** The named node, which must exist and be of the given type. */
    public <T> T getNode(String name, Class<T> type) {
        SceneNode node = this.nodesByName.get(name);
        if (node == null) {
            throw new IllegalArgumentException(this.templateId + ": no node named '" + name + "'");
        }
        if (!type.isInstance(node)) {
            throw new IllegalArgumentException(this.templateId + ": node '" + name + "' is a "
                    + node.getClass().getSimpleName() + ", not a " + type.getSimpleName());
        }
        return type.cast(node);
    }
}
