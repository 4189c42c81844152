package jalralio.smodulos;

import jalralio.smodulos.jpa.AjusteInventario;
import jalralio.smodulos.jpa.Historial;

/**
 * Un ajuste de inventario con el Historial de su creación (fecha y usuario).
 */
public class AjusteInventarioHistorial {

    private final AjusteInventario ajusteInventario;
    private final Historial historial;

    public AjusteInventarioHistorial(AjusteInventario ajusteInventario, Historial historial) {
        this.ajusteInventario = ajusteInventario;
        this.historial = historial;
    }

    public AjusteInventario getAjusteInventario() {
        return ajusteInventario;
    }

    public Historial getHistorial() {
        return historial;
    }
}
