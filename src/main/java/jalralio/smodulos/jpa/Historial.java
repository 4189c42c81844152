/*
 * Audit row recording who did what to which record, and when. HistorialController.createHistorial
 * fills it in with the current user and the system date. Queries join it to a record through
 * entidad, the entity's simple class name, and entidadId.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Registro de quién hizo una acción sobre una entidad (nombre de la clase e id) y cuándo.
 */
@Entity
public class Historial implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long hisId;
    /**
     * HistorialController uses 0 for create and 1 for edit.
     */
    private int accion;
    private String entidad;
    /**
     * Integer, so the Long ids of AjusteLote and Lote are narrowed with intValue() before being
     * stored here.
     */
    private Integer entidadId;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    @ManyToOne
    private Usuario usuario;

    public Historial() {
    }

    public Historial(int accion, String entidad, Integer entidadId, Date fecha, Usuario usuario) {
        this.accion = accion;
        this.entidad = entidad;
        this.entidadId = entidadId;
        this.fecha = fecha;
        this.usuario = usuario;
    }

    public Date getFecha() {
        return fecha;
    }

    public Usuario getUsuario() {
        return usuario;
    }
}
