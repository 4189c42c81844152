/*
 * One line of an adjustment: an article's stock before and after, keyed by the adjustment id and
 * article id together. The two relations map the same columns as the key and never write them, so
 * only the embedded key decides what is stored.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Línea de un ajuste: la existencia anterior y la nueva de un artículo.
 */
@Entity
public class AjusteInventarioArticulo implements Serializable {

    @EmbeddedId
    private AjusteInventarioArticuloPK ajusteInventarioArticuloPK;
    /**
     * With insertable and updatable false, setArticulo alone does not change the stored artId. The
     * embedded key must carry matching ids.
     */
    @ManyToOne
    @JoinColumn(name = "artId", insertable = false, updatable = false)
    private Articulo articulo;
    @ManyToOne
    @JoinColumn(name = "ainId", insertable = false, updatable = false)
    private AjusteInventario ajusteInventario;
    /**
     * Kept to three decimal places. ArticuloController.listaHistorialArticulo reads this field and
     * exisActual as the before and after pair.
     */
    @Column(precision = 19, scale = 3)
    private BigDecimal exisAnterior;
    @Column(precision = 19, scale = 3)
    private BigDecimal exisActual;

    public void setAjusteInventarioArticuloPK(AjusteInventarioArticuloPK ajusteInventarioArticuloPK) {
        this.ajusteInventarioArticuloPK = ajusteInventarioArticuloPK;
    }

    public Articulo getArticulo() {
        return articulo;
    }

    public void setArticulo(Articulo articulo) {
        this.articulo = articulo;
    }

    public AjusteInventario getAjusteInventario() {
        return ajusteInventario;
    }

    public BigDecimal getExisAnterior() {
        return exisAnterior;
    }

    public void setExisAnterior(BigDecimal exisAnterior) {
        this.exisAnterior = exisAnterior;
    }

    public BigDecimal getExisActual() {
        return exisActual;
    }

    public void setExisActual(BigDecimal exisActual) {
        this.exisActual = exisActual;
    }
}
