package jalralio.seajuste.util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import jalralio.smodulos.jpa.Articulo;

/**
 * Historial de existencias de un artículo en un periodo, junto con la existencia que se está
 * contando. Cada movimiento: {Date fecha, String usuario, BigDecimal exisAnterior, BigDecimal
 * exisActual, String comentario} (ArticuloController.listaHistorialArticulo).
 */
public class HistorialArticuloAjuste {

    private final Articulo articulo;
    private final Date fechaInicial;
    private final Date fechaFinal;
    private final BigDecimal nvaExist;
    private final List<Object[]> movimientos;

    public HistorialArticuloAjuste(Articulo articulo, Date fechaInicial, Date fechaFinal, BigDecimal nvaExist, List<Object[]> movimientos) {
        this.articulo = articulo;
        this.fechaInicial = fechaInicial;
        this.fechaFinal = fechaFinal;
        this.nvaExist = nvaExist;
        this.movimientos = movimientos;
    }

    public Articulo getArticulo() {
        return articulo;
    }

    public Date getFechaInicial() {
        return fechaInicial;
    }

    public Date getFechaFinal() {
        return fechaFinal;
    }

    public BigDecimal getNvaExist() {
        return nvaExist;
    }

    public List<Object[]> getMovimientos() {
        return movimientos;
    }
}
