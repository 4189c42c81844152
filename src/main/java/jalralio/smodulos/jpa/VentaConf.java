package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Configuración de venta; el registro 1 es el que usa el sistema.
 */
@Entity
public class VentaConf implements Serializable {

    @Id
    private Integer vcoId;
    private int decimales;

    public VentaConf() {
    }

    public VentaConf(Integer vcoId, int decimales) {
        this.vcoId = vcoId;
        this.decimales = decimales;
    }

    public int getDecimales() {
        return decimales;
    }
}
