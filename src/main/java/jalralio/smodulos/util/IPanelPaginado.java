package jalralio.smodulos.util;

/**
 * Panel que muestra la página de resultados que se le indique.
 */
public interface IPanelPaginado {

    public void setPaginaSeleccionada(int pag);
}
