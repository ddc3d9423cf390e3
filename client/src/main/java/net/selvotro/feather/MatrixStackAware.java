/*
 * Lets code hand a ZLayerMatrixStack, or null, to any object that opts in by implementing this
 * interface.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface MatrixStackAware {

    void feather$setMatrixStack(@Nullable ZLayerMatrixStack matrixStack);

    /**
     * Returns false and does nothing when the target is null or does not implement the interface,
     * so callers can pass any object.
     */
    static boolean trySetMatrixStack(@Nullable Object target, @Nullable ZLayerMatrixStack matrixStack) {
        if (!(target instanceof MatrixStackAware)) {
            return false;
        }

        ((MatrixStackAware) target).feather$setMatrixStack(matrixStack);

        return true;
    }

}
