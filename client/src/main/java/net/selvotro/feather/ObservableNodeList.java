/*
 * Keeps this node's children mirroring a ChildList. Once registered, it builds one child per item
 * with the factory. After that, it applies each later addition, removal and clear to the children
 * at the same index, and these are delivered through the structure scheduler.
 */
package net.selvotro.feather;

import java.util.function.Function;

/**
 * Maps the items of an {@link ChildList} to child {@link SceneNode}s and
 * keeps the children in step with the list's additions, removals and clears.
 */
public class ObservableNodeList<T> extends Box {

    private final ChildList<T> source;

    private boolean dirty = false;

    private final Function<T, SceneNode> nodeFactory;

    public ObservableNodeList(String debugName, ChildList<T> items, Function<T, SceneNode> itemFactory) {
        super(debugName);

        this.source = items;
        this.nodeFactory = itemFactory;

        // The three subscriptions are made before rebuildAll, which then fills the children from
        // the list's contents at that point. Each subscription is tracked with d.
        register(d -> {
            Disposables.track(source.observeAdded().observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP)).subscribe(this::onItemAdded), d);
            Disposables.track(source.observeRemoved().observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP)).subscribe(this::onItemUpdated), d);
            Disposables.track(source.observeCleared().observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP)).subscribe(this::onItemRemoved), d);

            rebuildAll();
        });
    }

    private void onItemAdded(CollectionChange.Added<T> event) {
        SceneNode node = nodeFactory.apply(event.getElement());

        insertChild(event.getIndex(), node);
    }

    /**
     * Removal events land here. The child at the removed item's index is dropped, which keeps
     * child positions aligned with the list.
     */
    private void onItemUpdated(CollectionChange.Removed<T> event) {
        removeChildAt(event.getIndex());
    }

    private void onItemRemoved(CollectionChange.Cleared<T> event) {
        clearChildren();
    }

    private void rebuildAll() {
        dirty = false;
        clearChildren();

        for (T item : this.source) {
            SceneNode node = this.nodeFactory.apply(item);
            addChild(node);
        }
    }

}
