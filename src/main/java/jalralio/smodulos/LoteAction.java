package jalralio.smodulos;

import jalralio.smodulos.jpa.Lote;

/**
 * Acción pendiente sobre un lote: 0 agregar, 1 editar, 2 eliminar, -1 sin cambios.
 */
public class LoteAction {

    private final int action;
    private final Lote lote;

    public LoteAction(int action, Lote lote) {
        this.action = action;
        this.lote = lote;
    }

    public int getAction() {
        return action;
    }

    public Lote getLote() {
        return lote;
    }
}
