/*
 * Holds a single shared static atomic counter; the class cannot be instantiated.
 */
package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdCounter {

    public static final AtomicInteger counter = new AtomicInteger();

    private IdCounter() {
    }

}
