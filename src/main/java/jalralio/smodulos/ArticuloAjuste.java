/*
 * Holds one article's old and new stock during an inventory adjustment and reports changes through
 * PropertyChangeSupport so that bound views can refresh. The difference is never stored:
 * getDifeExist computes it, and both stock setters fire a difeExist event along with their own.
 * equals and hashCode use only clave, so lists and sets treat rows with the same key as one.
 */
package jalralio.smodulos;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * Renglón de la lista de artículos por ajustar: existencia anterior (antExist), nueva (nvaExist) y
 * su diferencia. isNuevo marca una clave que aún no es un artículo dado de alta. Dos renglones son
 * iguales cuando tienen la misma clave.
 */
public class ArticuloAjuste {

    /**
     * Scale of the zero defaults, which start as 0.000.
     */
    public static final int DECIMALES = 3;

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private String clave;
    private String claveAlterna = "";
    private String descripcion = "";
    private BigDecimal antExist = BigDecimal.ZERO.setScale(DECIMALES);
    private BigDecimal nvaExist = BigDecimal.ZERO.setScale(DECIMALES);
    private boolean isNuevo;
    private Date fechaInicial;
    private Date fechaFinal;

    public ArticuloAjuste() {
    }

    /**
     * The old stock stays 0.000, so the difference starts equal to cantidad.
     */
    public ArticuloAjuste(String clave, BigDecimal cantidad) {
        this.clave = clave;
        this.nvaExist = cantidad;
    }

    public String getClave() {
        return clave;
    }

    /**
     * Unlike the description, stock and isNuevo setters, this fires no event; the alternate key
     * and date setters fire none either.
     */
    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getClaveAlterna() {
        return claveAlterna;
    }

    public void setClaveAlterna(String claveAlterna) {
        this.claveAlterna = claveAlterna;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        // PropertyChangeSupport fires nothing when the old and new values are equal.
        String old = this.descripcion;
        this.descripcion = descripcion;
        propertyChangeSupport.firePropertyChange("descripcion", old, descripcion);
    }

    public BigDecimal getAntExist() {
        return antExist;
    }

    public void setAntExist(BigDecimal antExist) {
        BigDecimal old = this.antExist;
        // The old difference must be read before the assignment. Example: with ant 10 and nva 12,
        // setAntExist(9) fires antExist 10 to 9 and difeExist 2 to 3.
        BigDecimal oldDife = getDifeExist();
        this.antExist = antExist;
        propertyChangeSupport.firePropertyChange("antExist", old, antExist);
        propertyChangeSupport.firePropertyChange("difeExist", oldDife, getDifeExist());
    }

    public BigDecimal getNvaExist() {
        return nvaExist;
    }

    public void setNvaExist(BigDecimal nvaExist) {
        BigDecimal old = this.nvaExist;
        // Same order as setAntExist: with ant 10 and nva 12, setNvaExist(15) fires nvaExist 12 to
        // 15 and difeExist 2 to 5.
        BigDecimal oldDife = getDifeExist();
        this.nvaExist = nvaExist;
        // BigDecimal.equals compares scale, so an event fires between 5.0 and 5.000 even though
        // compareTo sees them as equal.
        propertyChangeSupport.firePropertyChange("nvaExist", old, nvaExist);
        propertyChangeSupport.firePropertyChange("difeExist", oldDife, getDifeExist());
    }

    public BigDecimal getDifeExist() {
        return nvaExist.subtract(antExist);
    }

    public boolean isNuevo() {
        return isNuevo;
    }

    /**
     * Second getter with the get prefix, for code that reads the property as getIsNuevo.
     */
    public boolean getIsNuevo() {
        return isNuevo;
    }

    public void setIsNuevo(boolean isNuevo) {
        boolean old = this.isNuevo;
        this.isNuevo = isNuevo;
        propertyChangeSupport.firePropertyChange("isNuevo", old, isNuevo);
    }

    public Date getFechaInicial() {
        return fechaInicial;
    }

    public void setFechaInicial(Date fechaInicial) {
        this.fechaInicial = fechaInicial;
    }

    public Date getFechaFinal() {
        return fechaFinal;
    }

    public void setFechaFinal(Date fechaFinal) {
        this.fechaFinal = fechaFinal;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public boolean equals(Object o) {
        // Two rows whose clave is null are equal.
        return o instanceof ArticuloAjuste && Objects.equals(clave, ((ArticuloAjuste) o).clave);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(clave);
    }
}
