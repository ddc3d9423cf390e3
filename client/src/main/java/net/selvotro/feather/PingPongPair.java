/*
 * Holds four texture handles as a current pair (first, second) and a spare pair (third, fourth)
 * that trade places.
 */
package net.selvotro.feather;

public class PingPongPair {
    private TextureHandle first;
    private TextureHandle second;
    private TextureHandle third;
    private TextureHandle fourth;

    public PingPongPair(TextureHandle first, TextureHandle second, TextureHandle third, TextureHandle fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public TextureHandle getFirst() {
        return first;
    }

    public TextureHandle getSecond() {
        return second;
    }

    public TextureHandle getThird() {
        return third;
    }

    public TextureHandle getFourth() {
        return fourth;
    }

    /**
     * Example: handles A, B, C, D become C, D, A, B, and a second swap restores A, B, C, D.
     */
    public void swap() {
        TextureHandle prevFirst = first;
        TextureHandle prevSecond = second;

        first = third;
        second = fourth;

        third = prevFirst;
        fourth = prevSecond;
    }
}
