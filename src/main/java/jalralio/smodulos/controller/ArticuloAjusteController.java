package jalralio.smodulos.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javax.persistence.EntityManagerFactory;

import jalralio.smodulos.ArticuloAjuste;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.util.Paginado;

/**
 * La lista de artículos por ajustar, filtrada (todos, sin diferencia, diferencia positiva o
 * negativa, no agregados) y paginada.
 */
public class ArticuloAjusteController extends Paginado<Articulo, ArticuloAjuste> {

    private final List<ArticuloAjuste> listaArticulosPorAjustar = new ArrayList<>();
    private final ArticuloController articuloController = new ArticuloController();
    private boolean todos = true;
    private boolean sinDiferencia;
    private boolean diferenciaPositiva;
    private boolean diferenciaNegativa;
    private boolean noAgregados;

    public ArticuloAjusteController() {
        super(Articulo.class);
    }

    @Override
    public void setEntityManagerFactory(EntityManagerFactory emf) {
        super.setEntityManagerFactory(emf);
        articuloController.setEntityManagerFactory(emf);
    }

    public List<ArticuloAjuste> getListaArticulosPorAjustar() {
        return listaArticulosPorAjustar;
    }

    /**
     * Los renglones que deja ver el filtro: todos, o la unión de los filtros marcados.
     */
    public List<ArticuloAjuste> getListaVistaPrevia() {
        if (todos || !(sinDiferencia || diferenciaPositiva || diferenciaNegativa || noAgregados)) {
            return new ArrayList<>(listaArticulosPorAjustar);
        }
        return listaArticulosPorAjustar.stream().filter(aa -> {
            int signo = aa.getDifeExist().signum();
            return (noAgregados && aa.isNuevo()) || (sinDiferencia && signo == 0)
                    || (diferenciaPositiva && signo > 0) || (diferenciaNegativa && signo < 0);
        }).collect(Collectors.toList());
    }

    /**
     * Vuelve a la primera página de los renglones filtrados.
     */
    @Override
    public void actualizarResultados() {
        setResultados(getListaVistaPrevia(), 1);
    }

    public void actualizarResultadosPermancerEnPagina() {
        setResultados(getListaVistaPrevia(), getPagina());
    }

    /**
     * El renglón nuevo queda primero en la primera página, sin filtro, para que la fila 0 sea él.
     * Cada setter del filtro ya vuelve a la primera página.
     */
    public void agregarArticulo(ArticuloAjuste aa) {
        listaArticulosPorAjustar.add(0, aa);
        setTodos(true);
        setSinDiferencia(false);
        setDiferenciaPositiva(false);
        setDiferenciaNegativa(false);
        setNoAgregados(false);
    }

    public void agregarArticulos(List<ArticuloAjuste> lista) {
        listaArticulosPorAjustar.addAll(lista);
        actualizarResultados();
    }

    public void removerArticulo(ArticuloAjuste aa) {
        listaArticulosPorAjustar.remove(aa);
        actualizarResultadosPermancerEnPagina();
    }

    public void limpiarLista() {
        listaArticulosPorAjustar.clear();
        actualizarResultados();
    }

    /**
     * Renglones cuya clave no es un artículo dado de alta.
     */
    public long articulosPendientes() {
        return listaArticulosPorAjustar.stream().filter(ArticuloAjuste::isNuevo).count();
    }

    /**
     * Vuelve a leer de la base de datos la descripción y la existencia actual de cada renglón.
     */
    public void recargar() {
        for (ArticuloAjuste aa : listaArticulosPorAjustar) {
            recargar(aa);
        }
        actualizarResultadosPermancerEnPagina();
    }

    /**
     * Si la clave del renglón es un artículo dado de alta, el renglón deja de ser nuevo y toma su
     * clave alterna, descripción y existencia actual. Regresa si lo encontró.
     */
    public boolean recargar(ArticuloAjuste aa) {
        Articulo a = articuloController.buscarArticulo(aa.getClave(), 1);
        if (a != null) {
            aa.setIsNuevo(false);
            aa.setClaveAlterna(a.getClaveAlterna());
            aa.setDescripcion(a.getDescripcion());
            aa.setAntExist(a.getExistencia());
        }
        return a != null;
    }

    public boolean isTodos() {
        return todos;
    }

    public void setTodos(boolean todos) {
        boolean old = this.todos;
        this.todos = todos;
        propertyChangeSupport.firePropertyChange("todos", old, todos);
        actualizarResultados();
    }

    public boolean isSinDiferencia() {
        return sinDiferencia;
    }

    public void setSinDiferencia(boolean sinDiferencia) {
        boolean old = this.sinDiferencia;
        this.sinDiferencia = sinDiferencia;
        propertyChangeSupport.firePropertyChange("sinDiferencia", old, sinDiferencia);
        actualizarResultados();
    }

    public boolean isDiferenciaPositiva() {
        return diferenciaPositiva;
    }

    public void setDiferenciaPositiva(boolean diferenciaPositiva) {
        boolean old = this.diferenciaPositiva;
        this.diferenciaPositiva = diferenciaPositiva;
        propertyChangeSupport.firePropertyChange("diferenciaPositiva", old, diferenciaPositiva);
        actualizarResultados();
    }

    public boolean isDiferenciaNegativa() {
        return diferenciaNegativa;
    }

    public void setDiferenciaNegativa(boolean diferenciaNegativa) {
        boolean old = this.diferenciaNegativa;
        this.diferenciaNegativa = diferenciaNegativa;
        propertyChangeSupport.firePropertyChange("diferenciaNegativa", old, diferenciaNegativa);
        actualizarResultados();
    }

    public boolean isNoAgregados() {
        return noAgregados;
    }

    public void setNoAgregados(boolean noAgregados) {
        boolean old = this.noAgregados;
        this.noAgregados = noAgregados;
        propertyChangeSupport.firePropertyChange("noAgregados", old, noAgregados);
        actualizarResultados();
    }
}
