/*
 * A closable source named by two slugs that returns a BoundingBox for a MatrixStack.
 */
package net.selvotro.feather;

public interface ModelSource extends AutoCloseable {

    String getSlug();
    String getModelSlug();
    BoundingBox fetchModel(MatrixStack context);

    /**
     * Redeclared without a checked exception, so callers need no catch.
     */
    @Override
    void close();
}
