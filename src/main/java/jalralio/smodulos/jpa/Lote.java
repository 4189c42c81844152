package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Lote de un artículo con su existencia; status -1 es un lote dado de baja. Dos lotes son iguales
 * cuando tienen el mismo id; un lote aún sin guardar sólo es igual a sí mismo.
 */
@Entity
public class Lote implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long lotId;
    private String numLote;
    @ManyToOne
    private Articulo articulo;
    @Column(precision = 19, scale = 3)
    private BigDecimal exisActual = BigDecimal.ZERO;
    private int status;

    public Lote() {
    }

    public Lote(String numLote, Articulo articulo, BigDecimal exisActual) {
        this.numLote = numLote;
        this.articulo = articulo;
        this.exisActual = exisActual;
    }

    public Long getLotId() {
        return lotId;
    }

    public String getNumLote() {
        return numLote;
    }

    public Articulo getArticulo() {
        return articulo;
    }

    public void setArticulo(Articulo articulo) {
        this.articulo = articulo;
    }

    public BigDecimal getExisActual() {
        return exisActual;
    }

    public void setExisActual(BigDecimal exisActual) {
        this.exisActual = exisActual;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (lotId != null && o instanceof Lote && lotId.equals(((Lote) o).lotId));
    }

    @Override
    public int hashCode() {
        return lotId == null ? System.identityHashCode(this) : lotId.hashCode();
    }
}
