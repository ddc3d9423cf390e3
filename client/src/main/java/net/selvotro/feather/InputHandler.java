package net.selvotro.feather;

/**
 * Platform input handler of one GLFW window, used by {@link Win32Input}.
 */
public interface InputHandler {

    static InputHandler create(long window) {
        return new RawInputHandler(window);
    }

    void start();

    void stop();

    void update();

    boolean isRawInputEnabled();

    void close();
}
