/*
 * A Swing dialog that opens a TCP server on the IPv4 address of a chosen network interface and
 * waits on a background thread for one client. The client speaks a line protocol: "init" is
 * answered with "OK", "size-n" sets the progress maximum and is answered with "begin", then one
 * JSON object per adjustment arrives, and "end" hands the collected ArticuloAjuste list to the
 * owning PAjuste and is answered with "bye". Beans Binding keeps the interface combo, the IP and
 * port fields and the button in step with this object's properties. The Iniciar button switches
 * between starting and stopping the server, tracked by flagBotonIniciar, and closing the window
 * stops a started server. Each received item is looked up through ArticuloController to fill in
 * its description and previous stock, or is marked as new.
 */
package jalralio.seajuste;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.WindowConstants;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingbinding.JComboBoxBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

import jalralio.smodulos.ArticuloAjuste;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.sutil.Dialogo;
import jalralio.sutil.com.GradientPanel;

/**
 * PDialogo que mostrara los mensajes o opciones necesarios paa realizar un ajuste desde App JALRALIO
 */
public class DAppJALRALIO extends JDialog implements Runnable{
    
    /**
     * Holds the IPv4 address of the selected interface, or "" when none was found; an empty value
     * stops bIniciarActionPerformed from starting the server.
     */
    private String ip = "";
    /**
     * Property names passed to propertyChange when the matching setter changes a value.
     */
    public static final String PROP_IP = "ip";
    
    /**
     * Names of the interfaces that are up and not loopback, filled once from the constructor; the
     * combo's items are bound to this list through ${listaInterfaces}.
     */
    List<String> listaInterfaces = new ArrayList<>();
    public static final String PROP_LISTA_INTERFACES = "listaInterfaces";
    
    /**
     * The combo's selected item is bound two-way to ${interfaz.name}; the IP itself is resolved
     * separately by buscarPorNombre.
     */
    private NetworkInterface interfaz = null;
    public static final String PROP_INTERFAZ = "interfaz";
    
    /**
     * Fixed listening port; the ServerSocket binds to it and tfPort shows it through a binding.
     */
    private int port = 3751;    
    public static final String PROP_PORT = "port";
    
    private boolean hiloRun;
    
    /**
     * Event source for the setters of ip, port, listaInterfaces, interfaz and
     * permitirCambioStatus, with this dialog as the source bean.
     */
    private final PropertyChangeSupport propertyChange = new PropertyChangeSupport(this);
    
    /**
     * Item count announced by the client's "size-n" line; it also becomes the progress bar
     * maximum.
     */
    private int cantObjetos = 0;
    private final PAjuste padre;
    private final ImageIcon iconoEsperando;
    private final ImageIcon iconoDetener;
    private final ImageIcon iconoIniciar;
    /**
     * Assigned on the worker thread in run once accept returns; detenerServidor closes it, which
     * ends the read loop in lectura.
     */
    private Socket cliente;
    /**
     * Created on the UI thread in iniciarServidor; closing it from detenerServidor makes a blocked
     * accept in run throw.
     */
    private ServerSocket server;
    /**
     * True means the next button press starts the server; false means it stops it.
     */
    private boolean flagBotonIniciar = true;
    
    /**
     * Set to false when the size header arrives; from then on lectura parses every line except
     * "end" as a JSON item.
     */
    private boolean permitirCambioStatus = true;
    private static final String PROP_PERMITIR_CAMBIO_STATUS = "permitirCambioStatus";
    
