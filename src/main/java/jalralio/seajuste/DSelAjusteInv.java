package jalralio.seajuste;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import jalralio.smodulos.AjusteInventarioHistorial;
import jalralio.smodulos.controller.AjusteInventarioController;
import jalralio.sutil.Dialogo;
import jalralio.sutil.renderer.JalralioCellRenderer;

/**
 * Dialog that lists inventory adjustment histories filtered by a date range and passes the chosen
 * adjustment to the IAjuste given at construction.
 */
public class DSelAjusteInv extends JDialog implements ActionListener {

    private EntityManagerFactory emf;
    private IAjuste iAju;
    private AjusteInventarioController ajusteInventarioController = new AjusteInventarioController();
    private AjusteInventarioHistorial ajusteInventarioHistorial;
    public static final String PROP_AJUSTEINVENTARIOHISTORIAL = "ajusteInventarioHistorial";
    /** Creates new form DSelAjusteInv */
    public DSelAjusteInv(java.awt.Frame parent, boolean modal, EntityManagerFactory emf, IAjuste ia) {
        super(parent, modal);
        Dialogo.addEscapeListener(DSelAjusteInv.this);
        initComponents();
        // Both pickers share the day/month/year format so the range is read and typed the same way
        // at either end.
        String[] formatos = new String[]{"dd/MM/yyyy"};
        dpFechaFin.setFormats(formatos);
        dpFechaIni.setFormats(formatos);
        tInventarios.getTableHeader().setFont(tInventarios.getFont());

        // JTable binds Enter to "selectNextRowCell" by default; replacing it with a no-op keeps
        // the selection in place so tInventariosKeyPressed acts on the row the user sees.
        tInventarios.getActionMap().put("selectNextRowCell", new AbstractAction(){

            public void actionPerformed(ActionEvent e) {
            }
        });
        // iAju and emf are assigned after initComponents, so nothing in the form setup may use
        // them.
        iAju = ia;
        this.emf = emf;
        // The controller only gets its EntityManagerFactory here, so actualizarResultados must not
        // run before the constructor finishes.
        createControllers(this.emf);
        registrarShortcuts();
    }

    /**
     * Get the value of ajusteInventarioHistorial
     *
     * @return the value of ajusteInventarioHistorial
     */
    public AjusteInventarioHistorial getAjusteInventarioHistorial() {
        return ajusteInventarioHistorial;
    }

    /**
     * Set the value of ajusteInventarioHistorial
     *
     * @param ajusteInventarioHistorial new value of ajusteInventarioHistorial
     */
    public void setAjusteInventarioHistorial(AjusteInventarioHistorial ajusteInventarioHistorial) {
        // The old value is captured before assignment so firePropertyChange can tell bindings and
        // listeners what changed; equal old and new values fire nothing.
        AjusteInventarioHistorial oldAjusteInventarioHistorial = this.ajusteInventarioHistorial;
        this.ajusteInventarioHistorial = ajusteInventarioHistorial;
        firePropertyChange(PROP_AJUSTEINVENTARIOHISTORIAL, oldAjusteInventarioHistorial, ajusteInventarioHistorial);
    }

    /**
     * Get the value of ajusteInventarioController
     *
     * @return the value of ajusteInventarioController
     */
    public AjusteInventarioController getAjusteInventarioController() {
        return ajusteInventarioController;
    }

