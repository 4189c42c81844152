package jalralio.smodulos;

import jalralio.smodulos.jpa.Articulo;

/**
 * Artículo que un módulo entrega a otro (por ejemplo, el elegido en DSelArticulo).
 */
public class ArticuloAuxiliar {

    private final Articulo articulo;

    public ArticuloAuxiliar(Articulo articulo) {
        this.articulo = articulo;
    }

    public Articulo getArticulo() {
        return articulo;
    }
}
