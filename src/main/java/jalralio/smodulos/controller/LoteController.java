package jalralio.smodulos.controller;

import java.util.List;
import javax.persistence.EntityManager;

import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Lote;

/**
 * Lotes vigentes (status distinto de -1) de los artículos.
 */
public class LoteController extends Controller<Lote> {

    public LoteController() {
        super(Lote.class);
    }

    public List<Lote> getLotesPorArticulo(Articulo articulo) {
        return consultar("SELECT l FROM Lote l WHERE l.articulo.artId = ?1 AND l.status <> -1 ORDER BY l.lotId", Lote.class, articulo.getArtId());
    }

    public boolean tieneLotes(Articulo articulo) {
        return !getLotesPorArticulo(articulo).isEmpty();
    }

    /**
     * Guarda el lote nuevo en la transacción de em, con su Historial de creación.
     */
    public void crearConHis(Lote lote, EntityManager em) {
        em.persist(lote);
        em.flush();
        HistorialAuxiliar.historialController.createHistorial(0, Lote.class.getSimpleName(), lote.getLotId().intValue(), em);
    }

    /**
     * Guarda los cambios del lote en la transacción de em, con su Historial de edición.
     */
    public void editarConHis(Lote lote, EntityManager em) {
        em.merge(lote);
        HistorialAuxiliar.historialController.createHistorial(1, Lote.class.getSimpleName(), lote.getLotId().intValue(), em);
    }
}
