package jalralio.smodulos.controller;

import java.math.BigDecimal;
import java.util.List;
import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.AjusteInventario;
import jalralio.smodulos.jpa.AjusteInventarioArticulo;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.Usuario;

/**
 * Líneas de ajuste: la nueva existencia de cada artículo y quién hizo un ajuste.
 */
public class AjusteInventarioArticuloController extends Controller<AjusteInventarioArticulo> {

    private AjusteInventario ajusteInventario;

    public AjusteInventarioArticuloController() {
        super(AjusteInventarioArticulo.class);
    }

    /**
     * Pone la existencia del artículo dentro de la transacción de em; his queda como su último
     * cambio.
     */
    public void updateExistencia(Integer artId, BigDecimal existencia, Historial his, EntityManager em) {
        Articulo articulo = em.find(Articulo.class, artId);
        articulo.setExistencia(existencia);
        articulo.setHistorial(his);
    }

    public AjusteInventario getAjusteInventario() {
        return ajusteInventario;
    }

    public void setAjusteInventario(AjusteInventario ajusteInventario) {
        this.ajusteInventario = ajusteInventario;
    }

    /**
     * El usuario que registró el ajuste, o null si aún no se ha guardado.
     */
    public Usuario obtenerUsuario(AjusteInventario ajusteInventario) {
        if (ajusteInventario.getAinId() == null) {
            return null;
        }
        List<Usuario> lista = consultar("SELECT h.usuario FROM Historial h WHERE h.entidad = 'AjusteInventario' AND h.entidadId = ?1",
                Usuario.class, ajusteInventario.getAinId());
        return lista.isEmpty() ? null : lista.get(0);
    }
}
