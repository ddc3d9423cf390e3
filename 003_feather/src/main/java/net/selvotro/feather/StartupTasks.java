package net.selvotro.feather;

public class StartupTasks {
    /**
     * Runs initializers in list order. A thrown exception stops the rest.
     */
    public static void runAll() {
        for (Hook initializer : RendererRegistry.initializers) {
            initializer.invoke();
        }
    }
}
