package net.selvotro.feather;

public class RunOnce {
    private boolean ran = false;
    private Runnable task = null;

    /**
     * Set the task to run, if none is set yet.
     *
     * @param task runnable to execute
     */
    public void setTask(Runnable task) {
        // Only the first non-null task is kept; later calls are ignored, and reset does not clear
        // it.
        if (this.task == null) {
            this.task = task;
        }
    }

    /**
     * Run the task once.
     */
    public void runOnce() {
        if (!ran) {
            task.run();
            // Set only after the run, so a task that throws runs again on the next call.
            ran = true;
        }
    }

    /**
     * Allow the task to run again.
     */
    public void reset() {
        this.ran = false;
    }

    /**
     * Check if the task has been run.
     *
     * @return true if the task has been run
     */
    public boolean hasRun() {
        return this.ran;
    }
}
