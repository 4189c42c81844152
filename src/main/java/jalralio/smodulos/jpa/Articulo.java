/*
 * Inventory article. ArticuloController finds it by clave or claveAlterna, searches it by text,
 * and filters packages by paquete. During adjustments, existencia is read as the stock before the
 * change. The boolean flags use get rather than is getters.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Artículo del inventario. lote: se maneja por lotes; granel: se vende fraccionado; servicio: no
 * lleva existencia; paquete: es un paquete (kit) de otros artículos. historial es el último cambio
 * de existencia.
 */
@Entity
public class Articulo implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer artId;
    /**
     * Only clave is unique. buscarArticulo also matches claveAlterna, so it sorts by artId and
     * takes the first match.
     */
    @Column(unique = true)
    private String clave;
    /**
     * Starts as an empty string rather than null, but the full constructor overwrites it with
     * whatever it is given. A null value never matches the LIKE search in buscarArticulos.
     */
    private String claveAlterna = "";
    private String descripcion;
    /**
     * Starts at zero and is kept to three decimals. ArticuloAjusteController.recargar copies it
     * into the row's antExist.
     */
    @Column(precision = 19, scale = 3)
    private BigDecimal existencia = BigDecimal.ZERO;
    private boolean lote;
    private boolean granel;
    private boolean servicio;
    /**
     * buscarArticulo mode 2 returns only articles with this set.
     */
    private boolean paquete;
    private Integer servicioRpm;
    @ManyToOne
    private Categoria categoria;
    @ManyToOne
    private Historial historial;

    public Articulo() {
    }

    public Articulo(String clave, String claveAlterna, String descripcion, BigDecimal existencia, Categoria categoria) {
        this.clave = clave;
        this.claveAlterna = claveAlterna;
        this.descripcion = descripcion;
        this.existencia = existencia;
        this.categoria = categoria;
    }

    public Integer getArtId() {
        return artId;
    }

    public String getClave() {
        return clave;
    }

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
        this.descripcion = descripcion;
    }

    public BigDecimal getExistencia() {
        return existencia;
    }

    public void setExistencia(BigDecimal existencia) {
        this.existencia = existencia;
    }

    public boolean getLote() {
        return lote;
    }

    public void setLote(boolean lote) {
        this.lote = lote;
    }

    public boolean getGranel() {
        return granel;
    }

    public void setGranel(boolean granel) {
        this.granel = granel;
    }

    public boolean getServicio() {
        return servicio;
    }

    public void setServicio(boolean servicio) {
        this.servicio = servicio;
    }

    public boolean getPaquete() {
        return paquete;
    }

    public void setPaquete(boolean paquete) {
        this.paquete = paquete;
    }

    public Integer getServicioRpm() {
        return servicioRpm;
    }

    public Categoria getCategoria() {
        return categoria;
    }

    public void setHistorial(Historial historial) {
        this.historial = historial;
    }
}
