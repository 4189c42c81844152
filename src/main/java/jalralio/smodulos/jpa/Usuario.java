/*
 * System user. Historial rows refer to it, and it is looked up by its unique name.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Usuario del sistema; usuario es su nombre.
 */
@Entity
public class Usuario implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer usuId;
    /**
     * createHistorial uses getSingleResult on this name, which throws when no user has it.
     */
    @Column(unique = true)
    private String usuario;

    public Usuario() {
    }

    public Usuario(String usuario) {
        this.usuario = usuario;
    }

    public String getUsuario() {
        return usuario;
    }
}
