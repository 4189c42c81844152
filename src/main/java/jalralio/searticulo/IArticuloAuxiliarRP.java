package jalralio.searticulo;

import jalralio.smodulos.ArticuloAuxiliar;

/**
 * Recibe el artículo dado de alta en DArticulo y la página desde la que se pidió.
 */
public interface IArticuloAuxiliarRP {

    public void setArticuloAuxiliarRP(ArticuloAuxiliar articuloAuxiliar, int pagina);
}