    /**
     * Both streams are created in run from the accepted socket and closed by detenerServidor
     * together with it.
     */
    private PrintStream output = null;
    private BufferedReader input;
    private ArticuloController articuloController;
    /**
     * Crea el dialogo y carga la lista de interfaces de red.
     */
    public DAppJALRALIO(java.awt.Frame parent, boolean modal, PAjuste padre) {
        super(parent, modal);
        Dialogo.addEscapeListener(this);
        // Must run first, because every later step touches widgets that initComponents creates.
        initComponents();
        this.barraProgreso.setMinimum(0);
        this.setLocationRelativeTo(parent);
        this.padre = padre;                
        // Fills listaInterfaces in place with the list object that the combo binding was given in
        // initComponents.
        this.obtenerListaDeInterfaces();
        // Needs at least one item in the combo; with none, setSelectedIndex(0) throws
        // IllegalArgumentException and the dialog is not built.
        this.cbInterfaces.setSelectedIndex(0);
        // Resolves the first interface's address so tfIP shows an IP before the user picks
        // anything.
        this.buscarPorNombre(this.cbInterfaces.getSelectedItem().toString());
        this.iconoEsperando = new ImageIcon(getClass().getResource("/jalralio/seajuste/resources/loader64.gif"));
        this.iconoDetener = new ImageIcon(getClass().getResource("/jalralio/seajuste/resources/detener24.png"));
        this.iconoIniciar = new ImageIcon(getClass().getResource("/jalralio/seajuste/resources/transfer24.png"));
        // Per-component Nimbus overrides replace only the foreground painter for the Enabled and
        // Enabled+Finished states; InheritDefaults set to true keeps every other Nimbus default
        // for this bar.
        UIDefaults defaults = new UIDefaults();
        defaults.put("ProgressBar[Enabled].foregroundPainter", new MyPainter(new Color(24, 112, 210)));
        defaults.put("ProgressBar[Enabled+Finished].foregroundPainter",new MyPainter(new Color(24, 112, 210)));
        this.barraProgreso.putClientProperty("Nimbus.Overrides.InheritDefaults", true);
        this.barraProgreso.putClientProperty("Nimbus.Overrides", defaults);
        // The bar stays hidden until a size header arrives and setProgreso shows it.
        this.barraProgreso.setVisible(false);
        
        this.setTitle("Cargar desde App JALRALIO Inventarios");
        this.pack();
        // padre is assigned above; the controller taken from it serves the per-item article
        // lookups in lectura.
        this.articuloController = padre.getArticuloController();
    }
    
