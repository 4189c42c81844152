/*
 * Composite key of an adjustment line, made of the adjustment id and the article id. Equality
 * depends on the values, so two separate instances with the same ids count as the same key.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.Embeddable;

/**
 * Llave de una línea de ajuste: el ajuste y el artículo.
 */
@Embeddable
public class AjusteInventarioArticuloPK implements Serializable {

    private Integer ainId;
    private Integer artId;

    public AjusteInventarioArticuloPK() {
    }

    public AjusteInventarioArticuloPK(Integer ainId, Integer artId) {
        this.ainId = ainId;
        this.artId = artId;
    }

    public Integer getAinId() {
        return ainId;
    }

    public Integer getArtId() {
        return artId;
    }

    /**
     * Equal when both ids match, with null matching null. hashCode uses the same two fields, so
     * equal keys always hash alike.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AjusteInventarioArticuloPK && Objects.equals(ainId, ((AjusteInventarioArticuloPK) o).ainId)
                && Objects.equals(artId, ((AjusteInventarioArticuloPK) o).artId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ainId, artId);
    }
}
