package gg.telvavio.renderer.matrix;

/**
 * A pushed matrix level. Closing the scope pops it, so a scope is closed exactly once.
 */
@FunctionalInterface
public interface IMatrixScope extends AutoCloseable {

    @Override
    void close();
}
