/*
 * Gives VentaConf the find-by-id and query helpers of Controller.
 */
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.VentaConf;

public class VentaConfController extends Controller<VentaConf> {

    public VentaConfController() {
        super(VentaConf.class);
    }
}
