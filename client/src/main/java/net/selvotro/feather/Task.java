/*
 * A single action taking no arguments and returning nothing, started via run.
 */
package net.selvotro.feather;

public interface Task {
    void run();
}
