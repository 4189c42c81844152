package jalralio.smodulos.controller;

import javax.persistence.EntityManager;

import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.jpa.AjusteLote;

public class AjusteLoteController extends Controller<AjusteLote> {

    public AjusteLoteController() {
        super(AjusteLote.class);
    }

    /**
     * Guarda el ajuste del lote en la transacción de em, con su Historial de creación.
     */
    public void crearConHis(AjusteLote ajusteLote, EntityManager em) {
        em.persist(ajusteLote);
        em.flush();
        HistorialAuxiliar.historialController.createHistorial(0, AjusteLote.class.getSimpleName(), ajusteLote.getAloId().intValue(), em);
    }
}
