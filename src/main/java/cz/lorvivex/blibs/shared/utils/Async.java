package cz.lorvivex.blibs.shared.utils;

import cz.lorvivex.blibs.impl.sql.util.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The Async class is responsible for managing asynchronous tasks.
 * Each element of the collection is processed in its own asynchronous task.
 *
 * @param <INPUT>  the type of input
 * @param <OUTPUT> the type of output
 */
public final class Async<INPUT, OUTPUT> {

    /**
     * One slot per element, sized at construction; the collection must not grow before spinUp
     * runs, or the index runs past the array.
     */
    private final CompletableFuture<OUTPUT>[] futures;
    private final Collection<INPUT> collection;

    /**
     * Constructor for the Async class.
     *
     * @param collection the collection to be processed
     */
    @SuppressWarnings("unchecked")
    public Async(Collection<INPUT> collection) {
        this.futures = new CompletableFuture[collection.size()];
        this.collection = collection;
    }

    /**
     * Converts the result of the futures to a Map.
     *
     * @param consumer the function to be applied on each element of the collection
     * @param function the function to be applied on each output to get a key-value pair
     * @param <KEY>    the type of the key
     * @param <VALUE>  the type of the value
     * @return a CompletableFuture that will contain the Map of results
     */
    public <KEY, VALUE> CompletableFuture<Map<KEY, VALUE>> toMap(
            final Function<INPUT, OUTPUT> consumer,
            final Function<OUTPUT, Pair<KEY, VALUE>> function) {

        return streamFutures(consumer).thenApply(outputStream -> {

            Map<KEY, VALUE> map = new HashMap<>();
            outputStream.forEach(r -> {

                Pair<KEY, VALUE> entry = function.apply(r);
                // A null pair skips the element; with duplicate keys the later element in
                // iteration order wins.
                if (entry != null) map.put(entry.getFirst(), entry.getSecond());
            });

            return map;
        });
    }

    /**
     * Runs the futures and returns a stream of the results.
     *
     * @param consumer the function to be applied on each element of the collection
     * @return a CompletableFuture that will contain the stream of results
     */
    public CompletableFuture<Stream<OUTPUT>> streamFutures(final Function<INPUT, OUTPUT> consumer) {

        // Each call starts a fresh task per element and overwrites the previous futures.
        spinUp(consumer);

        // Results keep the collection's iteration order; failed elements and null outputs are
        // dropped. An empty collection completes at once with an empty stream.
        return CompletableFuture.allOf(futures).thenApply(v -> Arrays.stream(futures)
                .map(CompletableFuture::join)
                .filter(Objects::nonNull));
    }

    /**
     * Runs the futures.
     *
     * @param consumer the function to be applied on each element of the collection
     * @param join     whether to join the futures or not
     */
    public void runFutures(final Function<INPUT, OUTPUT> consumer, boolean join) {

        spinUp(consumer);
        // Without join the tasks keep running and the call returns at once.
        if (join) CompletableFuture.allOf(futures).join();
    }

    /**
     * Spins up the futures.
     *
     * @param consumer the function to be applied on each element of the collection
     */
    private void spinUp(final Function<INPUT, OUTPUT> consumer) {

        int i = 0;
        // supplyAsync without an executor runs on the common ForkJoinPool.
        for (INPUT t : collection) futures[i++] = CompletableFuture.supplyAsync(() -> {

            try {
                return consumer.apply(t);
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        });
    }
}
