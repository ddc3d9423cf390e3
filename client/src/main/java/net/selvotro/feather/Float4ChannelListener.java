/*
 * Adds a depth value and start/end bounds to the three-channel listener setters.
 */
package net.selvotro.feather;

public interface Float4ChannelListener extends Float3ChannelListener {


    void setDepth(float depth);



    void setBounds(float xStart, float yStart, float xEnd, float yEnd);
}
