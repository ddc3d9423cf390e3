/*
 * Receiver for a task's title, status text, numeric progress and completion.
 */
package net.selvotro.feather;

public interface ProgressListener {

    void setTitle(String title);

    void setProgress(String status, int progress);

    void finish();

    void setStatus(String status);

}
