/*
 * Department that groups categories. ArticuloController.restringirInventario reads its flag to
 * decide whether its articles' stock may be adjusted.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Departamento al que pertenecen las categorías de artículos. restringirInventario impide ajustar
 * la existencia de sus artículos.
 */
@Entity
public class Departamento implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer depId;
    private String nombre;
    /**
     * A primitive boolean, so it defaults to false. restringirInventario returns true only for a
     * non-null department with this flag set.
     */
    private boolean restringirInventario;

    public Departamento() {
    }

    public Departamento(String nombre, boolean restringirInventario) {
        this.nombre = nombre;
        this.restringirInventario = restringirInventario;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean getRestringirInventario() {
        return restringirInventario;
    }
}
