package jalralio.smodulos;

import jalralio.smodulos.controller.HistorialController;

/**
 * Acceso común al controlador de Historial.
 */
public class HistorialAuxiliar {

    public static final HistorialController historialController = new HistorialController();
}
