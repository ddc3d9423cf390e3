// Stand-in for the browser binding's net.selvotro.fcef.renderer.SharedTexture: a GL texture meant to import the
// browser's accelerated frames. No browser process shares a texture here, so it never opens.
package net.selvotro.fcef.renderer;

public class SharedTexture {
    private final int textureId;
    private boolean open;
    private boolean locked;

    public SharedTexture(int textureId) {
        this.textureId = textureId;
    }

    public int getTextureId() {
        return this.textureId;
    }

    /** False: there is no shared handle to import. */
    public boolean open(long sharedHandle) {
        this.open = false;
        return false;
    }

    public boolean isValid() {
        return this.open;
    }

    /** False unless the texture is open. */
    public boolean lock() {
        this.locked = this.open;
        return this.locked;
    }

    public void unlock() {
        this.locked = false;
    }

    public void close() {
        this.open = false;
        this.locked = false;
    }
}
