package jalralio.selemento;

import java.awt.Frame;
import javax.persistence.EntityManagerFactory;
import javax.swing.JPanel;

/**
 * Panel de un módulo. El programa que lo carga le entrega su ventana y la fábrica de
 * EntityManager con inicializar, y llama a onSelected cuando lo muestra.
 */
public abstract class PanelElement extends JPanel {

    private Frame mainFrame;
    private EntityManagerFactory entityManagerFactory;

    public void inicializar(Frame mainFrame, EntityManagerFactory emf) {
        this.mainFrame = mainFrame;
        this.entityManagerFactory = emf;
        initEntityManagerFactory(emf);
    }

    public Frame getMainFrame() {
        return mainFrame;
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return entityManagerFactory;
    }

    public abstract void initEntityManagerFactory(EntityManagerFactory emf);

    public abstract void onSelected();
}
