package jalralio.smodulos.controller;

import java.util.Date;
import java.util.List;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.TypedQuery;

/**
 * Base de los controladores JPA: la fábrica de EntityManager, la fecha del sistema y la búsqueda
 * por id de su entidad.
 */
public abstract class Controller<T> {

    private final Class<T> entidad;
    private EntityManagerFactory emf;

    protected Controller(Class<T> entidad) {
        this.entidad = entidad;
    }

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return emf;
    }

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public Date getSystemDate() {
        return new Date();
    }

    public T find(Object id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(entidad, id);
        } finally {
            em.close();
        }
    }

    /**
     * Ejecuta una consulta JPQL con parámetros posicionales ?1, ?2... en un EntityManager propio.
     */
    protected <R> List<R> consultar(String jpql, Class<R> tipo, Object... parametros) {
        EntityManager em = getEntityManager();
        try {
            TypedQuery<R> q = em.createQuery(jpql, tipo);
            for (int i = 0; i < parametros.length; i++) {
                q.setParameter(i + 1, parametros[i]);
            }
            return q.getResultList();
        } finally {
            em.close();
        }
    }
}
