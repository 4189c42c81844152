/*
 * Builds an inventory adjustment in a Swing dialog and saves it in one JPA transaction. Article
 * keys typed in tfCla, or passed in through setArticuloAuxiliar, go through buscarArticulo. It
 * adds a line holding the previous and new stock, or reopens an existing line, and then calls
 * procesaLotes, which queues lot actions in listaLotes for lot-tracked articles. The line list and
 * the selected line are bean properties bound to the table, and the comment field is bound to
 * ajusteInv, so changes are made by replacing values through setters that fire property changes.
 * aplicar confirms and runs ajustarInventario in a background worker, which writes the adjustment,
 * its history, each line's stock and the queued lot actions, then passes the reloaded adjustment
 * to the IAjuste callback and hides the dialog. agregar resets the state and shows the dialog, and
 * it creates the ajusteInv that ajustarInventario persists.
 */
package jalralio.seajuste;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import jalralio.searticulo.DSelArticulo;
import jalralio.searticulo.IArticuloAuxiliar;
import jalralio.searticulo.lote.DLotesArticulo;
import jalralio.smodulos.ArticuloAuxiliar;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.LoteAction;
import jalralio.smodulos.controller.AjusteInventarioArticuloController;
import jalralio.smodulos.controller.AjusteInventarioController;
import jalralio.smodulos.controller.AjusteLoteController;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.LoteController;
import jalralio.smodulos.jpa.AjusteInventario;
import jalralio.smodulos.jpa.AjusteInventarioArticulo;
import jalralio.smodulos.jpa.AjusteInventarioArticuloPK;
import jalralio.smodulos.jpa.AjusteLote;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.Lote;
import jalralio.sutil.Dialogo;
import jalralio.sutil.Focus;
import jalralio.sutil.Limite;
import jalralio.sutil.com.GlassPaneWorker;

/**
 * Acts as its own keyboard ActionListener for the F-key shortcuts and as the IArticuloAuxiliar
 * handed to the article selector, so both routes end in methods of this dialog.
 */
public class DAjuste extends javax.swing.JDialog implements IArticuloAuxiliar, ActionListener{

    /**
     * Receives the reloaded adjustment after a successful commit.
     */
    private final IAjuste iAju;
    /**
     * Shared by every controller below and passed on to the selector and lot dialogs, so they all
     * work against the same persistence unit.
     */
    private final EntityManagerFactory emf;
    public final static String PROP_TOTALRET = "totalRet";
    private AjusteInventarioController ajusteInventarioController = new AjusteInventarioController();
    private AjusteInventarioArticuloController ajusteInventarioArticuloController = new AjusteInventarioArticuloController();
    private ArticuloController articuloController = new ArticuloController();
    /**
     * Backs the table through the ${listaAjusteInvArt} binding. It is replaced with new lists
     * through setListaAjusteInvArt rather than changed in place, so the binding is told of each
     * change.
     */
    private List<AjusteInventarioArticulo> listaAjusteInvArt = new ArrayList<AjusteInventarioArticulo>();
    public final static String PROP_LISTAAJUSTEINVART = "listaAjusteInvArt";
    /**
     * Edits the new stock of one line. abrir receives the line's row index, the same index
     * editarExistencia takes.
     */
    private DExistencia dExi;
    private ArticuloAuxiliar articuloAuxiliar;
    public final static String PROP_ARTICULOAUXILIAR = "articuloAuxiliar";
    private AjusteInventario ajusteInv;
    public final static String PROP_AJUSTEINV = "ajusteInv";
    private DSelArticulo dSArt;
    private AjusteInventarioArticulo ajusteInvArt;
    public final static String PROP_AJUSTEINVART = "ajusteInvArt";
    /**
     * Number of decimals passed to the article selector. It stays 2 until agregar stores the
     * caller's value.
     */
    private int dec = 2;
    /**
     * Pending lot changes for all articles of the adjustment, each tagged with an action code: 0
     * create, 1 edit, 2 delete, -1 shown only. It is applied in ajustarInventario and replaced
     * with an empty list after a commit.
     */
    private List<LoteAction> listaLotes = new ArrayList<LoteAction>();
    private LoteController loteController = new LoteController();
    private DLotesArticulo dLotesArticulo;
    private AjusteLoteController ajusteLoteController = new AjusteLoteController();
    /**
     * Creates new form DAjuste
     */
    public DAjuste(java.awt.Frame parent, boolean modal, EntityManagerFactory emf,IAjuste ia) {
        // initComponents has to run before anything below touches tInvInicial or tfCla, because it
        // creates those components and binds the table to the still-empty list.
        super(parent, modal);
        Dialogo.addEscapeListener(this);
        initComponents();
        this.iAju = ia;
        this.emf = emf;

        // The lot dialog uses the caller's modal flag, while the stock dialog is always created
        // modal and is given this dialog.
        dLotesArticulo = new DLotesArticulo(parent, modal, emf);
        dExi = new DExistencia(parent, true, this);

        // Each controller gets the same factory, so reads in buscarArticulo and lotesArticulo and
        // the writes in ajustarInventario all use one database.
        ajusteInventarioArticuloController.setEntityManagerFactory(emf);
        ajusteInventarioController.setEntityManagerFactory(emf);
        articuloController.setEntityManagerFactory(emf);
        loteController.setEntityManagerFactory(emf);
        ajusteLoteController.setEntityManagerFactory(emf);

        // Gives the header the table's bold Lucida Sans font set in initComponents.
        tInvInicial.getTableHeader().setFont(tInvInicial.getFont());

        // selectNextRowCell is the action a JTable binds to Enter. Replacing it with an empty
        // action stops Enter from moving the selection down one row.
        tInvInicial.getActionMap().put("selectNextRowCell", new AbstractAction() {
          @Override
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            //do nothing
          }
        });

