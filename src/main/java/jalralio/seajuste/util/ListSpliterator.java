/*
 * Splits a List for streams by halving the range not yet visited, until the remainder is no larger
 * than minimoDivisor. The public constructor derives that threshold from the list size and the
 * available processors. Each split hands off the lower half as a subList view and moves this
 * spliterator past it, so all pieces read the same backing list.
 */
package jalralio.seajuste.util;

import java.util.List;
import java.util.Spliterator;
import java.util.function.Consumer;

public class ListSpliterator<T> implements Spliterator<T> {

    private final List<T> lista;
    private int indiceActual = 0;
    /**
     * Split threshold: a range this size or smaller is never split.
     */
    private int minimoDivisor;

    public ListSpliterator(List<T> lista) {
        this.lista = lista;
        calcularMinimoDivisor();
    }

    private ListSpliterator(List<T> lista, int minDivisor) {
        this.lista = lista;
        this.minimoDivisor = minDivisor;
    }

    @Override
    public boolean tryAdvance(Consumer<? super T> action) {
        if (indiceActual >= lista.size()) {
            return false;
        }
        action.accept(lista.get(indiceActual++));
        return true;
    }

    @Override
    public Spliterator<T> trySplit() {
        // Example with 10 elements and 4 processors: minimoDivisor is 3. Remaining 10 gives
        // splitPos 5, so [0,5) is handed off and this spliterator keeps [5,10). A 5-element piece
        // then splits at 2, leaving 3, which stops.
        int currentSize = lista.size() - indiceActual;
        if (currentSize <= minimoDivisor) {
            return null;
        }
        int splitPos = currentSize / 2 + indiceActual;
        if (splitPos < lista.size()) {
            Spliterator<T> spliterator = new ListSpliterator<T>(lista.subList(indiceActual, splitPos), minimoDivisor);
            System.out.println("Sublista del indíce " + indiceActual + " a " + splitPos);
            indiceActual = splitPos;
            return spliterator;
        }
        return null;
    }

    @Override
    public long estimateSize() {
        return lista.size() - indiceActual;
    }

    @Override
    public int characteristics() {
        return Spliterator.ORDERED | Spliterator.SIZED | Spliterator.NONNULL | Spliterator.IMMUTABLE | Spliterator.SUBSIZED;
    }

    private void calcularMinimoDivisor() {
        System.out.println("############################");
        System.out.println("# CALCULO MINIMO DIVISOR   #");
        System.out.println("############################");
        System.out.println("# Tamaño Lista  # " + lista.size() + "     #");
        System.out.println("# No. Procesad  # " + Runtime.getRuntime().availableProcessors() + "   #");
        // The +1 keeps the threshold at least 1, so an empty list never splits.
        minimoDivisor = (lista.size() / Runtime.getRuntime().availableProcessors()) + 1;
        System.out.println("# Min. Divisor  # " + minimoDivisor + "     #");
        System.out.println("############################");
    }
}
