package jalralio.seajuste;

import jalralio.smodulos.jpa.AjusteInventario;

/**
 * Receives the adjustment picked in DSelAjusteInv; setAjusteInventario may be called with null
 * just before the real value.
 */
public interface IAjuste {

    public AjusteInventario getAjusteInventario();

    public void setAjusteInventario(AjusteInventario ajusteInventario);
}