    /**
     * Metodo invocado deade el constructor que inicializa los componentes graficos del PDialogo dentro del contructor
     */                      
    private void initComponents() {
        // Every binding is collected here so that one bind() call at the end activates all of them
        // together.
        this.bindingGroup = new BindingGroup();
        
        this.pFondo = new GradientPanel(1);
        this.cbInterfaces = new JComboBox<String>();
        this.jLabel1 = new JLabel();
        this.jLabel2 = new JLabel();
        this.tfIP = new JTextField();
        this.jLabel3 = new JLabel();
        this.tfPort = new JTextField();
        this.PInfo = new JPanel();
        this.lTexto = new JLabel();
        this.barraProgreso = new JProgressBar();
        this.pBoton = new JPanel();
        this.bIniciar = new JButton();

        // DISPOSE_ON_CLOSE makes windowClosed fire after the window closes, and that event is what
        // calls Closed to stop the server.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setIconImage(null);
        this.setResizable(false);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                CloseActionPerformed(evt);
            }
            @Override
            public void windowClosed(WindowEvent evt) {
                Closed(evt);
            }
        });

        this.pFondo.setBackground(new Color(204, 204, 204));
        this.pFondo.setForeground(new Color(220, 220, 220));

        this.cbInterfaces.setFont(new Font("Lucida Sans", 1, 14));
        
        ELProperty eLProperty = ELProperty.create("${listaInterfaces}");
        JComboBoxBinding jComboBoxBinding = SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, this.cbInterfaces);
        this.bindingGroup.addBinding(jComboBoxBinding);

        // Two-way link between the selected combo text and the name of interfaz.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, 
                          ELProperty.create("${interfaz.name}"), this.cbInterfaces, BeanProperty.create("selectedItem"));
        this.bindingGroup.addBinding(binding);
        // Each change of selection resolves the IP again for the newly selected name.
        this.cbInterfaces.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                cbInterfacesItemStateChanged(evt);
            }
        });

        this.jLabel1.setFont(new Font("Lucida Sans", 1, 14));
        this.jLabel1.setText("Interfaz:");

        this.jLabel2.setFont(new Font("Lucida Sans", 1, 14));
        this.jLabel2.setText("IP:");

        // Read-only field whose text comes from the ip binding and from setIp.
        this.tfIP.setEditable(false);
        this.tfIP.setBackground(new Color(235, 235, 235));
        this.tfIP.setFont(new Font("Lucida Sans", 1, 14));
        
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, 
                  ELProperty.create("${ip}"), this.tfIP, BeanProperty.create("text"));
        this.bindingGroup.addBinding(binding);
        
        this.jLabel3.setFont(new Font("Lucida Sans", 1, 14));
        this.jLabel3.setText("Puerto:");

        // Read-only field whose text comes from the port binding.
        this.tfPort.setEditable(false);
        this.tfPort.setBackground(new Color(235, 235, 235));
        this.tfPort.setFont(new Font("Lucida Sans", 1, 12));
        
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, 
                  ELProperty.create("${port}"), this.tfPort, BeanProperty.create("text"));
        this.bindingGroup.addBinding(binding);

        this.PInfo.setBackground(new Color(255, 255, 255));
        this.PInfo.setOpaque(false);
        this.PInfo.setLayout(new BoxLayout(this.PInfo, BoxLayout.PAGE_AXIS));

        this.lTexto.setFont(new Font("Lucida Sans", 1, 14));
        this.lTexto.setHorizontalAlignment(SwingConstants.CENTER);
        this.lTexto.setHorizontalTextPosition(SwingConstants.CENTER);
        this.lTexto.setMinimumSize(new Dimension(349, 60));
        this.lTexto.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.PInfo.add(this.lTexto);

        this.barraProgreso.setFont(new Font("Lucida Sans", 1, 12));
        // Maximum stays 0 until a size header sets it; getPorcentaje divides by this value.
        this.barraProgreso.setMaximum(0);
        this.barraProgreso.setToolTipText("Porcentaje de Ajustes Obtenidos");
        this.barraProgreso.setBorderPainted(false);
        this.barraProgreso.setMinimumSize(new Dimension(60, 60));
        this.barraProgreso.setString("Esperando...");
        this.barraProgreso.setStringPainted(true);
        this.PInfo.add(this.barraProgreso);

        this.pBoton.setBackground(new Color(0, 0, 255));
        this.pBoton.setOpaque(false);

        this.bIniciar.setFont(new Font("Lucida Sans", 1, 14));
        this.bIniciar.setIcon(new ImageIcon(getClass().getResource("/jalralio/seajuste/resources/transfer24.png")));
        this.bIniciar.setMnemonic('i');
        this.bIniciar.setText("Iniciar");
        
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, 
                  ELProperty.create("${recibiendoObjetos}"), this.bIniciar, BeanProperty.create("enabled"));
        this.bindingGroup.addBinding(binding);
        
        this.bIniciar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bIniciarActionPerformed(evt);
            }
        });
        this.pBoton.add(this.bIniciar);

        // pFondo stacks the interface row, the IP and port row, the button panel and the info
        // panel; the shared width of 349 keeps the button and info panels aligned.
        GroupLayout pFondoLayout = new GroupLayout(this.pFondo);
        this.pFondo.setLayout(pFondoLayout);
        pFondoLayout.setHorizontalGroup(
            pFondoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pFondoLayout.createSequentialGroup() 
                .addGroup(pFondoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(pFondoLayout.createSequentialGroup()
                        .addGap(11, 11, 11) 
                        .addGroup(pFondoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(this.pBoton, GroupLayout.PREFERRED_SIZE, 349, GroupLayout.PREFERRED_SIZE)
                             .addComponent(this.PInfo, GroupLayout.PREFERRED_SIZE, 349, GroupLayout.PREFERRED_SIZE))
                    )
                    .addGroup(pFondoLayout.createSequentialGroup() 
                        .addContainerGap()                        
                        .addGroup(pFondoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(this.jLabel1) 
                            .addComponent(this.jLabel2)
                        )
                        .addGap(12, 12, 12)
                        .addGroup(pFondoLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(this.cbInterfaces, GroupLayout.PREFERRED_SIZE, 283, GroupLayout.PREFERRED_SIZE)
                            .addGroup(pFondoLayout.createSequentialGroup()
                                . addComponent(this.tfIP, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
                                .addGap(3, 3, 3) 
                                .addComponent(this.jLabel3)
                                .addGap(2, 2, 2) 
                                .addComponent(this.tfPort)
                            )
                        )
                    )
                )
                .addContainerGap(11, Short.MAX_VALUE) 
            )
        );
        pFondoLayout.setVerticalGroup(
            pFondoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pFondoLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE) 
                .addGroup(pFondoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.cbInterfaces, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.jLabel1)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED) 
                .addGroup(pFondoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(pFondoLayout.createSequentialGroup() 
                        .addGroup(pFondoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(this.jLabel3)
                            .addComponent(this.tfPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
                        .addGap(8, 8, 8) 
                    )
                    .addGroup(GroupLayout.Alignment.TRAILING, pFondoLayout.createSequentialGroup()
                        .addGroup(pFondoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(this.tfIP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.jLabel2)
                        )
                        .addGap(18, 18, 18)
                    )
                )
                .addComponent(this.pBoton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.PInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
            )
        );

        // The content pane holds only pFondo, which stretches vertically.
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(this.pFondo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE) 
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(this.pFondo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE) 
        );

        // Binding happens after every binding is added and before pack, so the bound values are in
        // place when the preferred sizes are computed.
        bindingGroup.bind();

        this.pack();
    }                     

    /**
     * Se ejecuta cuando se oprime el boton de Iniciar. Si el usuario ha seleccionado
     * una interfaz valida se prendera el Socket de escucha de la aplicacion con ese IP.
     * @param evt 
     */
    private void bIniciarActionPerformed(ActionEvent evt) {                                         
        // flagBotonIniciar holds the button's current mode, so one press starts the server and the
        // next stops it.
        if(flagBotonIniciar){
            // An empty ip means buscarPorNombre found no IPv4 address for the selected interface.
            if(!this.getIp().equals("")){
                //Si se ha selecionado una interfaz valida
                this.iniciarServidor();
            }else{
                //si no se selecciono una interfaz desplegar un mensaje
                JOptionPane.showMessageDialog(this, "Seleccione una interfaz de Red válida");
            }
        }else{
            //Detener servidor
            this.detenerServidor();
        }
        
        
        
    }                                        

    /**
     * Evento que se dispara cuando se cambia la seleccion el combo de
     * interfaces.
     * @param evt 
     */
    private void cbInterfacesItemStateChanged(ItemEvent evt) {                                              
        // Item listeners fire for both DESELECTED and SELECTED, so a change of selection runs the
        // lookup twice; each run reads the current selection, so the result matches the last one.
        this.buscarPorNombre(this.cbInterfaces.getSelectedItem().toString());
    }                                             

    /**
     * Evento disparado cuando se cierra el PDialogo
     * @param evt 
     */
    private void CloseActionPerformed(WindowEvent evt) {                                     
                          
        
    }                                    

    /**
     * Evento que se dispara cuando se cierra el PDiagolo del Servidor, para asi asegurar que el Socket se cierre
     * y que la appe de JALRALIO Inventarios sepa que el servidor esta apagado.
     * @param evt 
     */
    private void Closed(WindowEvent evt) {                        
        // Runs after dispose; a non-null server means the server was started at least once, and
        // stopping it again is harmless because closing an already closed socket has no effect.
        if(!evt.getWindow().isActive() && server != null){
            System.out.println("Socket Cerrado");
            this.detenerServidor();
        }
        
    }                       

    /**
     * Obtiene la lista de todas las interfacas de red y guarda los nombres de cada interfaz para posteriormente
     * preguntar el IP de cada una.
     */
    public void obtenerListaDeInterfaces(){
        
        Enumeration<NetworkInterface> interfaces;
        try {
            // A SocketException is logged and leaves the list as far as it was filled, possibly
            // empty.
            interfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface netIf : Collections.list(interfaces)) {
                // Loopback and inactive interfaces are skipped, so only live external ones reach
                // the combo; the names keep the order the system returns.
                if(netIf.isLoopback() || !netIf.isUp()){
                    continue;
                }
                this.listaInterfaces.add(netIf.getName());
            }
        } catch (SocketException ex) {
            Logger.getLogger(DAppJALRALIO.class.getName()).log(Level.SEVERE, null, ex);
        }               
    }
    
    /**
     * Busca la direccion IP de la interfaz de red por medio del nombre de la interfaz de red.
     * @param nom Nombre de la interfaz de red seleccionada.
     */
    private void buscarPorNombre(String nom){
        NetworkInterface ni;
        try {
            ni = NetworkInterface.getByName(nom);
            // Cleared first, so a missing interface, a lookup error or an interface without IPv4
            // all leave ip empty.
            this.setIp("");
            if (ni != null) {
                Enumeration<InetAddress> eia = ni.getInetAddresses();
                InetAddress ia;
                do {
                    if (!eia.hasMoreElements()) {
                        return;
                    }

                    ia = eia.nextElement();

                } while (!(ia instanceof Inet4Address)); //Recorre las direcciones hasta hallar una IPv4

                setIp(ia.getHostAddress());
            }
        } catch (SocketException ex) {
            Logger.getLogger(DAppJALRALIO.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Enciende el Socket y espera la recepcion de datos.
     */
    public void iniciarServidor(){
        try {
            
            // A backlog of 50, bound only to the selected address rather than to every interface;
            // getByName on a literal address does no name lookup. If the port is busy, the
            // IOException is caught below and the button stays in start mode.
            server = new ServerSocket(port, 50, InetAddress.getByName(this.getIp()));
            //Si no hubo problema con obtener el IP ahora a crear el servidor
            this.setEsperando();
            
            // The button switches to stop mode before the accept thread starts, so the user can
            // cancel the wait.
            flagBotonIniciar = false;
            bIniciar.setText("Detener");
            bIniciar.setMnemonic('d');
            bIniciar.setIcon(iconoDetener);
            lTexto.setAlignmentX(Component.CENTER_ALIGNMENT);
            bIniciar.setAlignmentX(Component.CENTER_ALIGNMENT);
            this.pack();
            this.clientConnect();            
        } catch (IOException ex) {
            System.out.println(ex);
            Logger.getLogger(DAppJALRALIO.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Cierra el Socket
     */
    private void detenerServidor(){
        // Also runs from the worker thread, after a read ends or after accept fails; closing
        // server here is what makes a waiting accept in run throw and end the thread.
        System.out.println("Deteniendo Servidor...");
        try {
            server.close();
            // cliente is set only after a connection was accepted; before that only the server
            // socket is open.
            if(cliente != null){
                cliente.close();
                output.close();
                input.close();
            }
        
            // Restores the idle look: empty label, start mode and a hidden progress bar.
            this.removeEsperando();

            flagBotonIniciar = true;
            bIniciar.setText("Iniciar");
            bIniciar.setMnemonic('i');
            bIniciar.setIcon(iconoIniciar);
            this.removeProgreso();
            this.pack();
        } catch (IOException ex) {
            Logger.getLogger(DAppJALRALIO.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }

    /**
     * Metodo que inicializar un Hilo que seguira la recepcion en fondo para no bloquear la interfaz grafica.
     * @throws IOException 
     */
    public void clientConnect() throws IOException {
        // Se ejecuta en otro thread para no congelar la interfaz grafica
        Thread connectionThread;
        // Each start creates a new thread that executes run on this dialog.
        connectionThread = new Thread( this );
        connectionThread.start(); 
    }

    /**
     * Este metodo lee la trama de datos transmitidos y componer la lista de ajustes.
     * @throws java.io.IOException
     */
    private void lectura() throws IOException {
        String lectura;
        // The list belongs to this one connection and is passed to padre as a whole only when
        // "end" arrives.
        List<ArticuloAjuste> listaAjustes = new ArrayList<>();
        // The loop ends when detenerServidor closes cliente, either after "end" or when the peer
        // disconnects.
        while(!cliente.isClosed()){
            if ((lectura = input.readLine()) != null){
                System.out.println("RECIBI: "+lectura);
                // Handshake line; the client is answered with "OK".
                if(lectura.equals("init")){
                    output.println("OK");
                }else if(lectura.contains("size-")){
                    //Todos los elementos son separados por un guion
                    //En este caso se esta recibiendo una trama de datos de tipo size-n que es la cantidad de datos en ajustes a ser recibidos
                    String[] texto = lectura.split("-");
                    cantObjetos = Integer.parseInt(texto[1]);
                    barraProgreso.setMaximum(cantObjetos);
                    this.setProgreso();
                    // Switches the loop into item mode and disables the button, so the transfer
                    // cannot be stopped from the dialog while it runs.
                    this.setPermitirCambioStatus(false);
                    System.out.println("STATUS: "+isPermitirCambioStatus());
                    bIniciar.setEnabled(false);
                    output.println("begin");
                }else if(!isPermitirCambioStatus() && !lectura.equals("end")){
                    //Si se ha deshabilitado el permiso de cambio de status
                                    
                    JSONObject ajuste = new JSONObject(lectura);
                    ArticuloAjuste aa = new ArticuloAjuste();
                    aa.setClave((String)ajuste.get("clave"));
                    // The value goes through its string form, so 5 becomes "5" and 2.5 becomes
                    // "2.5" before BigDecimal parses it.
                    aa.setNvaExist(new BigDecimal(ajuste.get("cantidad")+""));
                    // Parsing to LocalDate drops the time part, and toDate gives midnight of that
                    // day in the default time zone.
                    Date fechaIni = LocalDate.parse(ajuste.getString("fechaInicial"), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).toDate();
                    Date fechaFin = LocalDate.parse(ajuste.getString("fechaFinal"), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).toDate();
                    aa.setFechaInicial(fechaIni);
                    aa.setFechaFinal(fechaFin);
                    Articulo artAux = null;
                    // No article found for the clave marks the item as new; otherwise its
                    // description, current stock as the previous stock, and alternate clave are
                    // copied onto the item.
                    if((artAux = this.articuloController.buscarArticulo(aa.getClave(),1)) == null){
                        aa.setIsNuevo(true);
                    }else{
                        aa.setIsNuevo(false);
                        aa.setDescripcion(artAux.getDescripcion());
                        aa.setAntExist(artAux.getExistencia());
                        aa.setClaveAlterna(artAux.getClaveAlterna());
                    }

                    listaAjustes.add(aa);
                    // The bar value is the count received so far, e.g. 3 of 12 shows "25%" and
                    // "Obtenidos 3 de 12".
                    barraProgreso.setValue(listaAjustes.size());
                    barraProgreso.setString(this.getPorcentaje());
                    lTexto.setText(this.getEncabezado());
                }else if(lectura.equals("end")){
                    // The finished list goes to padre, the client gets "bye", and the server is
                    // closed before the dialog is hidden.
                    this.padre.agregarDesdeApp(listaAjustes);
                    output.println("bye");
                    this.detenerServidor();
                    this.setVisible(false);
                }
            }else{
                //El cliente cerro la conexion sin enviar "end"
                this.detenerServidor();
            }
        }
        
    }

    /**
     * Obtiene el Puerto por el cual el Socket esta escuchando las solicitudes del cliente (App JALRALIO)
     * @return 
     */
    public int getPort() {
        return port;
    }

    /**
     * Establece el puerto por el que el Socket estara escuchando las peticiones del cliente (App JALRALIO).
     * @param port 
     */
    public void setPort(int port) {
        // The change event lets the binding update tfPort.
        int oldPort = this.port;
        this.port = port;
        propertyChange.firePropertyChange(PROP_PORT, oldPort, port);
    }

    /**
     * Establece el IP de la interfaz seleccionada con el cual el Socket estar escuchando las peticiones del cliente
     * @param ip 
     */
    public void setIp(String ip) {
        String oldIp = this.ip;
        this.ip = ip;
        propertyChange.firePropertyChange(PROP_IP, oldIp, ip);
        // Writes tfIP directly as well as through the binding.
        tfIP.setText(ip);
    }

    public String getIp() {
        return ip;
    }

    public List<String> getListaInterfaces() {
        return listaInterfaces;
    }

    /**
     * Establece la lista de interfaces de red, para la complementacion del combobox.
     * @param listaInterfaces 
     */
    public void setListaInterfaces(List<String> listaInterfaces) {
        // Replaces the list reference rather than its content, and fires the change for the combo
        // binding.
        List<String> oldInterfaces = this.listaInterfaces;
        this.listaInterfaces = listaInterfaces;
        propertyChange.firePropertyChange(PROP_LISTA_INTERFACES, oldInterfaces, listaInterfaces);
    }

    public NetworkInterface getInterfaz() {
        return interfaz;
    }

    /**
     * Establece la interfaz seleccionada por el usuario
     * @param interfaz 
     */
    public void setInterfaz(NetworkInterface interfaz) {
        NetworkInterface oldInterfaz = this.interfaz;
        this.interfaz = interfaz;
        propertyChange.firePropertyChange(PROP_INTERFAZ, oldInterfaz, interfaz);
    }

    public boolean isPermitirCambioStatus() {
        return permitirCambioStatus;
    }

    public void setPermitirCambioStatus(boolean permitirCambioStatus) {
        boolean oldPermitirCambioStatus = this.permitirCambioStatus;
        this.permitirCambioStatus = permitirCambioStatus;
        propertyChange.firePropertyChange(PROP_PERMITIR_CAMBIO_STATUS, oldPermitirCambioStatus, permitirCambioStatus);
    }
    
    @Override
    public void run() {
        //Este metodo se ejecuta en otro thread para no congelar la interfaz grafica
        try {
            // accept waits at most 600000 ms, that is 10 minutes; on timeout a
            // SocketTimeoutException lands below and the server is stopped.
            server.setSoTimeout(600000);
            pFondo.updateUI();
            // Blocks this worker thread, not the UI, until a client connects or the server socket
            // is closed.
            cliente = server.accept();
            //Si el cliente se conecto crear los flujos de datos
            input = new BufferedReader(new InputStreamReader(cliente.getInputStream())); //Flujo de entrada
            output = new PrintStream(cliente.getOutputStream()); //Flujo de salida
            lectura();
        } catch (IOException | RuntimeException ex) {            
            // A timeout is only printed; every other failure is logged as SEVERE.
            if(ex instanceof SocketTimeoutException){
                System.out.println("TIME OUT!!");
                
            }else{
                Logger.getLogger(DAppJALRALIO.class.getName()).log(Level.SEVERE, null, ex);
            }
            this.detenerServidor();
        }
    }
    
    /**
     * Establece el texto y el icono del label que indica cuando el Servidor se 
     * ha inicializado y esta en modo de espera.
     */
    private void setEsperando(){
        // Shows the animated waiting icon while accept is pending.
        lTexto.setText("Esperando...");
        lTexto.setIcon(iconoEsperando);
    }
    
    /**
     * Primero se establece vacio el texto del label y despues se remueve el icono
     * para visualizar el cambio de estatus del Servidor.
     */
    private void removeEsperando(){
        lTexto.setText("");
        lTexto.setIcon(null);
    }
    
    public String getPorcentaje(){
        // Integer arithmetic truncates, e.g. value 7 with maximum 12 gives 700/12 = 58, so "58%";
        // with a maximum of 0 it throws ArithmeticException.
        return barraProgreso.getValue()*100/barraProgreso.getMaximum()+"%";
    }
    
    public String getEncabezado(){
        // Shows the received count against the announced total, e.g. "Obtenidos 7 de 12".
        return "Obtenidos "+barraProgreso.getValue()+" de "+ barraProgreso.getMaximum();
    }
    
    /**
     * Establece las configuraciones de la barda de progreso cuando se empezando a recibir 
     * un ajuste desde el cliente.
     */
    private void setProgreso() {
        // Makes the info panel 60 px high and moves the bar up 20 px with a height of 60 before
        // showing it; pack then recomputes the dialog size.
        PInfo.setBounds(PInfo.getX(), PInfo.getY(), PInfo.getWidth(), 60);
        Rectangle barra = barraProgreso.getBounds();
        barra.setLocation((int) barra.getX(), (int) (barra.getY() - 20));
        barra.setSize((int) barra.getWidth(), 60);
        lTexto.setIcon(null);
        lTexto.setText(this.getEncabezado());
        barraProgreso.setBounds(barra);
        barraProgreso.setVisible(true);
        barraProgreso.setString("0 %");
        this.pack();
    }

    /**
     * Remueve todos las configuraciones de la barra de progreso para determinar a 
     * la barra que es tiempo de esperar un nuevo Ajuste.
     */
    private void removeProgreso() {
        // The bar maximum is not reset here; the next size header sets it again.
        barraProgreso.setVisible(false);
        barraProgreso.setString("0%");

        lTexto.setText("");

        this.pack();
    }
    
    /**
     * VARIABLES GRAFICAS
     */                 
    private JPanel PInfo;
    private JButton bIniciar;
    private JProgressBar barraProgreso;
    private JComboBox cbInterfaces;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel lTexto;
    private JPanel pBoton;
    private JPanel pFondo;
    private JTextField tfIP;
    private JTextField tfPort;
    /**
     * Holds every binding made in initComponents.
     */
    private BindingGroup bindingGroup;
    
}
