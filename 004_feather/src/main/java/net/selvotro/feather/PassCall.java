/*
 * Pairs a render pass with the data it renders with, keeping both under one type T.
 */
package net.selvotro.feather;

public class PassCall<T> {

    public final RenderPass<T> pass;
    public final T data;

    public PassCall(RenderPass<T> pass, T data) {
        this.pass = pass;
        this.data = data;
    }

}
