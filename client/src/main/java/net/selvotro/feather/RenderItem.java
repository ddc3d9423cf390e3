/*
 * Drawable unit exposing a sort key and depth, rendered with a PassContext.
 */
package net.selvotro.feather;

public interface RenderItem {

    long getSortKey();

    double getDepth();

    void render(PassContext context);

}