        registrarShortcuts();
    }

    /**
     * Plain accessor without a property change, unlike the bound properties below.
     */
    public List<LoteAction> getListaLotes() {
        return listaLotes;
    }

    /**
     * Replaces the pending lot actions wholesale. Anything queued before is dropped without an
     * event.
     */
    public void setListaLotes(List<LoteAction> listaLotes) {
        this.listaLotes = listaLotes;
    }

    /**
     * WHEN_IN_FOCUSED_WINDOW makes the keys work wherever focus sits inside the dialog, including
     * tfCla and tfCom. Each command string must match the comparison in actionPerformed.
     */
    private void registrarShortcuts(){
        JRootPane rp = getRootPane();
        rp.registerKeyboardAction(this, "Buscar", KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0) , javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
        rp.registerKeyboardAction(this, "Editar", KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0) , javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
        rp.registerKeyboardAction(this, "Eliminar", KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0) , javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
        rp.registerKeyboardAction(this, "Aplicar", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0) , javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Dispatches the shortcut commands: F2 search, F3 apply, F4 edit, F6 remove. Any other command
     * is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e){
        String cmd = e.getActionCommand();

        if(cmd.equals("Buscar"))
            buscar();
        else if(cmd.equals("Editar"))
            editar();
        else if(cmd.equals("Eliminar"))
            eliminar();
        else if(cmd.equals("Aplicar"))
            aplicar();
    }

    /**
     * Get the value of ajusteInvArt
     *
     * @return the value of ajusteInvArt
     */
    public AjusteInventarioArticulo getAjusteInvArt() {
        return ajusteInvArt;
    }

    /**
     * Set the value of ajusteInvArt
     *
     * @param ajusteInvArt new value of ajusteInvArt
     */
    public void setAjusteInvArt(AjusteInventarioArticulo ajusteInvArt) {
        // The table's selectedElement binding is READ_WRITE, so a change of row selection also
        // arrives here and fires PROP_AJUSTEINVART.
        AjusteInventarioArticulo oldAjusteInvArt = this.ajusteInvArt;
        this.ajusteInvArt = ajusteInvArt;
        firePropertyChange(PROP_AJUSTEINVART, oldAjusteInvArt, ajusteInvArt);
    }

    /**
     * Get the value of articuloAuxiliar
     *
     * @return the value of articuloAuxiliar
     */
    public ArticuloAuxiliar getArticuloAuxiliar() {
        return articuloAuxiliar;
    }

    /**
     * Set the value of articuloAuxiliar
     *
     * @param articuloAuxiliar new value of articuloAuxiliar
     */
    public void setArticuloAuxiliar(ArticuloAuxiliar articuloAuxiliar) {
        // Besides storing the value and firing the event, a non-null article is checked against
        // the restricted-department rule and then its key is sent through buscarArticulo. It
        // therefore gets the same duplicate lookup, service check and lot handling as a typed key.
        // A null value is only stored.
        ArticuloAuxiliar oldArticuloAuxiliar = this.articuloAuxiliar;
        this.articuloAuxiliar = articuloAuxiliar;
        firePropertyChange(PROP_ARTICULOAUXILIAR, oldArticuloAuxiliar, articuloAuxiliar);

        // For a restricted department only the warning is shown and the article is not searched.
        // buscarArticulo repeats the same check for keys typed by hand.
        if(articuloAuxiliar != null)
            if(articuloController.restringirInventario(articuloAuxiliar.getArticulo().getCategoria().getDepartamento())) {
	            javax.swing.JOptionPane.showMessageDialog(DAjuste.this, "Este artículo pertenece a un departamento marcado como restringido \n"
	                    + "por lo tanto no puedes ajustar su inventario.", "ALTO", javax.swing.JOptionPane.WARNING_MESSAGE);
            } else
                buscarArticulo(articuloAuxiliar.getArticulo().getClave());
    }

    /**
     * Get the value of ajusteInv
     *
     * @return the value of ajusteInv
     */
    public AjusteInventario getAjusteInv() {
        return ajusteInv;
    }

    /**
     * Set the value of ajusteInv
     *
     * @param ajusteInv new value of ajusteInv
     */
    public void setAjusteInv(AjusteInventario ajusteInv) {
        // The comment field is bound to ${ajusteInv.comentario}, so a new adjustment set here also
        // resets the text shown in tfCom.
        AjusteInventario oldAjusteInv = this.ajusteInv;
        this.ajusteInv = ajusteInv;
        firePropertyChange(PROP_AJUSTEINV, oldAjusteInv, ajusteInv);
    }

    /**
     * Get the value of listaAjusteInvArt
     *
     * @return the value of listaAjusteInvArt
     */
    public List<AjusteInventarioArticulo> getListaAjusteInvArt() {
        return listaAjusteInvArt;
    }

    /**
     * Set the value of listaAjusteInvArt
     *
     * @param listaAjusteInvArt new value of listaAjusteInvArt
     */
    public void setListaAjusteInvArt(List<AjusteInventarioArticulo> listaAjusteInvArt) {
        // PropertyChangeSupport fires nothing when the old and new values are equal. ArrayList
        // equality compares contents, so callers that keep the same elements first pass an empty
        // list to force the table to refresh.
        List<AjusteInventarioArticulo> oldListaAjusteInvArt = this.listaAjusteInvArt;
        this.listaAjusteInvArt = listaAjusteInvArt;
        firePropertyChange(PROP_LISTAAJUSTEINVART, oldListaAjusteInvArt, listaAjusteInvArt);
    }

    /**
     * Resets the dialog for a new adjustment and shows it. The decimal count is kept for later
     * article searches.
     */
    public void agregar(int dec){

        this.dec = dec;

        // Passing null first means two events fire, so the bindings see a change even if the new
        // object equals the old one.
        setAjusteInv(null);
        // The new adjustment starts with an empty comment. Its date is filled in only when
        // ajustarInventario saves it.
        setAjusteInv(new AjusteInventario(null,null,""));
        tfCla.setText("");
        tInvInicial.clearSelection();
        tInvInicial.editCellAt(0, 0);
        // A fresh empty list clears the table before the dialog becomes visible.
        List<AjusteInventarioArticulo> lArt = new ArrayList<AjusteInventarioArticulo>();
        setListaAjusteInvArt(lArt);


        // Focus, position and size are set up before setVisible, which comes last because it may
        // block when the dialog is modal.
        tfCla.requestFocus();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * Runs from the worker in aplicar. All writes share one EntityManager and one transaction, so
     * the adjustment, its history, the stock updates and the lot changes commit together or not at
     * all.
     */
    public void ajustarInventario(){
        // The date comes from the controller's system date rather than the local clock.
        ajusteInv.setFecha(ajusteInventarioController.getSystemDate());

        EntityManager em = ajusteInventarioController.getEntityManager();
        try{
            em.getTransaction().begin();
            // Flushing after persist makes sure the adjustment's id is assigned before getAinId is
            // read for the history record and for every line key.
            em.persist(ajusteInv);
            em.flush();

            // One history record is created for the whole adjustment and passed to every stock
            // update below, so all article changes share it.
            Historial his = HistorialAuxiliar.historialController.createHistorial(0, AjusteInventario.class.getSimpleName(), ajusteInv.getAinId(),em);

            for(AjusteInventarioArticulo aia : listaAjusteInvArt){
                // The key pairs this adjustment's id with the article id, so each article may
                // appear only once per adjustment. buscarArticulo keeps the list to one line per
                // article, found by its key or its alternate key.
                aia.setAjusteInventarioArticuloPK(new AjusteInventarioArticuloPK(ajusteInv.getAinId(), aia.getArticulo().getArtId()));
                // Writes the line's new stock to the article inside the same transaction, linked
                // to the shared history record.
                ajusteInventarioArticuloController.updateExistencia(aia.getArticulo().getArtId(), aia.getExisActual(),his, em);
                em.persist(aia);
            }

            // 0 = agregar, 1 = editar, 2 = eliminar
            for(LoteAction la: listaLotes){
                // Actions other than 0, 1 and 2, such as the -1 wrappers added by lotesArticulo,
                // match no case and change nothing.
                switch(la.getAction()) {
                    case 0:
                        loteController.crearConHis(la.getLote(), em);
                        break;
                    case 1:
                        // An edit of a lot that was never saved has no stored row to update, so it
                        // is created instead.
                        if(la.getLote().getLotId() != null){
                            // The stored lot is read before editarConHis runs, so tmp holds the
                            // existence before this edit. The AjusteLote records that value as the
                            // old one and the edited lot's existence as the new one. For example,
                            // a stored 10 edited to 7 gives an adjustment record going from 10 to
                            // 7.
                            Lote tmp = loteController.find(la.getLote().getLotId());
                            AjusteLote ajusteLote = new AjusteLote(null,ajusteLoteController.getSystemDate(),tmp.getExisActual(),la.getLote().getExisActual());
                            ajusteLote.setLote(tmp);
                            loteController.editarConHis(la.getLote(), em);
                            ajusteLoteController.crearConHis(ajusteLote, em);
                        }else{
                            loteController.crearConHis(la.getLote(), em);
                        }
                        break;
                    case 2:
                        // Only saved lots are changed on delete. Their status is set to -1 and
                        // their existence to zero, and the row is updated rather than removed. An
                        // unsaved lot queued for deletion is skipped.
                        if(la.getLote().getLotId() != null){
                            la.getLote().setStatus(-1);
                            la.getLote().setExisActual(BigDecimal.ZERO);
                            loteController.editarConHis(la.getLote(), em);
                        }
                        break;
                }
            }

            em.getTransaction().commit();

            // Cleared only after a commit succeeds. On failure the queued lot actions stay, so the
            // user can try again.
            listaLotes = new ArrayList<LoteAction>();
            
            iAju.setAjusteInventario(null);
            // The adjustment is read back through the controller after the commit and handed over,
            // after first passing null.
            iAju.setAjusteInventario(ajusteInventarioController.find(ajusteInv.getAinId()));

            setVisible(false);

        }catch(Exception ex){
            // A transaction still active is rolled back; a failed commit has already ended it.
            // Every failure is logged and shown, and the dialog stays open because
            // setVisible(false) is not reached. The EntityManager is always closed.
            if(em.getTransaction().isActive())
                em.getTransaction().rollback();
            Logger.getLogger(DAjuste.class.getName()).log(Level.SEVERE, null, ex);
            javax.swing.JOptionPane.showMessageDialog(DAjuste.this, "Ocurrió un error durante el Ajuste de Inventario", "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }finally{
            // Closed in finally, so the EntityManager is released on success and on failure alike.
            if(em != null) em.close();
        }
    }

    /**
     * Refuses an empty list, then asks for confirmation. Only a Yes answer starts the save.
     */
    public void aplicar(){
        if(listaAjusteInvArt.isEmpty()){
            javax.swing.JOptionPane.showMessageDialog(DAjuste.this, "No hay ningún artículo en la lista", "Mensaje", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if(javax.swing.JOptionPane.showConfirmDialog(DAjuste.this, "Estás seguro de aplicar los cambios?", "Mensaje", javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION){
            // The worker's doInBackground calls ajustarInventario. The color passed to execute has
            // alpha 180 of 255, a partly transparent light grey.
            GlassPaneWorker worker = new GlassPaneWorker() {
                protected Object doInBackground() throws Exception {
                    ajustarInventario();
                    return null;
                }
            };
            worker.execute(new Color(235,235,235,180), this, "Ajustando Inventario...", null);
        }
    }

    /**
     * An empty key does nothing. A key already in the list reopens that line. Otherwise the
     * article is loaded, rejected if restricted or a service, and added as a new line. The
     * not-found message appears only when no line matched and the controller returned null.
     */
    public void buscarArticulo(String clave){
        if(!clave.equals("")){
            boolean found = false;
            // Matching ignores case and checks both the key and the alternate key, which may be
            // null. For example, "abc1" finds a line whose key is "ABC1". The break means only the
            // first matching line is reopened.
            for(int i = 0; i < listaAjusteInvArt.size();i++){
                AjusteInventarioArticulo aia = listaAjusteInvArt.get(i);
                if(aia.getArticulo().getClave().compareToIgnoreCase(clave) == 0
                        || aia.getArticulo().getClaveAlterna() != null && aia.getArticulo().getClaveAlterna().compareToIgnoreCase(clave) == 0){
                    // The line is reopened at its current row with its current new stock, so the
                    // user edits the amount instead of getting a duplicate line.
                    dExi.abrir(i, aia.getExisActual(), aia.getArticulo().getDescripcion());
                    found = true;

                    // procesaLotes reads exisActual after dExi.abrir returns, so it sees whatever
                    // value the line holds by then.
                    procesaLotes(aia);

                    break;
                }
            }
            if(!found){
                Articulo a = articuloController.buscarArticulo(clave, 1);
                if(a != null){

                    // Both refusals return before found is set, so the not-found message is not
                    // shown for them.
                    if(articuloController.restringirInventario(a.getCategoria().getDepartamento())) {
                        javax.swing.JOptionPane.showMessageDialog(DAjuste.this, "Este artículo pertenece a un departamento marcado como restringido \n"
                                + "por lo tanto no puedes ajustar su inventario.", "ALTO", javax.swing.JOptionPane.WARNING_MESSAGE);
                        return;
                    }

                    if(a.getServicio()) {
                        javax.swing.JOptionPane.showMessageDialog(DAjuste.this, "Éste artículo es un servicio y no puede ser modificada su existencia", "Mensaje", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }

                    // Previous and new stock both start at the article's current existence. Until
                    // edited, the line changes nothing except when it is applied.
                    AjusteInventarioArticulo aia = new AjusteInventarioArticulo();
                    aia.setArticulo(a);
                    aia.setExisActual(a.getExistencia());
                    aia.setExisAnterior(a.getExistencia());
                    agregarAjusteInventarioArticulo(aia);

                    found = true;
                }
            }
            if(!found){
                javax.swing.JOptionPane.showMessageDialog(DAjuste.this, "Artículo no encontrado", "Mensaje", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                tfCla.requestFocus();
            }
        }
    }

    /**
     * The new line is last, so its row index is size() - 1. procesaLotes may open the lot dialog.
     * If that dialog returns no actions, integrarNuevos removes this line again.
     */
    public void agregarAjusteInventarioArticulo(AjusteInventarioArticulo aia){
        // A copy with the new line added is set, so the list property gets a new, unequal value
        // and the table adds the row.
        List<AjusteInventarioArticulo> lArt = new ArrayList<AjusteInventarioArticulo>(listaAjusteInvArt);
        lArt.add(aia);
        setListaAjusteInvArt(lArt);
        dExi.abrir(listaAjusteInvArt.size() -1, aia.getExisActual(), aia.getArticulo().getDescripcion());

        procesaLotes(aia);
    }

    /**
     * Builds the lot list for one article in two parts. First come its pending actions, matched by
     * article key. Then come its stored lots whose lot number is not yet among those actions,
     * wrapped with action -1, which ajustarInventario ignores.
     */
    public void lotesArticulo(AjusteInventarioArticulo aia){

        // Prints the article's description to standard output each time the lot list is built.
        System.out.println("Lotes for: "+aia.getArticulo().getDescripcion());

        List<LoteAction> lotesArticulo = new ArrayList<LoteAction>();
        // Pending actions are matched by article key. They come first, so the lot dialog sees
        // queued edits before stored data.
        if(!listaLotes.isEmpty())
            for(LoteAction la: listaLotes)
                if(aia.getArticulo().getClave().equals(la.getLote().getArticulo().getClave()))
                    lotesArticulo.add(la);

        List<Lote> lotes = loteController.getLotesPorArticulo(aia.getArticulo());
        // A stored lot is added only when no pending action already has its lot number. For
        // example, with a pending action for lot A1 and stored lots A1 and B2, the result is the
        // pending A1 action followed by B2 wrapped with action -1.
        if(!lotes.isEmpty())
            for(Lote l: lotes){
                boolean found = false;
                for(LoteAction la: lotesArticulo)
                    if(l.getNumLote().equals(la.getLote().getNumLote())){
                        found = true;
                        break;
                    }
                if(!found)
                    lotesArticulo.add(new LoteAction(-1, l));
            }

        // The lot dialog receives the line's current new stock together with the lot list.
        if(dLotesArticulo != null)
            dLotesArticulo.abrir(lotesArticulo, aia.getArticulo(), aia.getExisActual());

        // Runs even when the lot dialog was not opened, and reads whatever action list that dialog
        // holds.
        integrarNuevos(aia);

    }

    /**
     * Merges the actions returned by the lot dialog into listaLotes. Unsaved lots are matched by
     * article key and lot number, and saved lots by id. A match is replaced, and anything
     * unmatched is appended. An empty result instead removes the article's line together with its
     * lot actions.
     */
    public void integrarNuevos(AjusteInventarioArticulo aia){

        // The lot dialog's result is read after abrir returns. Its size is printed to standard
        // output.
        List<LoteAction> tmp = dLotesArticulo.getListaLoteAction();
        System.out.println("SIZE: "+tmp.size());

        if(!tmp.isEmpty()){
            // listaLotes.set inside the for-each keeps the iteration valid, because replacing an
            // element does not change the list's structure. The add for an unmatched action
            // happens only after the inner loop has finished.
            for(LoteAction lat: tmp){
                boolean found = false;
                for(LoteAction la: listaLotes){
                    // An unsaved lot has no id to compare, so the article key and lot number are
                    // used. There is no break, so every entry of the article with that number is
                    // replaced.
                    if(lat.getLote().getLotId() == null){
                        if(lat.getLote().getNumLote().equals(la.getLote().getNumLote())
                                && aia.getArticulo().getClave().equals(la.getLote().getArticulo().getClave())){
                            listaLotes.set(listaLotes.indexOf(la), lat);
                            found = true;
                        }
                    }else{
                        // Saved lots are matched by id alone, and the break stops at the first
                        // match.
                        if(lat.getLote().getLotId().equals(la.getLote().getLotId())){
                            listaLotes.set(listaLotes.indexOf(la), lat);
                            found = true;
                            break;
                        }
                    }
                }
                if(!found){
                    listaLotes.add(lat);
                }
            }
        }else{
            // The index is taken before any list is changed. remove(int) then drops that row from
            // a copy, which is set after an empty list so the table refreshes.
            int r = listaAjusteInvArt.indexOf(aia);
            removerLotesArticulo(aia);

            List<AjusteInventarioArticulo> lArt = new ArrayList<AjusteInventarioArticulo>();
            lArt.addAll(listaAjusteInvArt);
            lArt.remove(r);
            setListaAjusteInvArt(new ArrayList<AjusteInventarioArticulo>());
            setListaAjusteInvArt(lArt);

            // Selection moves to the row above the removed one, or stays at 0. For example,
            // removing row 3 selects row 2, and removing row 0 selects the new row 0. When the
            // table is empty, focus goes back to the key field.
            if(tInvInicial.getRowCount() > 0) {
                tInvInicial.requestFocus();
                int rSel = r == 0 ? 0 : r-1;
                tInvInicial.getSelectionModel().setSelectionInterval(rSel, rSel);
            }
            else
                tfCla.requestFocus();
        }
    }

    /**
     * Stores the new stock on the line at row i and refreshes the table. The same list contents
     * are set again after an empty list, because setting an equal list would fire no event.
     */
    public void editarExistencia(int i, BigDecimal exis){
        AjusteInventarioArticulo aia = listaAjusteInvArt.get(i);
        aia.setExisActual(exis);
        List<AjusteInventarioArticulo> lArt = new ArrayList<AjusteInventarioArticulo>();
        lArt.addAll(listaAjusteInvArt);
        setListaAjusteInvArt(new ArrayList<AjusteInventarioArticulo>());
        setListaAjusteInvArt(lArt);

        // Scrolls the edited row into view, repaints the table and returns focus to the key field
        // for the next entry.
        tInvInicial.scrollRectToVisible(tInvInicial.getCellRect(i, 0, true));
        tInvInicial.updateUI();

        tfCla.requestFocus();
    }

    /**
     * The article selector is created on first use and reused afterwards. It receives this dialog
     * as its IArticuloAuxiliar and the decimal count stored by agregar.
     */
    public void buscar(){
        if(dSArt == null)
            dSArt = new DSelArticulo((Frame) getParent(), true, emf, this, false);
        dSArt.abrir(1, 1, dec,"");
    }

    public void editar(){
        // Single-selection mode makes getSelectedRow the only selected line. -1 means nothing is
        // selected.
        int r = tInvInicial.getSelectedRow();
        if(r == -1)
            javax.swing.JOptionPane.showMessageDialog(DAjuste.this, "Debes seleccionar un artículo de la lista", "Mensaje", javax.swing.JOptionPane.INFORMATION_MESSAGE);
        else{
            // Works like a repeated key search: the stock dialog opens for the row, then the
            // line's lots are processed again with its current stock.
            dExi.abrir(r, listaAjusteInvArt.get(r).getExisActual(), listaAjusteInvArt.get(r).getArticulo().getDescripcion());

            AjusteInventarioArticulo aia = listaAjusteInvArt.get(r);

            procesaLotes(aia);
        }
    }

    public void eliminar(){
        // Removal needs a selected row and a Yes answer. The line's lot actions are dropped before
        // the line itself.
        int r = tInvInicial.getSelectedRow();
        if(r == -1)
            javax.swing.JOptionPane.showMessageDialog(DAjuste.this, "Debes seleccionar un artículo de la lista", "Mensaje", javax.swing.JOptionPane.INFORMATION_MESSAGE);
        else{
            if(javax.swing.JOptionPane.showConfirmDialog(DAjuste.this, "Estás seguro de remover de la lista el artículo seleccionado?", "Mensaje", javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION){

                // The element is read before the copy is made, so removerLotesArticulo gets the
                // line that is about to disappear.
                AjusteInventarioArticulo aia = listaAjusteInvArt.get(r);
                removerLotesArticulo(aia);

                List<AjusteInventarioArticulo> lArt = new ArrayList<AjusteInventarioArticulo>();
                lArt.addAll(listaAjusteInvArt);
                lArt.remove(r);
                setListaAjusteInvArt(new ArrayList<AjusteInventarioArticulo>());
                setListaAjusteInvArt(lArt);

                if(tInvInicial.getRowCount() > 0) {
                    tInvInicial.requestFocus();
                    // Same rule as in integrarNuevos: the previous row is selected, or row 0 when
                    // the first row was removed.
                    int rSel = r == 0 ? 0 : r-1;
                    tInvInicial.getSelectionModel().setSelectionInterval(rSel, rSel);
                }
                else
                    tfCla.requestFocus();
            }
        }
    }

    /**
     * Only lot-tracked articles are handled. A new stock of zero on an article with stored lots
     * queues a delete for each stored lot and needs no dialog. Any other case opens the lot dialog
     * through lotesArticulo.
     */
    public void procesaLotes(AjusteInventarioArticulo aia){
        if(aia != null){
            if(aia.getArticulo().getLote()){
                if(loteController.tieneLotes(aia.getArticulo())){
                    if(aia.getExisActual().compareTo(BigDecimal.ZERO) == 0){
                        // For example, an article whose stock is set to 0 and that has stored lots
                        // L1 and L2 gets actions 2 for both.
                        List<Lote> tmpLote = loteController.getLotesPorArticulo(aia.getArticulo());
                        List<LoteAction> tmpAction = new ArrayList<LoteAction>();
                        for(Lote l: tmpLote){
                            tmpAction.add(new LoteAction(2, l));
                        }

                        // Pending actions for saved lots of this article are removed before the
                        // delete actions are added, so each stored lot has one action. Actions for
                        // unsaved lots of the article stay queued. The i-- keeps the index on the
                        // element that moved into the freed slot.
                        for(int i = 0; i < listaLotes.size(); i++){
                            LoteAction la = listaLotes.get(i);
                            if(la.getLote().getLotId() != null)
                                if(la.getLote().getArticulo().getArtId().equals(aia.getArticulo().getArtId())) {
                                    listaLotes.remove(la);
                                    i--;
                                }
                        }
                        listaLotes.addAll(tmpAction);
                    }else{
                        lotesArticulo(aia);
                    }
                }else{
                    lotesArticulo(aia);
                }
            }
        }
    }

    /**
     * Drops every pending lot action of the article, saved or unsaved, matched by article id.
     * Called before its line leaves the list so no orphan actions reach ajustarInventario.
     */
    public void removerLotesArticulo(AjusteInventarioArticulo aia){
        if(aia != null && !listaLotes.isEmpty())
            for(int i = 0; i < listaLotes.size(); i++){
                LoteAction la = listaLotes.get(i);
                if(la.getLote().getArticulo().getArtId().equals(aia.getArticulo().getArtId())) {
                    listaLotes.remove(la);
                    // Going back one step after a removal keeps the next element from being
                    // skipped. For example, with actions for articles 5, 5 and 7 and article 5,
                    // both of the first two are removed.
                    i--;
                }
            }

    }

    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Collects the table, selection and comment bindings so that bindingGroup.bind() near the
        // end starts them together.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        pCont = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tInvInicial = new javax.swing.JTable();
        jPanel4 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        tfCla = new javax.swing.JTextField();
        bImp = new javax.swing.JButton();
        bBus = new javax.swing.JButton();
        bEdi = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        lBuscar3 = new javax.swing.JLabel();
        tfCom = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();

        // Closing the dialog disposes it, without going through aplicar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ajuste de Inventario");
        setResizable(false);

        pCont.setBackground(new java.awt.Color(255, 255, 255));
        org.jdesktop.swingx.border.DropShadowBorder dropShadowBorder1 = new org.jdesktop.swingx.border.DropShadowBorder();
        dropShadowBorder1.setShowBottomShadow(false);
        dropShadowBorder1.setShowRightShadow(false);
        pCont.setBorder(dropShadowBorder1);
        pCont.setName("pCont"); // NOI18N

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);
        jPanel1.setLayout(new java.awt.BorderLayout(5, 5));

        jScrollPane1.setBackground(new java.awt.Color(255, 255, 255));
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setOpaque(true);

        tInvInicial.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        tInvInicial.setName("tInvInicial"); // NOI18N
        // Single selection is what editar and eliminar expect when they read one row with
        // getSelectedRow.
        tInvInicial.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tInvInicial.getTableHeader().setReorderingAllowed(false);

        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${listaAjusteInvArt}");
        // READ_WRITE binding from the listaAjusteInvArt property to the table rows. A new list set
        // through the setter rebuilds the rows.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tInvInicial);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${articulo.clave}"));
        columnBinding.setColumnName("Clave");
        columnBinding.setColumnClass(String.class);
        // All four columns are read-only, so the new stock changes only through the stock dialog
        // and editarExistencia.
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${articulo.descripcion}"));
        columnBinding.setColumnName("Descripción");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${exisAnterior}"));
        columnBinding.setColumnName("Exis Anterior");
        columnBinding.setColumnClass(java.math.BigDecimal.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${exisActual}"));
        columnBinding.setColumnName("Exis Actual");
        columnBinding.setColumnClass(java.math.BigDecimal.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();

        // Ties the table's selected row to the ajusteInvArt property in both directions.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${ajusteInvArt}"), tInvInicial, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);

        tInvInicial.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tInvInicialMouseClicked(evt);
            }
        });
        tInvInicial.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tInvInicialKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tInvInicial);
        // Preferred widths of the key, description and both stock columns. They must follow the
        // four column bindings added above.
        tInvInicial.getColumnModel().getColumn(0).setPreferredWidth(160);
        tInvInicial.getColumnModel().getColumn(1).setPreferredWidth(330);
        tInvInicial.getColumnModel().getColumn(2).setPreferredWidth(131);
        tInvInicial.getColumnModel().getColumn(3).setPreferredWidth(131);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Top bar holding the Buscar, Editar and Eliminar buttons and the key field.
        jPanel4.setBackground(new java.awt.Color(255, 255, 255));
        jPanel4.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(205, 205, 205)));
        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setPreferredSize(new java.awt.Dimension(758, 40));

        jLabel1.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seajuste/resources/barcode16.png"))); // NOI18N
        jLabel1.setText("Clave:");
        jLabel1.setName("jLabel1"); // NOI18N

        tfCla.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        tfCla.setName("tfCla"); // NOI18N
        tfCla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfClaActionPerformed(evt);
            }
        });
        tfCla.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                tfClaFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                tfClaFocusLost(evt);
            }
        });

        bImp.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        bImp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seajuste/resources/delete16.png"))); // NOI18N
        bImp.setText("Eliminar (F6)");
        bImp.setName("bImp"); // NOI18N
        bImp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bImpActionPerformed(evt);
            }
        });

        bBus.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        bBus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seajuste/resources/search16.png"))); // NOI18N
        bBus.setText("Buscar (F2)");
        bBus.setName("bBus"); // NOI18N
        bBus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bBusActionPerformed(evt);
            }
        });

        bEdi.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        bEdi.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seajuste/resources/edit16.png"))); // NOI18N
        bEdi.setText("Editar (F4)");
        bEdi.setName("bEdi"); // NOI18N
        bEdi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bEdiActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(bBus)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bEdi)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bImp)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 100, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tfCla, javax.swing.GroupLayout.PREFERRED_SIZE, 240, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(bImp)
                    .addComponent(jLabel1)
                    .addComponent(tfCla, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(bBus)
                    .addComponent(bEdi))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel4, java.awt.BorderLayout.PAGE_START);

        jPanel3.setBackground(new java.awt.Color(255, 255, 255));
        jPanel3.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(205, 205, 205)));
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setPreferredSize(new java.awt.Dimension(758, 40));

        lBuscar3.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        lBuscar3.setText("Comentario:");
        lBuscar3.setName("lBuscar3"); // NOI18N

        // setColumns sets the preferred width in character columns, not a length limit. Keys in
        // this field are passed to Limite.limitar in tfComKeyPressed.
        tfCom.setColumns(255);
        tfCom.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        tfCom.setName("tfCom"); // NOI18N
        // Comment text is bound to the current adjustment's comentario, so switching ajusteInv in
        // agregar updates the field.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${ajusteInv.comentario}"), tfCom, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        tfCom.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                tfComFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                tfComFocusLost(evt);
            }
        });
        tfCom.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tfComKeyPressed(evt);
            }
        });

        jButton1.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seajuste/resources/select16.png"))); // NOI18N
        jButton1.setText("Aplicar (F3)");
        jButton1.setName("jButton1"); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lBuscar3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tfCom, javax.swing.GroupLayout.DEFAULT_SIZE, 562, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lBuscar3)
                    .addComponent(tfCom, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton1))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel3, java.awt.BorderLayout.PAGE_END);

        javax.swing.GroupLayout pContLayout = new javax.swing.GroupLayout(pCont);
        pCont.setLayout(pContLayout);
        pContLayout.setHorizontalGroup(
            pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
        );
        pContLayout.setVerticalGroup(
            pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 529, Short.MAX_VALUE)
        );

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

        // Starts all bindings after the components and layouts exist and before pack sizes the
        // dialog.
        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

	private void tInvInicialMouseClicked(java.awt.event.MouseEvent evt) {
		// Every click prints each column's current width to standard output. The double-click
		// branch only reads the selected row.
		if(evt.getClickCount() == 2){
                    int r = tInvInicial.getSelectedRow();
		}

                for(int c = 0; c < tInvInicial.getColumnCount();c++){
                    System.out.println("COL "+c+": "+tInvInicial.getColumnModel().getColumn(c).getWidth());
                }
	}

	private void tInvInicialKeyPressed(java.awt.event.KeyEvent evt) {
            // Enter on a selected row does nothing here. Backspace clears the selection, which the
            // selectedElement binding also passes to ajusteInvArt.
            if(evt.getKeyCode() == KeyEvent.VK_ENTER && tInvInicial.getSelectedRow() != -1){

            }else if(evt.getKeyCode() == KeyEvent.VK_BACK_SPACE)
                tInvInicial.clearSelection();
	}

	private void tfComKeyPressed(java.awt.event.KeyEvent evt) {
            // Every key typed in the comment field is passed to Limite.limitar.
            Limite.limitar(evt);
	}

	private void tfClaActionPerformed(java.awt.event.ActionEvent evt) {
            // Enter in the key field searches with the text exactly as typed. An empty field is
            // ignored by buscarArticulo.
            buscarArticulo(tfCla.getText());
	}

	private void tfClaFocusGained(java.awt.event.FocusEvent evt) {
            // Both text fields hand their focus events to the shared Focus helpers.
            Focus.gainFocus(evt);
	}

	private void tfClaFocusLost(java.awt.event.FocusEvent evt) {
            Focus.looseFocus(evt);
	}

	private void tfComFocusGained(java.awt.event.FocusEvent evt) {
            Focus.gainFocus(evt);
	}

	private void tfComFocusLost(java.awt.event.FocusEvent evt) {
            Focus.looseFocus(evt);
	}

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
            // Each button calls the same method as its F-key shortcut, so the mouse and keyboard
            // routes behave the same.
            aplicar();
	}

	/**
	 * bImp is the Eliminar (F6) button.
	 */
	private void bImpActionPerformed(java.awt.event.ActionEvent evt) {
            eliminar();
	}

	private void bBusActionPerformed(java.awt.event.ActionEvent evt) {
            buscar();
	}

	private void bEdiActionPerformed(java.awt.event.ActionEvent evt) {
            editar();
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton bBus;
	/**
	 * Components created by initComponents. tInvInicial, tfCla and bindingGroup are also used
	 * outside it.
	 */
	private javax.swing.JButton bEdi;
	private javax.swing.JButton bImp;
	private javax.swing.JButton jButton1;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JLabel lBuscar3;
	private javax.swing.JPanel pCont;
	/**
	 * The table bound to listaAjusteInvArt, and the row source for editar, eliminar and the row
	 * selection after a removal.
	 */
	private javax.swing.JTable tInvInicial;
	/**
	 * Key entry field. Most actions return focus here so the next article can be entered.
	 */
	private javax.swing.JTextField tfCla;
	private javax.swing.JTextField tfCom;
	/**
	 * Holds every binding created in initComponents.
	 */
	private org.jdesktop.beansbinding.BindingGroup bindingGroup;
	// End of variables declaration//GEN-END:variables

}
