package net.selvotro.feather;

public interface DeviceCapabilities {
    int getVendorId();

    int getWidth();

    int getMajorVersion();

    int getMinorVersion();

    int getPatchVersion();

    float getMaxSamplesScale();

    int getMaxSamples();

    int getMaxWidth();

    int getMaxHeight();

    int getBitsPerPixel();

    int getBitsPerChannel();

    int getStride();

    /**
     * The smallest of four getters, so a zero or negative from any one of them wins.
     */
    default int getMinDimension() {
        return Math.min(Math.min(getWidth(), getBitsPerChannel()), Math.min(getMaxWidth(), getMaxHeight()));
    }

    int getCores();

    int getRefreshRate();

    int getMemoryMb();

    int getCpuFrequency();

    long getTotalMemory();

    int getMaxTextureSize();

    boolean isVsyncEnabled();

    boolean isFullscreen();

    boolean isSupportsCompute();

    /**
     * A factor of exactly 1.0 counts as normal density; only larger factors count as high DPI.
     */
    default boolean isHighDpi() {
        return getScaleFactor() > 1.0f;
    }

    float getScaleFactor();

    boolean isLowPower();

    boolean isTouchscreen();

    int getFrameLimit();
}
