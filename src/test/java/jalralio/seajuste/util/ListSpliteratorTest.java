/*
 * Checks that ListSpliterator yields every list element exactly once and in order, both through
 * the stream ParallelStreamer builds from it and through recursive manual splitting.
 */
package jalralio.seajuste.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Spliterator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;

public class ListSpliteratorTest {

    /**
     * Splits until trySplit returns null and walks the prefix before the remainder; because
     * trySplit hands back the leading part, concatenating the results reproduces encounter order,
     * so a lost or repeated element fails the comparison.
     */
    private static List<Integer> recorrer(Spliterator<Integer> s) {
        Spliterator<Integer> prefijo = s.trySplit();
        if (prefijo == null) {
            List<Integer> r = new ArrayList<>();
            s.forEachRemaining(r::add);
            return r;
        }
        List<Integer> r = recorrer(prefijo);
        r.addAll(recorrer(s));
        return r;
    }

    @Test
    public void unStreamParaleloVeCadaElementoUnaVezEnOrden() {
        // The sizes cover an empty list, a single element and longer lists.
        for (int n : new int[]{0, 1, 7, 1000}) {
            List<Integer> lista = IntStream.range(0, n).boxed().collect(Collectors.toList());
            assertEquals(lista, new ParallelStreamer<Integer>().getSpliteratorStream(new ListSpliterator<>(lista)).collect(Collectors.toList()));
            assertEquals(lista, recorrer(new ListSpliterator<>(lista)));
        }
    }
}
