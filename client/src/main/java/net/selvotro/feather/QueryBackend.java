/*
 * Creates and deletes query objects by name; GlCompatBridge supplies GlVertexArrays.
 */
package net.selvotro.feather;

public interface QueryBackend {

    int createQuery();

    void deleteQuery(int query);

}
