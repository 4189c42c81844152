package jalralio.smodulos.controller;

import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.Usuario;

/**
 * Registra en Historial las acciones (0 crear, 1 editar) del usuario actual, cuyo nombre da la
 * propiedad del sistema jalralio.usuario.
 */
public class HistorialController extends Controller<Historial> {

    public static final String PROP_USUARIO = "jalralio.usuario";

    public HistorialController() {
        super(Historial.class);
    }

    public static String nombreUsuarioActual() {
        return System.getProperty(PROP_USUARIO, "admin");
    }

    /**
     * Crea el Historial dentro de la transacción de em, para el usuario actual.
     */
    public Historial createHistorial(int accion, String entidad, int id, EntityManager em) {
        Usuario usuario = em.createQuery("SELECT u FROM Usuario u WHERE u.usuario = ?1", Usuario.class)
                .setParameter(1, nombreUsuarioActual()).getSingleResult();
        Historial historial = new Historial(accion, entidad, id, getSystemDate(), usuario);
        em.persist(historial);
        return historial;
    }
}
