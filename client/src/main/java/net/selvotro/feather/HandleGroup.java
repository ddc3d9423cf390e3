/*
 * Closes its collected handles in insertion order, then empties the list so a second close does
 * nothing. If one close throws, the handles after it stay open and listed.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

public class HandleGroup implements AutoCloseable {

    private final List<VisitableCloseable> handles = new ArrayList<>();

    @Override
    public void close() {
        for (var handle : handles) {
            handle.close();
        }
        handles.clear();
    }

    public void addHandle(VisitableCloseable handle) {
        handles.add(handle);
    }

}
