/*
 * Keeps registered callbacks and, on each activate, runs them in registration order against a new
 * DisposableGroup that deactivate later disposes. Registering while active is refused, so the set
 * of blocks stays fixed for one activation. activate and deactivate do nothing when the list is
 * already in the state they ask for, so calling either twice is harmless.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.disposables.DisposableContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Container for blocks of disposables that can be activated/deactivated as a group.
 * Blocks are registered via register() and create disposables using a DisposableContainer when activate() is called.
 */
public class DisposableBlockList implements DisposableRegistrar {

    private final List<Consumer<DisposableContainer>> blocks = new ArrayList<>();
    private DisposableGroup disposables;
    private boolean active = false;

    @Override
    public void register(Consumer<DisposableContainer> block) {
        if (this.active) {
            // If Assertions.fail returns instead of throwing, the block is dropped and is not
            // added later.
            Assertions.fail("Cannot register blocks while active");
            return;
        }
        this.blocks.add(block);
    }

    public void activate() {
        if (this.active) {
            return;
        }

        this.active = true;
        DisposableGroup disposables = new DisposableGroup();
        this.disposables = disposables;

        for (Consumer<DisposableContainer> block : this.blocks) {
            // A block may dispose the shared group itself. The blocks after it are then skipped,
            // but active stays true until deactivate is called.
            if (disposables.isDisposed()) {
                break;
            }
            block.accept(disposables);
        }
    }

    public void deactivate() {
        if (!this.active) {
            return;
        }

        this.active = false;

        if (this.disposables != null) {
            this.disposables.dispose();
            this.disposables = null;
        }
    }

    public boolean isActive() {
        return this.active;
    }
}
