/*
 * Named group of articles that belongs to a Departamento. ArticuloController.listaCategorias loads
 * them sorted by nombre.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Categoría de artículos, dentro de un departamento.
 */
@Entity
public class Categoria implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer catId;
    private String nombre;
    @ManyToOne
    private Departamento departamento;

    public Categoria() {
    }

    public Categoria(String nombre, Departamento departamento) {
        this.nombre = nombre;
        this.departamento = departamento;
    }

    public String getNombre() {
        return nombre;
    }

    public Departamento getDepartamento() {
        return departamento;
    }

    /**
     * Returns the name alone, so wherever a category is shown through toString it reads as its
     * name. Returns null when nombre is null.
     */
    @Override
    public String toString() {
        return nombre;
    }
}