    private void registrarShortcuts() {
        JRootPane rp = getRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes F2 search from any focused component in the dialog, not
        // just the table.
        rp.registerKeyboardAction(this, "Buscar", KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Page keys go straight to the controller, which must handle the "PGUP" and "PGDN" command
        // strings.
        rp.registerKeyboardAction(ajusteInventarioController, "PGUP", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        rp.registerKeyboardAction(ajusteInventarioController, "PGDN", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Only the "Buscar" command registered for F2 is handled; other commands are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Buscar")) {
            ajusteInventarioController.actualizarResultados();
        }
    }

    private void createControllers(EntityManagerFactory emf) {
        ajusteInventarioController.setEntityManagerFactory(emf);
    }

    /**
     * Results are refreshed before setVisible because, for a modal dialog, setVisible(true) blocks
     * until the dialog is hidden.
     */
    public void abrir() {
        ajusteInventarioController.actualizarResultados();
        dpFechaIni.requestFocus();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * The field is null when no table row is selected, because of the selectedElement binding set
     * up in initComponents.
     */
    public void seleccionar() {
        if (ajusteInventarioHistorial == null) {
            JOptionPane.showMessageDialog(this, "Debes seleccionar un ajuste de inventario de la lista", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Clearing first means the receiver always sees a change from null, even when the same
        // adjustment is chosen twice in a row.
        iAju.setAjusteInventario(null);
        iAju.setAjusteInventario(ajusteInventarioHistorial.getAjusteInventario());
        // The dialog is hidden rather than disposed, so the same instance can be shown again with
        // abrir.
        setVisible(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        org.jdesktop.beansbinding.Binding binding;

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        pCont = new javax.swing.JPanel();
        pBar = new javax.swing.JPanel();
        lBuscar = new javax.swing.JLabel();
        dpFechaIni = new org.jdesktop.swingx.JXDatePicker();
        bBuscar = new javax.swing.JButton();
        dpFechaFin = new org.jdesktop.swingx.JXDatePicker();
        lBuscar1 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tInventarios = new javax.swing.JTable();
        jPanel2 = new javax.swing.JPanel();
        // The page panel gets the controller plus the table and its scroll pane, so paging works
        // on the same controller the shortcuts use.
        jPagePanel1 = new jalralio.smodulos.comp.JPagePanel(this.ajusteInventarioController, new javax.swing.JComponent[]{this.tInventarios, this.jScrollPane1});

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccionar Ajuste de Inventario");

        pCont.setBackground(new java.awt.Color(255, 255, 255));
        pCont.setName("pCont"); // NOI18N

        pBar.setBackground(new java.awt.Color(255, 255, 255));
        pBar.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(205, 205, 205)));
        pBar.setName("pBar"); // NOI18N

        lBuscar.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        lBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seajuste/resources/fecha16.png"))); // NOI18N
        lBuscar.setText("Fecha Inicial:");
        lBuscar.setName("lBuscar"); // NOI18N

        dpFechaIni.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        dpFechaIni.setName("dpFechaIni"); // NOI18N
        // READ_WRITE keeps the picker date and the controller's fechaIni in step in both
        // directions.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${ajusteInventarioController.fechaIni}"), dpFechaIni, org.jdesktop.beansbinding.BeanProperty.create("date"));
        bindingGroup.addBinding(binding);

        bBuscar.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        bBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seajuste/resources/search16.png"))); // NOI18N
        bBuscar.setText("Buscar (F2)");
        bBuscar.setName("bBuscar"); // NOI18N
        bBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bBuscarActionPerformed(evt);
            }
        });

        dpFechaFin.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        dpFechaFin.setName("dpFechaFin"); // NOI18N
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${ajusteInventarioController.fechaFin}"), dpFechaFin, org.jdesktop.beansbinding.BeanProperty.create("date"));
        bindingGroup.addBinding(binding);

        lBuscar1.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        lBuscar1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seajuste/resources/fecha16.png"))); // NOI18N
        lBuscar1.setText("Fecha Final:");
        lBuscar1.setName("lBuscar1"); // NOI18N

        javax.swing.GroupLayout pBarLayout = new javax.swing.GroupLayout(pBar);
        pBar.setLayout(pBarLayout);
        pBarLayout.setHorizontalGroup(
            pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pBarLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lBuscar)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dpFechaIni, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lBuscar1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dpFechaFin, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 40, Short.MAX_VALUE)
                .addComponent(bBuscar)
                .addContainerGap())
        );
        pBarLayout.setVerticalGroup(
            pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pBarLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lBuscar)
                    .addComponent(dpFechaIni, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(bBuscar)
                    .addComponent(lBuscar1)
                    .addComponent(dpFechaFin, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        tInventarios.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        tInventarios.setName("tInventarios"); // NOI18N
        tInventarios.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tInventarios.getTableHeader().setReorderingAllowed(false);
        // Rows come from the controller's listaElementos; each element must expose
        // ajusteInventario and historial for the column paths below.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${ajusteInventarioController.listaElementos}"), tInventarios);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${ajusteInventario.fecha}"));
        columnBinding.setColumnName("Fecha");
        columnBinding.setColumnClass(java.util.Date.class);
        // Cells are read-only, so the table can only be used to select a row.
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${ajusteInventario.comentario}"));
        columnBinding.setColumnName("Comentario");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        // The Usuario column reads the user name through historial, then usuario, then usuario.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${historial.usuario.usuario}"));
        columnBinding.setColumnName("Usuario");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // The selected row is written to ajusteInventarioHistorial through its setter, so clearing
        // the selection sets the field to null.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${ajusteInventarioHistorial}"), tInventarios, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);

        tInventarios.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                tInventariosFocusGained(evt);
            }
        });
        tInventarios.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tInventariosMouseClicked(evt);
            }
        });
        tInventarios.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tInventariosKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tInventarios);
        // The indices 0, 1 and 2 follow the order the columns were bound: Fecha, Comentario,
        // Usuario. Reordering those bindings shifts these widths and the renderer.
        if (tInventarios.getColumnModel().getColumnCount() > 0) {
            tInventarios.getColumnModel().getColumn(0).setPreferredWidth(180);
            tInventarios.getColumnModel().getColumn(0).setCellRenderer(new JalralioCellRenderer(3));
            tInventarios.getColumnModel().getColumn(1).setPreferredWidth(406);
            tInventarios.getColumnModel().getColumn(2).setPreferredWidth(121);
        }

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 735, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        jPanel2.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(205, 205, 205)));
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        jPagePanel1.setName("jPagePanel1"); // NOI18N
        jPanel2.add(jPagePanel1);

        javax.swing.GroupLayout pContLayout = new javax.swing.GroupLayout(pCont);
        pCont.setLayout(pContLayout);
        pContLayout.setHorizontalGroup(
            pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, 759, Short.MAX_VALUE)
            .addGroup(pContLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        pContLayout.setVerticalGroup(
            pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pContLayout.createSequentialGroup()
                .addComponent(pBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // pCont fills the whole content pane, so its white background covers the dialog.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // The group binds the date pickers and the selection binding only after every binding has
        // been added to it.
        bindingGroup.bind();

        // pack sizes the dialog from the preferred sizes set in the layouts above.
        pack();
    }

    private void tInventariosKeyPressed(java.awt.event.KeyEvent evt) {
        // Enter selects only when a row is highlighted; Backspace clears the selection, which the
        // binding turns into a null ajusteInventarioHistorial.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && tInventarios.getSelectedRow() != -1) {
            seleccionar();
        } else if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            tInventarios.clearSelection();
        }
    }

    private void tInventariosMouseClicked(java.awt.event.MouseEvent evt) {
        // A double click acts only when the click left a row selected.
        if (evt.getClickCount() == 2 && tInventarios.getSelectedRow() != -1) {
            seleccionar();
        }
    }

    private void tInventariosFocusGained(java.awt.event.FocusEvent evt) {
    }

    /**
     * Same search as the F2 shortcut.
     */
    private void bBuscarActionPerformed(java.awt.event.ActionEvent evt) {
        ajusteInventarioController.actualizarResultados();
    }

    // Variables declaration
    private javax.swing.JButton bBuscar;
    private org.jdesktop.swingx.JXDatePicker dpFechaFin;
    private org.jdesktop.swingx.JXDatePicker dpFechaIni;
    private javax.swing.JLabel lBuscar;
    private javax.swing.JLabel lBuscar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private jalralio.smodulos.comp.JPagePanel jPagePanel1;
    private javax.swing.JPanel pBar;
    private javax.swing.JPanel pCont;
    private javax.swing.JTable tInventarios;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration
}
