/*
 * Holds a parsed markup tree of NodeTemplate nodes, together with its id, error messages and
 * translation keys, and builds UI from it. create builds a whole new node tree from the element
 * factories, while instantiate applies the template to a root node the caller already has. Both
 * return a fresh UiRoot that records the named nodes. Each NodeTemplate applies, in order, its
 * markup origin, its attribute operations, its name and its children. It recurses into the
 * children, so every call produces new child nodes.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public final class MarkupTemplate {

    private final String id;
    private final NodeTemplate root;
    private final List<String> errors;
    private final Set<String> translationKeys;

    MarkupTemplate(
            String id,
            NodeTemplate root,
            List<String> errors,
            Set<String> translationKeys
    ) {
        this.id = id;
        this.root = root;
        // Both collections are copied into unmodifiable ones, so later changes to the caller's
        // collections do not show through the getters.
        this.errors = List.copyOf(errors);
        this.translationKeys = Set.copyOf(translationKeys);
    }

    public UiRoot instantiate(SceneNode root) {
        // A mismatch between the passed node and the root template's element type throws before
        // any scope is created, so nothing is applied to the node.
        if (!this.root.type.getType().isInstance(root)) {
            throw new AttributeException(this.id + ": root is a "
                    + this.root.type.getName()
                    + " but " + root.getClass().getSimpleName()
                    + " was passed");
        }

        UiRoot scope = new UiRoot(this.id);
        // The scope takes the passed node as its root; applyTo then fills that node in and
        // registers its named nodes into the same scope.
        scope.setRoot(root);
        this.root.applyTo(root, scope);
        return scope;
    }

    public UiRoot create() {
        UiRoot scope = new UiRoot(this.id);
        // Unlike instantiate, this takes the root from the type's factory, so a root template
        // whose factory is null throws here.
        scope.setRoot(this.root.instantiate(scope));
        return scope;
    }

    NodeTemplate getRoot() {
        return this.root;
    }

    public String getId() {
        return this.id;
    }

    public List<String> getErrors() {
        return this.errors;
    }

    public Set<String> getTranslationKeys() {
        return this.translationKeys;
    }

    /**
     * One node of the template: an element type, the operations that set its attributes, an
     * optional name, and child templates paired index by index with the adders that attach them.
     */
    static final class NodeTemplate {

        final FlowElementType<?> type;
        @Nullable
        private final Supplier<? extends SceneNode> factory;
        private final FlowElementType.Applier<SceneNode>[] operations;
        @Nullable
        private final String name;
        private final NodeTemplate[] children;
        /**
         * Parallel to {@link #children}: adds each instantiated child to its parent.
         */
        private final BiConsumer<SceneNode, SceneNode>[] adders;
        @Nullable
        private final StyleOrigin origin;

        NodeTemplate(
                FlowElementType<?> type,
                FlowElementType.Applier<SceneNode>[] ops,
                @Nullable String name,
                NodeTemplate[] children,
                BiConsumer<SceneNode, SceneNode>[] adders,
                @Nullable StyleOrigin origin
        ) {
            this.type = type;
            // May be null. Such a node can then only be used through
            // MarkupTemplate.instantiate(SceneNode) as the root. As a child it throws.
            this.factory = (Supplier<? extends SceneNode>) type.getFactory();
            this.operations = ops;
            this.name = name;
            this.children = children;
            this.adders = adders;
            this.origin = origin;
        }

        FlowElementType<?> getType() {
            return this.type;
        }

        @Nullable
        String getName() {
            return this.name;
        }

        NodeTemplate[] getChildren() {
            return this.children;
        }

        /**
         * Builds the node from the type's factory and then runs applyTo with the same scope, so
         * the whole subtree below it is built as well.
         */
        SceneNode instantiate(UiRoot scope) {
            if (this.factory == null) {
                throw new AttributeException(this.type.getName() + " can't be created from markup");
            }

            SceneNode node = this.factory.get();
            this.applyTo(node, scope);
            return node;
        }

        void applyTo(SceneNode node, UiRoot scope) {
            if (this.origin != null) {
                node.setMarkupOrigin(this.origin);
            }

            // The attribute operations run on the node before its name is registered and before
            // any child is created or added.
            for (FlowElementType.Applier<SceneNode> op : this.operations) {
                op.apply(node);
            }

            String name = this.name;
            // A named node is given the name and is also registered in the scope under it, which
            // is how callers of create or instantiate can look it up later.
            if (name != null) {
                node.setName(name);
                scope.addNode(name, node);
            }

            // Each child is built in full, including its own children, before adders[i] attaches
            // it to this node.
            for (int i = 0; i < this.children.length; i++) {
                SceneNode child = this.children[i].instantiate(scope);
                this.adders[i].accept(node, child);
            }
        }
    }
}
