/*
 * Builds and refreshes a small AWT status window for the database manager server. The constructor
 * starts a dedicated thread that lays out the frame once in init and then calls setHeap every five
 * seconds. setHeap reads the server connector, the client store, the inbound and outbound queues,
 * JVM heap figures and the default exchange's trade count, and writes them into yellow-on-black
 * labels. The File and Help menus lead to a shutdown that closes the logs and to an About panel. A
 * nested dialog edits up to four server IPs, an ID and SOCKS proxy settings and writes them back
 * through Settings.
 */
package com.pelrivo.regional.dbmgr;

import com.isi.util.FlexGridLayout;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class GUIManager extends Frame implements Runnable {

    /**
     * Static handle to the most recently constructed window, assigned in the constructor so other
     * code can reach it.
     */
    public static GUIManager self = null;
    private Label statusBar = new Label();
    /**
     * One row and two columns with 2-pixel gaps; init adds only the connection panel to it.
     */
    private java.awt.Panel toolBar = new Panel(new java.awt.GridLayout(1, 2, 2, 2));
    /**
     * Connection bulb and its message label, both switched by setHeap on each refresh.
     */
    private GUIManager.Button bulbESP;
    private Label msgESP;
    private MenuBar menuBar1 = new MenuBar();
    public Menu menuFile = new Menu();
    private MenuItem menuFileExit = new MenuItem();
    private Menu menuHelp = new Menu();
    private MenuItem menuHelpAbout = new MenuItem();
    private BorderLayout borderLayout = new BorderLayout();
    private Panel configPanel;
    private ConfigLabel lblHeapMax;
    private ConfigLabel lblHeapAlloc;
    private ConfigLabel lblHeapUtil;
    private ConfigLabel lblClients;
    private ConfigLabel lblReceived;
    private ConfigLabel lblInQ;
    private ConfigLabel lblOutQ;
    private ConfigLabel mainExcgTrades;
    /**
     * Created in init and used by setHeap, so setHeap depends on init having run first.
     */
    private DecimalFormat heapFormat;

    /**
     * CONSTRUCTOR
     * --creates a new GUIManager object and sets the reference to self
     * --creates its own thread and starts itself
     */
    public GUIManager() {
        // Assigned before the thread starts, so self is already set when run begins building the
        // frame.
        self = this;
        Thread t = new Thread(this);
        // With MAX_PRIORITY at 10, this gives the refresh thread priority 8.
        t.setPriority(Thread.MAX_PRIORITY - 2);
        t.start();
    }

    public void run() {
        // Incremented on entry and decremented only when run returns, so the counter includes this
        // thread for as long as it runs.
        ThreadCounter.count++;
        boolean isActive = true;
        try {
            // An exception from init is discarded and execution still reaches show, so the frame
            // appears with whatever components were added before the failure.
            init();
        } catch (Exception e) {

        }
        try {
            show();
            // Refreshes every 5 * 1000 ms for the life of the process. setHeap catches its own
            // exceptions, so the outer catch is reached only if show or the sleep loop itself
            // throws.
            while (isActive) {
                setHeap();
                sleepThread(5 * 1000);
            }
        } catch (Exception e) {

        }

        ThreadCounter.count--;
    }

    private void sleepThread(int millis) {
        try {
            // An interruption ends the sleep early and is ignored; the loop simply refreshes
            // sooner.
            Thread.sleep(millis);
        } catch (Exception ex) {
        }

    }

    /**
     * shuts down the server
     */
    public void fileExit_ActionPerformed() {
        // Written before the logs are closed, because the server log is closed on the next line.
        LogManager.addToServerLog("SERVER EXIT FROM GUI");
        LogManager.closeServerLog();                                     //closes the log file
        LogManager.closeClientLog();                                     //closes the log file
        LogManager.closeDBLog();
        // Status 0 ends the JVM, which also stops the refresh thread.
        System.exit(0);                                                     //exit to the operating system

    }

    /**
     * Handles the behaviour of the help menu
     * --assigns and displays up a new AboutBox object
     */
    public void helpAbout_ActionPerformed() {
        // The About panel is passed as the message object, so JOptionPane displays the component
        // itself rather than text.
        JOptionPane.showMessageDialog(this, new ConMgrAboutBox("Acme Regional DBManager"), "About", JOptionPane.DEFAULT_OPTION);

    }

    /**
     * initializes and formats the GUI components in the GUIManager
     * @throws Exception
     */
    private void init() throws Exception {

        setLayout(borderLayout);
        // Initial frame size of 300 by 275 pixels.
        setSize(new Dimension(300, 275));

        // The title depends only on the remote-server flag read from Settings.
        if (Settings.isRemoteServer) {
            setTitle("Acme RemoteDBManager-R");
        } else {
            setTitle("Acme DBManager-R");             //sets the title of main frame
        }
        // The icon path is relative to the working directory; Toolkit.getImage returns at once and
        // loads the file lazily.
        setIconImage(getToolkit().getImage("images/main.gif"));
        setBackground(SystemColor.control);                      //sets the background
        statusBar.setText(" ");                               //initially empty

        FlowLayout leftflow = new FlowLayout();
        leftflow.setAlignment(FlowLayout.LEFT);
        FlowLayout rightflow = new FlowLayout();
        // rightflow is left-aligned as well, so the bulb and its message sit at the left edge of
        // the toolbar.
        rightflow.setAlignment(FlowLayout.LEFT);

        //panel to show ESP status
        bulbESP = new GUIManager.Button();
        // This stores the rectangle in the Button's own field; it is an overload taking a
        // Rectangle, not Component.setPreferredSize(Dimension).
        bulbESP.setPreferredSize(new Rectangle(0, 0, 20, 25));
        bulbESP.setIcon("images/red_bulb_R.gif");
        Panel rightPanel = new Panel(rightflow);
        rightPanel.setSize(200, 20);
        // The run of spaces gives the label a wide preferred size for FlowLayout to use; the
        // setSize call that follows is replaced once the panel lays out.
        msgESP = new Label("                                    ");
        msgESP.setSize(100, 10);
        rightPanel.add(bulbESP);
        rightPanel.add(msgESP);

        //panel to increase the space
        GUIManager.Button bulbnull = new Button();
        bulbnull.setPreferredSize(new Rectangle(0, 0, 20, 25));

        FlowLayout centreflow = new FlowLayout();
        centreflow.setAlignment(FlowLayout.CENTER);
        msgESP.setAlignment(Label.LEFT);

        toolBar.add(rightPanel);

        menuFile.setLabel("File");
        menuFileExit.setLabel("Exit");
        // Each menu item delegates to the matching public handler, so the same actions can also be
        // invoked directly.
        menuFileExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { //anonymos method to call the fileExit_ActionPerformed method
                fileExit_ActionPerformed();
            }
        }
        );
        menuHelp.setLabel("Help");
        menuHelpAbout.setLabel("About");
        menuHelpAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { //anonymos method to call the helpAbout_ActionPerformed method
                helpAbout_ActionPerformed();
            }
        }
        );

        menuFile.add(menuFileExit);
        menuBar1.add(menuFile);
        menuHelp.add(menuHelpAbout);
        menuBar1.add(menuHelp);
        setMenuBar(menuBar1);

        // Two decimals with grouping, e.g. 1536.5 becomes "1,536.50".
        heapFormat = new DecimalFormat("#,##0.00");
        String[] widths = {"200", "80"};
        String[] heights = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
        // Components are added below in label/value pairs: eight descriptions, each followed by
        // the value label that setHeap updates.
        configPanel = new Panel(new FlexGridLayout(widths, heights, 5, 0, true, true));
        configPanel.setBackground(Color.BLACK);
        configPanel.add(new ConfigLabel("Max Heap (MB)"));
        // Value labels pass true so they are right-aligned; description labels keep the default
        // alignment.
        lblHeapMax = new ConfigLabel("0", true);
        configPanel.add(lblHeapMax);

        configPanel.add(new ConfigLabel("Heap Alloc. (MB)"));
        lblHeapAlloc = new ConfigLabel("0", true);
        configPanel.add(lblHeapAlloc);

        configPanel.add(new ConfigLabel("Heap Utilized (%)"));
        lblHeapUtil = new ConfigLabel("0", true);
        configPanel.add(lblHeapUtil);

        configPanel.add(new ConfigLabel("Clients"));
        lblClients = new ConfigLabel("0", true);
        configPanel.add(lblClients);

        configPanel.add(new ConfigLabel("Received"));
        lblReceived = new ConfigLabel("0", true);
        configPanel.add(lblReceived);

        configPanel.add(new ConfigLabel("In Queue"));
        lblInQ = new ConfigLabel("0", true);
        configPanel.add(lblInQ);

        configPanel.add(new ConfigLabel("Out Queue"));
        lblOutQ = new ConfigLabel("0", true);
        configPanel.add(lblOutQ);

        // The caption uses the same exchange key that setHeap looks up for the trade count.
        configPanel.add(new ConfigLabel(Settings.DEFAULT_EXCHANGE + " - # Trades "));
        mainExcgTrades = new ConfigLabel("0", true);
        configPanel.add(mainExcgTrades);

        // Maximum heap is set only once, since it does not change while the JVM runs. Bytes
        // divided by 1048576 give MB, e.g. 536870912 shows "512.00". With no heap limit, maxMemory
        // returns Long.MAX_VALUE and a very large figure appears.
        lblHeapMax.setText(heapFormat.format(Runtime.getRuntime().maxMemory() / 1048576F));


        // The toolbar goes across the top and the statistics grid fills the centre.
        add(toolBar, BorderLayout.NORTH);
        add(BorderLayout.CENTER, configPanel);



    }//end init

    /**
     * Label with yellow text for the black grid; the two-argument form right-aligns when right is
     * true.
     */
    class ConfigLabel extends Label {
        public ConfigLabel(String text) {
            this(text, false);
        }

        public ConfigLabel(String text, boolean right) {
            super(text);
            setForeground(Color.YELLOW);
            if (right) {
                setAlignment(RIGHT);
            }
        }
    }

    /**
     * small panel that draws an image, used as a status bulb
     */
    class Button extends java.awt.Panel {
        private Image image;
        private String imgName;
        private Rectangle dimension = null;

        public Button() {
            try {
                jbInit();
            }
            catch (Exception exp) {
            }
        }

        /**
         * Toolkit.getImage may return a shared image for a file name it has already loaded, so the
         * refresh calling this every five seconds with the same path does not reread the file each
         * time.
         */
        public void setIcon(String imgName) {
            this.imgName = imgName;
            try {
                image = getToolkit().getImage(imgName);
            }
            catch (Exception exp) {
            }
            repaint();
        }
        
        public void setPreferredSize(Rectangle rec) {
            dimension = rec;
        }

        /**
         * initializes the components used
         * @throws Exception
         */
        private void jbInit() throws Exception {
            // A null layout means the bounds set below decide the component's size directly.
            this.setLayout(null);
            this.setCursor(new Cursor(Cursor.HAND_CURSOR));
            // Runs from the constructor, before setPreferredSize can be called, so dimension is
            // null here and the 20 by 20 default applies.
            if (dimension != null) {
                this.setBounds(dimension);
            } else {
                this.setBounds(new Rectangle(0, 0, 20, 20));
            }
        }

        @Override
        public void paint(Graphics g) {
            // Drawn at offset 2,2 and scaled to 16 by 16, leaving a 2-pixel margin on every side
            // of a 20 by 20 panel. Passing this as the ImageObserver repaints the panel once
            // lazily loaded image data arrives.
            g.drawImage(image, 2, 2, 16, 16, this);
        }

        public void applyTheme() {
        }

    }//end button

    /**
     * Uses two separate try blocks, so a failure while reading the connector does not stop the
     * client, queue and heap figures from updating.
     */
    private void setHeap() {
        try {
            if (Pelrivo.getSharedInstance().serverRConnector.isConnected()) {
                msgESP.setText("[ " + Settings.currentServerIP + " ]");
                bulbESP.setIcon("images/green_bulb_R.gif");
                // Shows the connector's received count while connected. When disconnected, only
                // the display is reset to "0"; the connector's counter is left untouched.
                lblReceived.setText("" + Pelrivo.getSharedInstance().serverRConnector.iReceived);
            } else {
                msgESP.setText("                                    ");
                bulbESP.setIcon("images/red_bulb_R.gif");
                lblReceived.setText("0");
            }

        } catch (Exception e) {
        }

        try {
            // As a side effect, the refresh also publishes the current client count into
            // PelrivoServer's static field.
            PelrivoServer.NO_OF_CLIENTS = ClientStore.getSharedInstance().getClients().size();
            lblClients.setText("" + ClientStore.getSharedInstance().getClients().size());
            lblInQ.setText("" + FromServer.getFrameQueue().size());
            lblOutQ.setText("" + ToClients.getSharedInstance().size());
            float total = Runtime.getRuntime().totalMemory();
            float free = Runtime.getRuntime().freeMemory();
            // Percentage of allocated heap in use, e.g. total 256 MB with 64 MB free gives 100 *
            // 192 / 256 = 75.00.
            float utilizationPct = 100f * (total - free) / total;
            // Allocated heap is totalMemory, the heap the JVM currently holds, which can be below
            // the maximum shown at startup.
            lblHeapAlloc.setText(heapFormat.format(total / 1048576F));
            lblHeapUtil.setText(heapFormat.format(utilizationPct));

            // Nested try, so a missing exchange or market only leaves the trade count stale; the
            // labels above are already updated by this point.
            try {
                mainExcgTrades.setText(MarketDataStore.getSharedInstance().getExchangeDataStore(Settings.DEFAULT_EXCHANGE).getMarket().noOfTrades + "");
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inner class extending the JPanel to display the content of the about dialog box
     */
    class ConMgrAboutBox extends JPanel {
        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        JLabel jLabel3 = new JLabel();
        JLabel jLabel4 = new JLabel();
        JLabel jLabel5 = new JLabel();
        JLabel jLabel6 = new JLabel();
        JLabel heading = new JLabel();
        BorderLayout borderLayout1 = new BorderLayout();
        String sDescription = "";
        String sBuildDate = "";

        /**
         * CONSTRUCTOR
         * --sets the description
         * @param sDesc
         */
        public ConMgrAboutBox(String sDesc) {
            // The description must be set before jbInit runs, because jbInit copies it into the
            // heading.
            sDescription = sDesc;
            setBuildDate();
            try {
                jbInit();
            }
            catch (Exception e) {
            }
        }

        /**
         * sets the sBuildDate variable to the current server build date
         */
        private void setBuildDate() {
            sBuildDate = "(" + Pelrivo.BUILD_DATE + " : " + Pelrivo.VERSION + " : " + Pelrivo.VERSION + ")";
        }

        /**
         * Initialize the layout and content of the about panel.
         * adds them to the panel
         * @throws Exception
         */
        private void jbInit() throws Exception {
            heading.setText(sDescription);
            heading.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel2.setText("Copyright (c) 2005 Northwind " + sBuildDate);

            jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel3.setText("Northwind Systems");
            jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
            this.setLayout(borderLayout1);
            this.add(heading, BorderLayout.NORTH);
            this.add(jLabel2, BorderLayout.CENTER);
            this.add(jLabel3, BorderLayout.SOUTH);
        }
    }

    /**
     * Dialog that edits the SERVER_IP, CM_ID, USE_PROXY, PROXY_IP and PROXY_SOCKS_PORT settings.
     * It is its own action and key listener and dispatches on the action commands "O", "P" and
     * "C". The constructor builds the content and shows it immediately.
     */
    class ConMgrConfigDialog extends JDialog implements ActionListener, KeyListener {

        JTextField txtIP_One;
        JTextField txtIP_Two;
        JTextField txtIP_Three;
        JTextField txtIP_Four;
        JTextField txtUser;
        JButton btnOk;
        JButton btnCancel;
        JCheckBox chkIP;
        JComboBox cmbMode;
        JTextField txtProxyIP;
        JTextField txtProxySOCKSPort;
        /**
         * Set on any checkbox click and never reset, so it means the box was clicked at least
         * once.
         */
        boolean g_bProxyChanged = false;

        /**
         * CONSTRUCTOR
         * ---populates the panel
         * ---shows the configuration dialog
         * @param parent
         * @param title
         * @param modal
         * @param status
         */
        public ConMgrConfigDialog(Frame parent, String title, boolean modal, boolean status) {

            super(parent, title, modal);
            try {
                loadGUI();
            }
            catch (Exception ex) {

            }
            // For a modal dialog this call blocks until the dialog is disposed or hidden.
            this.setVisible(true);
        }

        /**
         * loads the GUI of the configuration dialog
         */
        public void loadGUI() {
            this.setResizable(false);
            this.getContentPane().setLayout(new BorderLayout());

            JPanel oInputPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            this.getContentPane().add(oInputPanel, BorderLayout.CENTER);

            // Both grids have eight rows, so each label lines up with its field or checkbox in the
            // text grid.
            GridLayout oLabelGrid = new GridLayout(8, 1);
            oLabelGrid.setVgap(5);
            JPanel oLabelPanel = new JPanel(oLabelGrid);
            oInputPanel.add(oLabelPanel);

            JLabel lblIP_One = new JLabel("SERVER IP ONE");
            lblIP_One.setPreferredSize(new Dimension(150, 20));
            oLabelPanel.add(lblIP_One);

            JLabel lblIP_Two = new JLabel("SERVER IP TWO");
            lblIP_Two.setPreferredSize(new Dimension(150, 20));
            oLabelPanel.add(lblIP_Two);

            JLabel lblIP_Three = new JLabel("SERVER IP THREE");
            lblIP_Three.setPreferredSize(new Dimension(150, 20));
            oLabelPanel.add(lblIP_Three);

            JLabel lblIP_Four = new JLabel("SERVER IP FOUR");
            lblIP_Four.setPreferredSize(new Dimension(150, 20));
            oLabelPanel.add(lblIP_Four);

            JLabel lblUser = new JLabel("SCM ID");
            lblUser.setPreferredSize(new Dimension(150, 20));
            oLabelPanel.add(lblUser);

            JLabel lblProxy = new JLabel("PROXY");
            lblProxy.setPreferredSize(new Dimension(150, 20));
            oLabelPanel.add(lblProxy);

            JLabel lblProxyIP = new JLabel("PROXY IP");
            lblProxyIP.setPreferredSize(new Dimension(150, 20));
            oLabelPanel.add(lblProxyIP);

            JLabel lblProxySOCKSPort = new JLabel("PROXY SOCKS PORT");
            lblProxySOCKSPort.setPreferredSize(new Dimension(150, 20));
            oLabelPanel.add(lblProxySOCKSPort);

            GridLayout oTextGrid = new GridLayout(8, 1);
            oTextGrid.setVgap(5);
            JPanel oTextPanel = new JPanel(oTextGrid);
            oInputPanel.add(oTextPanel);

            String[] IPs = Settings.getString("SERVER_IP").split(",");
            
            txtIP_One = new JTextField();
            txtIP_One.addKeyListener(this);
            try {
                txtIP_One.setText(IPs[0]);
            } catch (Exception e) {
                txtIP_One.setText(null);
            }            
            txtIP_One.setPreferredSize(new Dimension(100, 20));
            oTextPanel.add(txtIP_One);

            txtIP_Two = new JTextField();
            txtIP_Two.addKeyListener(this);
            try {
                txtIP_Two.setText(IPs[1]);
            } catch (Exception e) {
                txtIP_Two.setText(null);
            }
            txtIP_Two.setPreferredSize(new Dimension(100, 20));
            oTextPanel.add(txtIP_Two);

            txtIP_Three = new JTextField();
            txtIP_Three.addKeyListener(this);
            try {
                txtIP_Three.setText(IPs[2]);
            } catch (Exception e) {
                txtIP_Three.setText(null);
            }
            txtIP_Three.setPreferredSize(new Dimension(100, 20));
            oTextPanel.add(txtIP_Three);

            txtIP_Four = new JTextField();
            txtIP_Four.addKeyListener(this);
            try {
                txtIP_Four.setText(IPs[3]);
            } catch (Exception e) {
                txtIP_Four.setText(null);
            }
            txtIP_Four.setPreferredSize(new Dimension(100, 20));
            oTextPanel.add(txtIP_Four);

            txtUser = new JTextField();
            txtUser.addKeyListener(this);
            if (Settings.getString("CM_ID") != null) txtUser.setText(Settings.getString("CM_ID"));
            txtUser.setPreferredSize(new Dimension(100, 20));
            oTextPanel.add(txtUser);

            chkIP = new JCheckBox();
            chkIP.addActionListener(this);
            // This is a placeholder value; the stored USE_PROXY setting replaces it after pack.
            chkIP.setSelected(true);
            chkIP.setActionCommand("P");
            oTextPanel.add(chkIP);

            txtProxyIP = new JTextField();
            txtProxyIP.addKeyListener(this);
            if (Settings.getString("PROXY_IP") != null) txtProxyIP.setText(Settings.getString("PROXY_IP"));
            txtProxyIP.setPreferredSize(new Dimension(100, 20));
            oTextPanel.add(txtProxyIP);

            txtProxySOCKSPort = new JTextField();
            txtProxySOCKSPort.addKeyListener(this);
            if (Settings.getString("PROXY_SOCKS_PORT") != null) txtProxySOCKSPort.setText(Settings.getString("PROXY_SOCKS_PORT"));
            txtProxySOCKSPort.setPreferredSize(new Dimension(100, 20));
            oTextPanel.add(txtProxySOCKSPort);

            JPanel oButtontPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
            this.getContentPane().add(oButtontPanel, BorderLayout.SOUTH);

            btnOk = new JButton("OK");            
            btnOk.addActionListener(this);
            btnOk.addKeyListener(this);
            btnOk.setActionCommand("O");
            oButtontPanel.add(btnOk);

            btnCancel = new JButton("CANCEL");            
            btnCancel.addActionListener(this);
            btnCancel.addKeyListener(this);
            btnCancel.setActionCommand("C");
            oButtontPanel.add(btnCancel);
            // Escape anywhere in the focused window sends command "C" to actionPerformed, which
            // treats it as cancel.
            btnCancel.registerKeyboardAction(this, "C", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

            this.pack();
            // setSelected called from code fires no ActionEvent, so loading the saved value does
            // not set g_bProxyChanged. toggleProxyFields then makes the enabled state of the proxy
            // fields match the box.
            chkIP.setSelected(toBoolean(Settings.getString("USE_PROXY")));
            toggleProxyFields();
            Toolkit oToolkit = Toolkit.getDefaultToolkit();
            Dimension oDm = oToolkit.getScreenSize();
            // Centres the dialog on screen, e.g. a 400 by 300 dialog on a 1920 by 1080 screen is
            // placed at 760,390.
            this.setBounds((int) (oDm.getWidth() / 2 - this.getWidth() / 2), (int) (oDm.getHeight() / 2 - this.getHeight() / 2), this.getWidth(), this.getHeight());
        }

        /**
         * Constructor
         * --creates a non-modal dialog without a parent frame
         */
        public ConMgrConfigDialog() {
            // Null parent, empty title and non-modal, so the constructor's setVisible returns
            // without waiting.
            this(null, "", false, false);
        }

        /**
         * shows the configuration dialog
         * @return true if the proxy checkbox was toggled
         */
        public boolean showDialog() {
            // For a non-modal dialog show returns immediately, so the result reflects only the
            // clicks made before this call.
            this.show();
            return isProxyChanged();
        }

        private void jbInit() throws Exception {
        }

        /**
         * Port validation
         * @param sPort
         * @param sMessage
         * @return boolean
         */
        private boolean doValidatePort(String sPort, String sMessage) {
            // Accepts any text that Integer.parseInt accepts, including a leading sign; null or
            // empty text fails and triggers showMessage.
            try {
                Integer.parseInt(sPort);
            }
            catch (Exception e) {
                showMessage(sMessage);
                return false;
            }
            return true;
        }

        /**
         * IP Address validation
         * @param sIP
         * @param sMessage
         * @return boolean
         */
        private boolean doValidateIP(String sIP, String sMessage) {
            int iIpPart;
            String sToken = null;
            StringTokenizer oTokenizer = null;
            try {
                oTokenizer = new StringTokenizer(sIP, ".", true);
                if (oTokenizer.countTokens() != 7) {
                    showMessage(sMessage);
                    return false;
                }
                while (oTokenizer.hasMoreTokens()) {
                    sToken = oTokenizer.nextToken();
                    if (!sToken.equals(".")) {
                        iIpPart = Integer.parseInt(sToken);
                        if (iIpPart > 255) {
                            showMessage(sMessage);
                            return false;
                        }
                    }
                }
            }
            catch (Exception e) {
                showMessage(sMessage);
                return false;
            }
            sToken = null;
            return true;
        }

        /**
         * Hides and re-shows the dialog; the message itself is not displayed
         * @param sMsg
         */
        public void showMessage(String sMsg) {

            this.setVisible(false);
            this.setVisible(true);
        }

        /**
         * handles the form submission
         */
        private void okPressed() {
            // The port is checked before any setting is changed, so a bad port leaves every
            // setting untouched and keeps the dialog open.
            if (chkIP.isSelected()) {
                try {
                    Integer.parseInt(txtProxySOCKSPort.getText().trim());
                } catch (NumberFormatException e) {
                    JOptionPane.showMessageDialog(this, "Invalid proxy SOCKS port", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            // Joins the non-blank IP fields with commas, e.g. "a", "", "c", "" gives "a,c"; if
            // only field two is filled, the result is ",b".
            StringBuffer IPs = new StringBuffer();
            if (txtIP_One.getText() != null && txtIP_One.getText().trim().length() > 0) IPs.append(txtIP_One.getText().trim());
            if (txtIP_Two.getText() != null && txtIP_Two.getText().trim().length() > 0) IPs.append("," + txtIP_Two.getText().trim());
            if (txtIP_Three.getText() != null && txtIP_Three.getText().trim().length() > 0) IPs.append("," + txtIP_Three.getText().trim());
            if (txtIP_Four.getText() != null && txtIP_Four.getText().trim().length() > 0) IPs.append("," + txtIP_Four.getText().trim());
            
            // Each value is written both as a stored property and to the matching static field, so
            // running code sees the change without reloading Settings.
            Settings.setProperty("SERVER_IP", IPs.toString());
            Settings.setProperty("CM_ID", txtUser.getText().trim());
            Settings.serverName = txtUser.getText().trim();
            // When the box is unchecked, the previous PROXY_IP and port are left as they were;
            // only USE_PROXY is set to 0.
            if (chkIP.isSelected()) {
                Settings.setProperty("PROXY_IP", txtProxyIP.getText().trim());
                Settings.PROXY_IP = txtProxyIP.getText().trim();
                Settings.setProperty("PROXY_SOCKS_PORT", txtProxySOCKSPort.getText().trim());
                // The port was checked as numeric at the start of okPressed, before any setting
                // was changed.
                Settings.PROXY_SOCKS_PORT = Integer.parseInt(txtProxySOCKSPort.getText().trim());
            }
            
            if (chkIP.isSelected()) {
                Settings.setProperty("USE_PROXY", "1");
                Settings.USE_PROXY = 1;
            } else {
                Settings.setProperty("USE_PROXY", "0");
                Settings.USE_PROXY = 0;
            }
            
            System.out.println("Saving Settings");
            // The connector receives the new list before the settings are saved.
            Pelrivo.getSharedInstance().serverRConnector.setServerIPs(IPs.toString().split(","));
            Settings.save();
            System.out.println("Saved Settings");
            // Disposal comes last, so if saving throws, the dialog stays open.
            this.dispose();
        }

        /**
         * handles the cancel button activity
         */
        private void cancelPressed() {
            this.dispose();
        }

        /**
         * performs the action on click of the button
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            // Any command other than "O" or "P", including the Escape binding's "C", falls through
            // to cancel.
            if (e.getActionCommand().equals("O"))
                okPressed();
            else if (e.getActionCommand().equals("P")) {
                g_bProxyChanged = true;
                toggleProxyFields();
            }
            else
                cancelPressed();
        }

        private void toggleProxyFields() {
            if (chkIP.isSelected()) {
                txtProxyIP.setEnabled(true);
                txtProxySOCKSPort.setEnabled(true);
            } else {
                txtProxyIP.setEnabled(false);
                txtProxySOCKSPort.setEnabled(false);
            }
        }

        /**
         * Enter on the OK or CANCEL button triggers that button
         * @param e
         */
        public void keyPressed(KeyEvent e) {
            // Only Enter on the OK or CANCEL button is handled; the text fields also register this
            // listener, but their key events change nothing.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                if (e.getSource() == btnOk)
                    okPressed();
                else if (e.getSource() == btnCancel)
                    cancelPressed();
            }
        }

        public void keyTyped(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
        }

        /**
         * Only text that parses to the integer 1 gives true; "0", "true", an empty string and null
         * (which parseInt rejects) all give false.
         */
        private boolean toBoolean(String sValue) {

            try {
                if (Integer.parseInt(sValue) == 1) {
                    return true;
                }
                return false;
            }
            catch (Exception e) {
                return false;
            }

        }
        /**
         * tells if the proxy checkbox has been toggled
         * @return boolean
         */
        public boolean isProxyChanged() {
            return g_bProxyChanged;
        }
    }
}
