package net.selvotro.feather;

/**
 * The type under which the task scheduler is known; TaskScheduler is its implementation.
 */
public interface TaskSchedulerService {
}
