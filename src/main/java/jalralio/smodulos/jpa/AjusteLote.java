/*
 * Change to one Lote's stock made by an adjustment: the time, plus the quantity before and after.
 * AjusteLoteController persists it and flushes so that aloId is assigned. It then writes a
 * creation Historial whose entidadId is that id.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Cambio de existencia de un lote hecho por un ajuste: antes y después.
 */
@Entity
public class AjusteLote implements Serializable {

    /**
     * Long, but it is passed to Historial through intValue(), so it carries over unchanged only
     * within int range.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long aloId;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    @Column(precision = 19, scale = 3)
    private BigDecimal exisAnterior;
    @Column(precision = 19, scale = 3)
    private BigDecimal exisActual;
    /**
     * Foreign key to the lot, and the only field with a setter besides none for fecha. The date
     * and quantities are set only through the constructor.
     */
    @ManyToOne
    private Lote lote;

    public AjusteLote() {
    }

    public AjusteLote(Long aloId, Date fecha, BigDecimal exisAnterior, BigDecimal exisActual) {
        this.aloId = aloId;
        this.fecha = fecha;
        this.exisAnterior = exisAnterior;
        this.exisActual = exisActual;
    }

    public Long getAloId() {
        return aloId;
    }

    public BigDecimal getExisAnterior() {
        return exisAnterior;
    }

    public BigDecimal getExisActual() {
        return exisActual;
    }

    public Lote getLote() {
        return lote;
    }

    public void setLote(Lote lote) {
        this.lote = lote;
    }
}
