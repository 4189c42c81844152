/*
 * Header of an applied inventory adjustment. Its lines (AjusteInventarioArticulo) and its
 * Historial rows point back to it through ainId. Queries select adjustments by date and show the
 * comment.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Un ajuste de inventario aplicado: fecha y comentario; sus líneas son AjusteInventarioArticulo.
 */
@Entity
public class AjusteInventario implements Serializable {

    /**
     * The database identity column assigns the id on insert. There is no setter, so the value
     * stays fixed after that.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer ainId;
    /**
     * Stored with the time of day. AjusteInventarioController compares it against midnight bounds.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    private String comentario;

    public AjusteInventario() {
    }

    public AjusteInventario(Integer ainId, Date fecha, String comentario) {
        this.ainId = ainId;
        this.fecha = fecha;
        this.comentario = comentario;
    }

    public Integer getAinId() {
        return ainId;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
