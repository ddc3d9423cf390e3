/*
 * Renderbuffer operations behind GlCompatBridge, with DSA and legacy implementations. The storage
 * calls take the renderbuffer name as an argument rather than a bound target.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

public interface GlRenderbufferBackend {

    int createRenderbuffer();

    void createRenderbuffers(IntBuffer renderbuffers);

    void deleteRenderbuffer(int renderbuffer);

    void deleteRenderbuffers(IntBuffer renderbuffers);

    void storage(RenderPassContext context, int renderbuffer, int format, int width, int height);

    void storageMultisample(RenderPassContext context, int renderbuffer, int samples, int format, int width, int height);
}
