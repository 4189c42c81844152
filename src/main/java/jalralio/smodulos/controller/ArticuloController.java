package jalralio.smodulos.controller;

import java.util.Date;
import java.util.List;
import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Categoria;
import jalralio.smodulos.jpa.Departamento;

/**
 * Artículos: búsqueda por clave, alta, y su historial de existencias.
 */
public class ArticuloController extends Controller<Articulo> {

    public ArticuloController() {
        super(Articulo.class);
    }

    /**
     * modo 1: el artículo con esa clave o clave alterna; modo 2: el paquete con esa clave o clave
     * alterna. null si no hay.
     */
    public Articulo buscarArticulo(String clave, int modo) {
        String jpql = "SELECT a FROM Articulo a WHERE (a.clave = ?1 OR a.claveAlterna = ?1)" + (modo == 2 ? " AND a.paquete = true" : "");
        List<Articulo> lista = consultar(jpql + " ORDER BY a.artId", Articulo.class, clave);
        return lista.isEmpty() ? null : lista.get(0);
    }

    /**
     * Artículos cuya clave, clave alterna o descripción contienen el texto.
     */
    public List<Articulo> buscarArticulos(String texto) {
        return consultar("SELECT a FROM Articulo a WHERE UPPER(a.clave) LIKE ?1 OR UPPER(a.claveAlterna) LIKE ?1 OR UPPER(a.descripcion) LIKE ?1 ORDER BY a.descripcion",
                Articulo.class, "%" + texto.toUpperCase() + "%");
    }

    /**
     * true cuando el departamento no permite ajustar la existencia de sus artículos.
     */
    public boolean restringirInventario(Departamento departamento) {
        return departamento != null && departamento.getRestringirInventario();
    }

    public List<Categoria> listaCategorias() {
        return consultar("SELECT c FROM Categoria c ORDER BY c.nombre", Categoria.class);
    }

    public void crear(Articulo articulo) {
        EntityManager em = getEntityManager();
        try {
            em.getTransaction().begin();
            em.persist(articulo);
            em.getTransaction().commit();
        } finally {
            em.close();
        }
    }

    /**
     * Cambios de existencia del artículo hechos por ajustes de inventario entre desde (null: desde
     * el primer registro) y hasta. Cada renglón: fecha, usuario, existencia anterior, existencia
     * nueva y comentario del ajuste.
     */
    public List<Object[]> listaHistorialArticulo(Integer artId, boolean ascendente, Date desde, Date hasta) {
        String jpql = "SELECT ai.fecha, h.usuario.usuario, aia.exisAnterior, aia.exisActual, ai.comentario"
                + " FROM AjusteInventarioArticulo aia JOIN aia.ajusteInventario ai, Historial h"
                + " WHERE aia.articulo.artId = ?1 AND h.entidad = 'AjusteInventario' AND h.entidadId = ai.ainId AND ai.fecha <= ?2"
                + (desde != null ? " AND ai.fecha >= ?3" : "") + " ORDER BY ai.fecha " + (ascendente ? "ASC" : "DESC");
        return desde != null ? consultar(jpql, Object[].class, artId, hasta, desde) : consultar(jpql, Object[].class, artId, hasta);
    }
}
