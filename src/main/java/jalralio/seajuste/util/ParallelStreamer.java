package jalralio.seajuste.util;

import java.util.Spliterator;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Convierte un Spliterator en un Stream paralelo.
 */
public class ParallelStreamer<T> {

    public Stream<T> getSpliteratorStream(Spliterator<T> spliterator) {
        return StreamSupport.stream(spliterator, true);
    }
}
