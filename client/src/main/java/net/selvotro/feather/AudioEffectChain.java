/*
 * Runs a set of AudioProcessor stages in sequence, each taking the previous stage's output,
 * ordered by descending getPriority. close closes the stages in the same order.
 */
package net.selvotro.feather;

import java.io.Closeable;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;

class AudioEffectChain implements Closeable {

    private final List<AudioProcessor> processors;

    @Inject
    AudioEffectChain(Set<AudioProcessor> set) {
        // The sort is stable, so equal priorities keep the set's iteration order.
        this.processors = set.stream().
                sorted(Comparator.comparingInt(AudioProcessor::getPriority).reversed()).collect(Collectors.toList());

    }

    public byte[] process(byte[] data) {
        byte[] current = data;
        for (AudioProcessor processor : processors) {
            current = processor.process(current);
        }
        return current;
    }

    @Override
    public void close() throws IOException {
        for (AudioProcessor processor : this.processors) {
            processor.close();
        }
    }
}
