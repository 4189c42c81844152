/*
 * Keeps a full result list and exposes one page of it at a time, announcing each change through
 * one PropertyChangeSupport that listeners and subclasses share. Subclasses compute results in
 * actualizarResultados and pass them to setResultados. setResultados recomputes the page count and
 * then calls setPagina, which clamps the page number and copies the matching slice into
 * listaElementos. anterior and siguiente only step setPagina, so they stop at the first and last
 * page.
 */
package jalralio.smodulos.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import jalralio.smodulos.controller.Controller;

/**
 * Controlador que muestra sus resultados por páginas de tamPag elementos: listaElementos es la
 * página actual (pagina, de 1 a totalPaginas). Las subclases calculan los resultados en
 * actualizarResultados y los entregan con setResultados.
 */
public abstract class Paginado<T, E> extends Controller<T> {

    public static final String PROP_PAGINA = "pagina";
    public static final String PROP_TOTALPAGINAS = "totalPaginas";
    public static final String PROP_LISTAELEMENTOS = "listaElementos";

    protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private List<E> resultados = new ArrayList<>();
    private List<E> listaElementos = new ArrayList<>();
    private int pagina = 1;
    private int tamPag = 20;
    private int totalPaginas = 1;

    protected Paginado(Class<T> entidad) {
        super(entidad);
    }

    public abstract void actualizarResultados();

    /**
     * Guarda los resultados y muestra esa página de ellos, o la última si ya no existe.
     */
    protected void setResultados(List<E> resultados, int pagina) {
        this.resultados = resultados;
        int oldTotal = totalPaginas;
        // Ceiling division with a floor of one. With tamPag 20, 45 results give (45 + 19) / 20 = 3
        // pages, and an empty list still gives 1, so pagina can never be clamped to 0.
        totalPaginas = Math.max(1, (resultados.size() + tamPag - 1) / tamPag);
        // Must run before setPagina so the clamp below uses the new page count.
        propertyChangeSupport.firePropertyChange(PROP_TOTALPAGINAS, oldTotal, totalPaginas);
        setPagina(pagina);
    }

    public int getPagina() {
        return pagina;
    }

    public void setPagina(int pagina) {
        int oldPagina = this.pagina;
        // Clamps to the range 1..totalPaginas, so 5 with 3 pages becomes 3 and 0 becomes 1.
        // PropertyChangeSupport fires nothing when the old and new values are equal.
        this.pagina = Math.max(1, Math.min(pagina, totalPaginas));
        propertyChangeSupport.firePropertyChange(PROP_PAGINA, oldPagina, this.pagina);
        int desde = (this.pagina - 1) * tamPag;
        // For page 3 of 45 results, desde is 40 and the slice is 40..45, which holds 5 elements.
        // The Math.min guards keep subList in range for an empty list. Copying detaches the page
        // from the subList view of resultados.
        setListaElementos(new ArrayList<>(resultados.subList(Math.min(desde, resultados.size()), Math.min(desde + tamPag, resultados.size()))));
    }

    public void anterior() {
        setPagina(pagina - 1);
    }

    public void siguiente() {
        setPagina(pagina + 1);
    }

    public int getTamPag() {
        return tamPag;
    }

    public int getTotalPaginas() {
        return totalPaginas;
    }

    public List<E> getListaElementos() {
        return listaElementos;
    }

    public void setListaElementos(List<E> listaElementos) {
        this.listaElementos = listaElementos;
        // Se notifica siempre: una página con los mismos elementos también debe volver a pintarse.
        propertyChangeSupport.firePropertyChange(PROP_LISTAELEMENTOS, null, listaElementos);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propiedad, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propiedad, listener);
    }

    public void removePropertyChangeListener(String propiedad, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propiedad, listener);
    }
}
