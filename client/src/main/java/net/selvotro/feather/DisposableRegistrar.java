package net.selvotro.feather;

import io.reactivex.rxjava3.disposables.DisposableContainer;

import java.util.function.Consumer;

/**
 * Interface for registering disposable blocks.
 * Blocks accept a DisposableContainer for registering their disposables.
 */
public interface DisposableRegistrar {
    /**
     * Registers a block of disposables.
     * The block will be executed when the block list is activated.
     * @param block Consumer that receives a DisposableContainer for disposables
     */
    void register(Consumer<DisposableContainer> block);
}
