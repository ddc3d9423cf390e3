/*
 * Declares renderbuffer creation, deletion and storage allocation, single-sample or multisampled,
 * by name. GlCompatBridge picks DsaRenderbufferBackend or GlRenderbufferBackend.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

public interface RenderbufferStorageBackend {

    int createRenderbuffer();

    void createRenderbuffers(IntBuffer renderbuffers);

    void deleteRenderbuffer(int renderbuffer);

    void deleteRenderbuffers(IntBuffer renderbuffers);

    void setStorage(RenderStateListener listener, int renderbuffer, int format, int width, int height);

    void setStorageMultisample(RenderStateListener listener, int renderbuffer, int samples, int format, int width, int height);

}
