package jalralio.searticulo;

import jalralio.smodulos.ArticuloAuxiliar;

/**
 * Recibe el artículo elegido en DSelArticulo.
 */
public interface IArticuloAuxiliar {

    public void setArticuloAuxiliar(ArticuloAuxiliar articuloAuxiliar);
}
