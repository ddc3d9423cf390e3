/*
 * Chains every injected byte processor into one transformation, ordered largest getSize first, and
 * closes them together when the pipeline is closed.
 */
package net.selvotro.feather;

import java.io.Closeable;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;

class ComponentPipeline implements Closeable {

    private final List<ByteProcessor> components;

    @Inject
    ComponentPipeline(Set<ByteProcessor> components) {
        // Sorted by descending size; ties keep whatever order the set's stream yields, so their
        // relative order is not fixed.
        this.components = components
                .stream()
                .sorted(Comparator.comparingInt(ByteProcessor::getSize).reversed())
                .collect(Collectors.toList());
    }

    public byte[] process(byte[] input) {
        byte[] currentData = input;

        // Each output becomes the next processor's input; with no processors the input array
        // itself is returned.
        for (ByteProcessor component : components) {
            currentData = component.process(currentData);
        }

        return currentData;
    }

    @Override
    public void close() throws IOException {
        for (ByteProcessor component : components) {
            component.close();
        }
    }
}
