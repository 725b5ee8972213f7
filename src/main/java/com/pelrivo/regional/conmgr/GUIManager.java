/*
 * Builds and refreshes an AWT status window for the server. A background thread started by either
 * constructor lays out a tool bar with connection bulbs, a menu and a two-column grid of
 * yellow-on-black labels. Every five seconds it then polls static state in Settings,
 * ThreadCounter, ClientStore, FromServer, ToClients, MarketDataStore, FrameAnalyser and the shared
 * connector objects, and updates those labels and the window title. Layout and menu choices branch
 * on whether Settings.server is 8, which adds the server ID, path, DB bulb, per-exchange rows and
 * a Configure item; other values get a remote/local toggle item instead. Configure opens a modal
 * dialog that edits server IPs, the ID and proxy settings, writes them to Settings and saves.
 */
package com.pelrivo.regional.conmgr;

import com.isi.util.FlexGridLayout;
import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.FrameAnalyser;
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
import java.util.ArrayList;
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
     * Set by each constructor to the instance just built, so other code can reach the window
     * statically; a later construction replaces it.
     */
    public static GUIManager self = null;
    /**
     * Parallel to lblExchange: index i holds the connect status of serverConnectors[i]. Both
     * arrays stay null with the no-argument constructor, where exchanges stays 0, so every loop
     * over them runs zero times.
     */
    private ConfigLabel lblStatus[] = null;
    private ConfigLabel lblExchange[] = null;
    /**
     * Number of exchange rows; it sizes both label arrays and the window height when
     * Settings.server is 8, and bounds the loops in init and setHeap.
     */
    private int exchanges = 0;

    private Label statusBar = new Label();
    private Panel toolBar = new Panel(new GridLayout(1, 2, 2, 2));
    /**
     * These are the nested Button panels, not java.awt.Button; each paints a bulb image that
     * setHeap swaps between red and green variants.
     */
    private Button bulbESP;
    private Button bulbDB;
    private Button bulbClient;
    /**
     * Shows bracketed connection text when connected and a run of spaces otherwise; the initial
     * spaces give the label its preferred width in the flow layout.
     */
    private Label msgESP;
    private MenuBar menuBar1 = new MenuBar();
    public Menu menuFile = new Menu();
    private MenuItem menuEnableRemoteCM = new MenuItem();
    private MenuItem menuConfig = new MenuItem();
    private MenuItem menuFileExit = new MenuItem();
    private Menu menuHelp = new Menu();
    private MenuItem menuHelpAbout = new MenuItem();
    private BorderLayout borderLayout = new BorderLayout();
    private Panel configPanel;

    private ConfigLabel lblServerId;
    private ConfigLabel lblPath;
    private ConfigLabel lblHeapMax;
    private ConfigLabel lblHeapAlloc;
    private ConfigLabel lblHeapUtil;
    private ConfigLabel lblTWs;
    private ConfigLabel lblMNet;
    private ConfigLabel lblOMSDC;
    private ConfigLabel lblProPlus;
    private ConfigLabel lblSCMs;
    private ConfigLabel lblReceived;
    private ConfigLabel lblInQ;
    private ConfigLabel lblOutQ;
    private ConfigLabel mainExcgTrades;
    private ConfigLabel lblThreads;
    private ConfigLabel lblProcessDelaysRT;
    private ConfigLabel lblProcessDelaysRTZ;
    private ConfigLabel lblProcessDelaysBL;
    /**
     * Shared by the max, allocated and utilization labels; the pattern gives grouping and two
     * decimals, e.g. 1536.0 becomes 1,536.00.
     */
    private DecimalFormat heapFormat;

    /**
     * Creates no components itself: it starts the UI thread and returns, and init builds
     * everything later on that thread, so component fields may still be null right after
     * construction.
     */
    public GUIManager() {
        self = this;
        Thread t = new Thread(this);
        // Runs the UI thread three steps above normal priority, which is 8 with the standard
        // Thread constants.
        t.setPriority(Thread.NORM_PRIORITY + 3);
        t.start();
    }

    /**
     * connections fixes the size of both exchange label arrays. init later fills entry i from
     * serverConnectors[i], and an exception there stops the remaining rows being added.
     */
    public GUIManager(int connections) {
        lblStatus = new ConfigLabel[connections];
        lblExchange = new ConfigLabel[connections];
        exchanges = connections;
        self = this;
        Thread t = new Thread(this);
        t.setPriority(Thread.NORM_PRIORITY + 3);
        t.start();
    }

    /**
     * Body of the UI thread: builds the window once, shows it, then loops refreshing labels and
     * the title every 5000 ms. The loop exits only through an exception, and then
     * ThreadCounter.count is lowered again.
     */
    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;
        try {
            // A failure in init is swallowed, so the window is still shown with whatever
            // components were added before the error.
            init();
        } catch (Exception e) {
        }
        try {
            show();
            while (isActive) {
                setHeap();
                displayTitleText();
                sleepThread(5000);
                // Settings.isCMReady becomes true the first time a refresh cycle finds the
                // incoming frame queue empty; nothing here sets it back to false.
                if (FromServer.getFrameQueue().size() == 0) {
                    Settings.isCMReady = true;
                }
            }
        } catch (Exception e) {
        }
        ThreadCounter.count--;
    }

    /**
     * Sleeps for i milliseconds and ignores interruption, so the refresh loop carries on.
     */
    private void sleepThread(int i) {

        try {
            Thread.sleep(i);
        } catch (Exception e) {
        }
    }

    /**
     * Logs the exit and closes the server, client and DB logs before System.exit(0), because exit
     * does not return and nothing after it would run.
     */
    public void fileExit_ActionPerformed() {
        LogManager.addToServerLog("SERVER EXIT FROM GUI");
        LogManager.closeServerLog();
        LogManager.closeClientLog();
        LogManager.closeDBLog();
        System.exit(0);
    }

    /**
     * Shows the About panel in a plain message dialog; only the heading text differs, chosen by
     * whether Settings.server is 8.
     */
    public void helpAbout_ActionPerformed() {
        if (Settings.server == 8) {
            JOptionPane.showMessageDialog(this, new ConMgrAboutBox("Pelrivo Regional SCM Version " + Pelrivo.VERSION), "About", JOptionPane.PLAIN_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, new ConMgrAboutBox("Pelrivo Regional CM Version " + Pelrivo.VERSION), "About", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * The dialog is modal and makes itself visible in its constructor, so this call does not
     * return until OK or Cancel disposes it.
     */
    public void config_ActionPerformed() {
        new ConMgrConfigDialog(this, "Pelrivo Server Configuration", true, true);
    }

    /**
     * Lays out the frame once on the UI thread, before show. Components go into the grid in order,
     * so each caption must be followed directly by its value label to keep the two-column pairing.
     */
    private void init() throws Exception {
        this.setLayout(borderLayout);
        if (Settings.server == 8) {
            // Adds 20 pixels of height per exchange row, e.g. 3 exchanges give 370 x 580.
            setSize(new Dimension(370, 520 + 20 * exchanges));
        } else {
            setSize(new Dimension(370, 390));
        }

        if (Settings.server == 8) {
            this.setTitle("Pelrivo SCM-R " + Pelrivo.VERSION);
        } else if (Settings.isNetPlusCM) {
            this.setTitle("Pelrivo NetPlus CM " + Pelrivo.VERSION);
        } else {
            this.setTitle("Pelrivo CM-R");
        }
        // Relative image paths here and for the bulbs resolve against the process's working
        // directory.
        setIconImage(getToolkit().getImage("images/main.gif"));
        setBackground(SystemColor.control);
        statusBar.setText(" ");

        //Tool bar
        FlowLayout leftflow = new FlowLayout();
        leftflow.setAlignment(FlowLayout.LEFT);
        FlowLayout rightflow = new FlowLayout();
        rightflow.setAlignment(FlowLayout.LEFT);
        bulbESP = new Button();
        bulbESP.setPreferredSize(new Rectangle(0, 0, 20, 25));
        bulbESP.setIcon("images/red_bulb_R.gif");
        Panel rightPanel = new Panel(rightflow);
        rightPanel.setSize(200, 20);
        msgESP = new Label("                                    ");
        msgESP.setSize(100, 10);
        rightPanel.add(bulbESP);
        bulbDB = new Button();
        bulbDB.setPreferredSize(new Rectangle(0, 0, 20, 25));
        bulbDB.setIcon("images/red_bulb_B.gif");

        // The DB bulb is created in every mode but placed on the panel only when Settings.server
        // is 8; setHeap updates its icon in all modes.
        if (Settings.server == 8) {
            rightPanel.add(bulbDB);
        }
        rightPanel.add(msgESP);

        bulbClient = new Button();
        bulbClient.setPreferredSize(new Rectangle(0, 0, 20, 25));
        bulbClient.setIcon("images/red_bulb.gif");
        Button bulbnull = new Button();
        bulbnull.setPreferredSize(new Rectangle(0, 0, 20, 25));
        FlowLayout centreflow = new FlowLayout();
        centreflow.setAlignment(FlowLayout.CENTER);

        msgESP.setAlignment(Label.LEFT);

        toolBar.add(rightPanel);

        //Menu bar
        menuFile.setLabel("File");
        menuFileExit.setLabel("Exit");
        menuFileExit.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fileExit_ActionPerformed();
            }
        });
        menuConfig.setLabel("Configure");
        menuConfig.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                config_ActionPerformed();
            }
        });
        if (Settings.server != 8) {
            menuEnableRemoteCM.setLabel("Activate Remote CM");
            // Flips Settings.isRemoteCM and relabels the item to offer the opposite mode;
            // displayTitleText picks up the change on its next cycle.
            menuEnableRemoteCM.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (Settings.isRemoteCM) {
                        menuEnableRemoteCM.setLabel("Activate Remote CM");
                        System.out.println("<GUI> Activating Local CM Functionality");
                        Settings.isRemoteCM = false;
                    } else {
                        menuEnableRemoteCM.setLabel("Activate Local CM");
                        System.out.println("<GUI> Activating Remote CM Functionality");
                        Settings.isRemoteCM = true;
                    }
                }
            });
        }
        menuHelp.setLabel("Help");
        menuHelpAbout.setLabel("About");
        menuHelpAbout.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                helpAbout_ActionPerformed();
            }
        });
        // Configure and the remote/local toggle depend on opposite tests of Settings.server, so
        // exactly one is added, and Exit always comes last.
        if (Settings.server == 8) {
            menuFile.add(menuConfig);
        }
        if (Settings.server != 8) {
            menuFile.add(menuEnableRemoteCM);
        }

        menuFile.add(menuFileExit);
        menuBar1.add(menuFile);
        menuHelp.add(menuHelpAbout);
        menuBar1.add(menuHelp);
        this.setMenuBar(menuBar1);




        heapFormat = new DecimalFormat("#,##0.00");

        // FlexGridLayout is given caption and value column widths of 100 and 250 and one height
        // string per row.
        String[] WIDTHS = {"100", "250"};
        String[] HEIGHTS = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};

        configPanel = new Panel(new FlexGridLayout(WIDTHS, HEIGHTS, 5, 0, true, true));
        configPanel.setBackground(Color.BLACK);

        //Add Server ID to configuration panel
        if (Settings.server == 8) {
            configPanel.add(new ConfigLabel("Server ID"));
            lblServerId = new ConfigLabel(Settings.getString("CM_ID"), true);
            configPanel.add(lblServerId);

            //Add Parent Server name to configuration panel
            configPanel.add(new ConfigLabel("Path"));
            lblPath = new ConfigLabel("N/A", true);
            configPanel.add(lblPath);
        }

        //Add Max Heap to configuration panel
        configPanel.add(new ConfigLabel("Max Heap (MB)"));
        lblHeapMax = new ConfigLabel("0", true);
        configPanel.add(lblHeapMax);

        //Add heap allocated to configuration panel
        configPanel.add(new ConfigLabel("Heap Alloc. (MB)"));
        lblHeapAlloc = new ConfigLabel("0", true);
        configPanel.add(lblHeapAlloc);

        configPanel.add(new ConfigLabel("Heap Utilized (%)"));
        lblHeapUtil = new ConfigLabel("0", true);
        configPanel.add(lblHeapUtil);

        //Add TWs to configuration panel
        configPanel.add(new ConfigLabel("TWs"));
        lblTWs = new ConfigLabel("0", true);
        configPanel.add(lblTWs);

        //Add Pelrivo Net panel
        configPanel.add(new ConfigLabel("Pelrivo Net"));
        lblMNet = new ConfigLabel("0", true);
        configPanel.add(lblMNet);

        //Add DC client
        configPanel.add(new ConfigLabel("Dealer Client"));
        lblOMSDC = new ConfigLabel("0", true);
        configPanel.add(lblOMSDC);

        //Add Pro Plus
        configPanel.add(new ConfigLabel("Pro Plus"));
        lblProPlus = new ConfigLabel("0", true);
        configPanel.add(lblProPlus);

        //Add SCMs to configuration panel
        configPanel.add(new ConfigLabel("SCMs"));
        lblSCMs = new ConfigLabel("0", true);
        configPanel.add(lblSCMs);

        //Add Received to configuration panel
        configPanel.add(new ConfigLabel("Received"));
        lblReceived = new ConfigLabel("0", true);
        configPanel.add(lblReceived);

        //Add InQ to configuration panel
        configPanel.add(new ConfigLabel("In Queue"));
        lblInQ = new ConfigLabel("0", true);
        configPanel.add(lblInQ);

        //Add Out Q to configuration panel
        configPanel.add(new ConfigLabel("Out Queue"));
        lblOutQ = new ConfigLabel("0", true);
        configPanel.add(lblOutQ);

        //Add Main Exchange Trades to configuration panel
        configPanel.add(new ConfigLabel(Settings.DEFAULT_EXCHANGE + " - # Trades "));
        mainExcgTrades = new ConfigLabel("0", true);
        configPanel.add(mainExcgTrades);

        //Add No of Threads to configuration panel
        configPanel.add(new ConfigLabel("Threads"));
        lblThreads = new ConfigLabel("0", true);
        configPanel.add(lblThreads);

        //Printing the max Heap
        lblHeapMax.setText(heapFormat.format(Runtime.getRuntime().maxMemory() / (1024.0f * 1024.0f)));

        configPanel.add(new ConfigLabel("Process Delays"));
        // Caption row explaining the slash-separated format of the three delay values below it.
        configPanel.add(new ConfigLabel("Current(mS)/Maximum(mS)/Max Size(B)", true));
        configPanel.add(new ConfigLabel("   Real Time"));
        lblProcessDelaysRT = new ConfigLabel("-/-/-", true);
        configPanel.add(lblProcessDelaysRT);
        configPanel.add(new ConfigLabel("   Real Time Zip"));
        lblProcessDelaysRTZ = new ConfigLabel("-/-/-", true);
        configPanel.add(lblProcessDelaysRTZ);
        configPanel.add(new ConfigLabel("   BackLog"));
        lblProcessDelaysBL = new ConfigLabel("-/-/-", true);
        configPanel.add(lblProcessDelaysBL);

        // Create Exchange Connection labels
        try {
            for (int i = 0; i < exchanges; i++) {
                lblExchange[i] = new ConfigLabel(Pelrivo.getSharedInstance().serverConnectors[i].getDesc());
                configPanel.add(lblExchange[i]);
                lblStatus[i] = new ConfigLabel(Pelrivo.getSharedInstance().serverConnectors[i].getConnectStatus(), true);
                configPanel.add(lblStatus[i]);
            }
        } catch (Exception e) {
        }
        this.add(toolBar, BorderLayout.NORTH);
        this.add(BorderLayout.CENTER, configPanel);

    }

    /**
     * Yellow AWT label; passing true right-aligns it, which the value column uses while captions
     * stay left-aligned.
     */
    class ConfigLabel extends Label {

        public ConfigLabel(String text) {
            this(text, false);
        }

        public ConfigLabel(String text, boolean right) {
            super(text);
            setForeground(Color.YELLOW);
            if (right) {
                setAlignment(Label.RIGHT);
            }
        }
    }

    /**
     * AWT panel used as a status bulb: it has no click handling and only draws its current image,
     * scaled to 16 x 16 at offset 2,2.
     */
    class Button extends Panel {

        private Image image;
        private String imgName;
        private Rectangle dimension = null;

        public Button() {
            try {
                jbInit();
            } catch (Exception ex) {
            }

        }

        /**
         * Records the path, loads the image through the toolkit and repaints. Toolkit.getImage may
         * return a cached image for a repeated path, so switching icons every cycle need not
         * reread files.
         */
        public void setIcon(String imgName) {
            this.imgName = imgName;
            try {
                image = getToolkit().getImage(imgName);
            } catch (Exception e) {
            }

            repaint();
        }

        public void setPreferredSize(Rectangle rec) {
            dimension = rec;
        }

        /**
         * Uses the stored rectangle as bounds if one is set, otherwise 0,0,20,20; the hand cursor
         * is only visual.
         */
        private void jbInit() throws Exception {
            this.setLayout(null);
            this.setCursor(new Cursor(Cursor.HAND_CURSOR));
            if (dimension != null) {
                setBounds(dimension);
            } else {
                setBounds(new Rectangle(0, 0, 20, 20));
            }
        }

        /**
         * Passing this panel as the ImageObserver makes AWT repaint it once an asynchronously
         * loaded image is ready.
         */
        public void paint(Graphics g) {
            g.drawImage(image, 2, 2, 16, 16, this);
        }

        public void applyTheme() {
        }
    }

    /**
     * Refresh step run each cycle on the UI thread: updates bulbs, the connection message and the
     * counter labels from shared static state. Each group has its own catch, so a failure in one
     * does not prevent the next from updating.
     */
    private void setHeap() {
        try {
            if (Pelrivo.getSharedInstance().serverRConnector.isConnected()) {
                // With a local analyzer or data manager the connector's status text is shown,
                // otherwise the current server IP.
                if (Settings.isConnectedToLocalAnalyzer || Settings.isConnectedToLocalDataManager) {
                    msgESP.setText("[ " + Pelrivo.getSharedInstance().serverRConnector.getConnectStatus() + " ]");
                } else {
                    msgESP.setText("[ " + Settings.currentServerIP + " ]");
                }

                bulbESP.setIcon("images/green_bulb_R.gif");
                lblReceived.setText("" + Pelrivo.getSharedInstance().serverRConnector.iReceived);

                // The DB bulb reflects serverBConnector only while serverRConnector is connected;
                // otherwise both bulbs are set red.
                if (Pelrivo.getSharedInstance().serverBConnector.isConnected()) {
                    bulbDB.setIcon("images/green_bulb_B.gif");
                } else {
                    bulbDB.setIcon("images/red_bulb_B.gif");
                }
            } else {
                msgESP.setText("                                    ");
                bulbESP.setIcon("images/red_bulb_R.gif");
                bulbDB.setIcon("images/red_bulb_B.gif");
                lblReceived.setText("0");
            }
        } catch (Exception e) {
        }

        // Exchanges
        if (Pelrivo.getSharedInstance().serverConnectors != null) {
            int iRecieved = 0;
            for (int i = 0; i < exchanges; i++) {
                try {
                    lblStatus[i].setText(Pelrivo.getSharedInstance().serverConnectors[i].getConnectStatus());
                    iRecieved += Pelrivo.getSharedInstance().serverConnectors[i].iReceived;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            lblReceived.setText("" + iRecieved);
        }



        try {
            // Clients
            PelrivoServer.NO_OF_CLIENTS = ClientStore.getSharedInstance().getClients().size();
            // Array layout: [0] TWs, [1] SCMs, [2] Pelrivo Net, [3] Dealer Client, [4] Pro Plus.
            // The panel shows these in a different order from the indexes.
            int clientSizes[] = ClientStore.getSharedInstance().getNoOfTWsSCMs();
            lblTWs.setText("" + clientSizes[0]);
            lblSCMs.setText("" + clientSizes[1]);
            lblMNet.setText("" + clientSizes[2]);
            lblOMSDC.setText("" + clientSizes[3]);
            lblProPlus.setText("" + clientSizes[4]);
            lblInQ.setText("" + FromServer.getFrameQueue().size());
            // Shown as the global outgoing queue size, a slash, then the client store's own
            // out-queue size.
            lblOutQ.setText("" + ToClients.getSharedInstance().size() + "/" + ClientStore.getSharedInstance().getOutQueueSize());
            try {
                // A missing exchange store or market leaves the previous trade count on screen.
                mainExcgTrades.setText(MarketDataStore.getSharedInstance().getExchangeDataStore(Settings.DEFAULT_EXCHANGE).getMarket().noOfTrades + "");
            } catch (Exception e) {
            }

            // Utilization is the used share of the currently allocated heap, not of the maximum:
            // total 200 MB and free 50 MB give 100 * 150 / 200 = 75.00.
            float total = (float) Runtime.getRuntime().totalMemory();
            float free = (float) Runtime.getRuntime().freeMemory();
            float utilizationPct = 100.0f * (total - free) / total;
            lblHeapAlloc.setText(heapFormat.format(total / (1024.0f * 1024.0f)));
            lblHeapUtil.setText(heapFormat.format(utilizationPct));
            // Thread count
            lblThreads.setText("" + ThreadCounter.clientcount4 + "/" + ThreadCounter.clientcount3 + "/" + ThreadCounter.clientcount + "/" + ThreadCounter.clientcount2 + "/" + ThreadCounter.count);
            // Process delays
            lblProcessDelaysRT.setText(FrameAnalyser.getProcessRTDelaysForGUI());
            lblProcessDelaysRTZ.setText(FrameAnalyser.getProcessRTZDelaysForGUI());
            lblProcessDelaysBL.setText(FrameAnalyser.getProcessBLDelaysForGUI());
        } catch (Exception ex) {
        }

    }

    /**
     * Content panel for the About message dialog: a centred heading from the given description, a
     * line ending in a bracketed build date and version, and a closing line.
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

        public ConMgrAboutBox(String sDesc) {
            sDescription = sDesc;
            setBuildDate();
            try {
                jbInit();
            } catch (Exception e) {
            }

        }

        private void setBuildDate() {

            // Builds the bracketed 'date : version' suffix that jbInit appends to the second line.
            sBuildDate = "(" + Pelrivo.BUILD_DATE + " : " + Pelrivo.VERSION + ")";
        }

        private void jbInit() throws Exception {

            heading.setText(sDescription);
            heading.setHorizontalAlignment(SwingConstants.CENTER);

            jLabel2.setText("Copyright (c) 2005/2006 ACME " + sBuildDate);
            jLabel2.setHorizontalAlignment(SwingConstants.CENTER);

            jLabel3.setText("Acme Software Ltd.");
            jLabel3.setHorizontalAlignment(SwingConstants.CENTER);

            this.setLayout(borderLayout1);

            this.add(heading, BorderLayout.NORTH);
            this.add(jLabel2, BorderLayout.CENTER);
            this.add(jLabel3, BorderLayout.SOUTH);

        }
    }

    /**
     * Modal editor for up to four server IPs, the ID and proxy settings. Fields are filled from
     * Settings when it is built; OK writes them back, pushes the IP list to serverRConnector and
     * saves, while Cancel, Escape or any unknown command just disposes it.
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
        boolean g_bProxyChanged = false;

        /**
         * Builds the components and shows the dialog; with modal true this constructor does not
         * return until the dialog is disposed.
         */
        public ConMgrConfigDialog(Frame parent, String title, boolean modal, boolean status) {
            super(parent, title, modal);
            try {
                loadGUI();
            } catch (Exception ex) {
            }
            this.setVisible(true);
        }

        /**
         * Labels and inputs sit in two parallel 8-row grids, so the Nth label lines up with the
         * Nth component added to oTextPanel; adding a row means changing both grids and both
         * counts.
         */
        public void loadGUI() {

            this.setResizable(false);

            getContentPane().setLayout(new BorderLayout());

            JPanel oInputPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            getContentPane().add(oInputPanel, BorderLayout.CENTER);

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

            // SERVER_IP is a comma-separated list. Entries past the fourth are not shown, and a
            // missing one leaves its field empty through the caught index error, e.g. 'a,b' fills
            // only the first two.
            String IPs[] = Settings.getString("SERVER_IP").split(",");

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
            if (Settings.getString("CM_ID") != null) {
                txtUser.setText(Settings.getString("CM_ID"));
            }
            txtUser.setPreferredSize(new Dimension(100, 20));
            oTextPanel.add(txtUser);

            chkIP = new JCheckBox();
            chkIP.addActionListener(this);
            // Starts selected, but after pack the real value is taken from USE_PROXY.
            chkIP.setSelected(true);
            chkIP.setActionCommand("P");
            oTextPanel.add(chkIP);

            txtProxyIP = new JTextField();
            txtProxyIP.addKeyListener(this);
            if (Settings.getString("PROXY_IP") != null) {
                txtProxyIP.setText(Settings.getString("PROXY_IP"));
            }
            txtProxyIP.setPreferredSize(new Dimension(100, 20));
            oTextPanel.add(txtProxyIP);

            txtProxySOCKSPort = new JTextField();
            txtProxySOCKSPort.addKeyListener(this);
            if (Settings.getString("PROXY_SOCKS_PORT") != null) {
                txtProxySOCKSPort.setText(Settings.getString("PROXY_SOCKS_PORT"));
            }
            txtProxySOCKSPort.setPreferredSize(new Dimension(100, 20));
            oTextPanel.add(txtProxySOCKSPort);

            JPanel oButtontPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
            getContentPane().add(oButtontPanel, BorderLayout.SOUTH);

            btnOk = new JButton("OK");
            btnOk.addActionListener((java.awt.event.ActionListener) this);
            btnOk.addKeyListener(this);
            btnOk.setActionCommand("O");
            oButtontPanel.add(btnOk);

            btnCancel = new JButton("CANCEL");
            btnCancel.addActionListener((java.awt.event.ActionListener) this);
            btnCancel.addKeyListener(this);
            btnCancel.setActionCommand("C");
            oButtontPanel.add(btnCancel);

            // Keyboard ESCAPE cancels the dialog
            btnCancel.registerKeyboardAction(this, "C", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

            this.pack();

            // The stored USE_PROXY flag sets the checkbox, and toggleProxyFields must follow so
            // the proxy fields' enabled state matches it.
            chkIP.setSelected(toBoolean(Settings.getString("USE_PROXY")));
            toggleProxyFields();

            Toolkit oToolkit = Toolkit.getDefaultToolkit();
            Dimension oDm = oToolkit.getScreenSize();

            // Centres the packed dialog on screen, e.g. a 1920 x 1080 screen and a 400 x 300
            // dialog give x 760, y 390.
            setBounds((int) ((oDm.getWidth() / 2) - (this.getWidth() / 2)),
                    (int) ((oDm.getHeight() / 2) - (this.getHeight() / 2)),
                    this.getWidth(), this.getHeight());

        }

        public ConMgrConfigDialog() {
            this(null, "", false, false);
        }

        /**
         * Shows the dialog and reports whether the proxy checkbox was clicked; with a modal dialog
         * this returns after it closes.
         */
        public boolean showDialog() {
            this.show();
            return isProxyChanged();
        }

        private void jbInit() throws Exception {
        }

        /**
         * Accepts any text Integer.parseInt accepts, so '1080' passes and 'abc' or an empty string
         * fails with the message.
         */
        private boolean doValidatePort(String sPort, String sMessage) {
            try {
                Integer.parseInt(sPort);
                return true;
            } catch (Exception e) {

                showMessage(sMessage);
                return false;
            }
        }

        private boolean doValidateIP(String sIP, String sMessage) {
            StringTokenizer oTokenizer = null;
            String sToken = null;
            int iIpPart = 0;
            try {

                oTokenizer = new StringTokenizer(sIP, ".", true);

                if (oTokenizer.countTokens() != 7) {

                    showMessage(sMessage);
                    oTokenizer = null;
                    sToken = null;
                    return false;
                }

                while (oTokenizer.hasMoreTokens()) {
                    sToken = oTokenizer.nextToken();

                    if (!sToken.equals(".")) {
                        iIpPart = Integer.parseInt(sToken);

                        if (iIpPart > 255) {
                            showMessage(sMessage);
                            oTokenizer = null;
                            sToken = null;
                            return false;
                        }
                    }

                }
            } catch (Exception e) {

                showMessage(sMessage);
                oTokenizer = null;
                sToken = null;
                return false;
            }

            oTokenizer = null;
            sToken = null;
            return true;
        }

        public void showMessage(String sMsg) {
            this.setVisible(false);
            this.setVisible(true);
        }

        /**
         * Validates only the SOCKS port, and only with proxy enabled, returning with the dialog
         * still open on failure. Non-blank IP fields are trimmed and joined with commas, e.g. 'a',
         * 'b', blank, 'd' give 'a,b,d'.
         */
        private void okPressed() {
            if (chkIP.isSelected() && !doValidatePort(txtProxySOCKSPort.getText().trim(), "Invalid proxy SOCKS port")) {
                return;
            }
            StringBuffer IPs = new StringBuffer();
            if ((txtIP_One.getText() != null) && (txtIP_One.getText().trim().length() > 0)) {
                IPs.append(txtIP_One.getText().trim());
            }
            if ((txtIP_Two.getText() != null) && (txtIP_Two.getText().trim().length() > 0)) {
                IPs.append("," + txtIP_Two.getText().trim());
            }
            if ((txtIP_Three.getText() != null) && (txtIP_Three.getText().trim().length() > 0)) {
                IPs.append("," + txtIP_Three.getText().trim());
            }
            if ((txtIP_Four.getText() != null) && (txtIP_Four.getText().trim().length() > 0)) {
                IPs.append("," + txtIP_Four.getText().trim());
            }

            // Each value is written as a property string and, where a static field exists, into
            // that field too, so running code sees it before save persists it.
            Settings.setProperty("SERVER_IP", IPs.toString());
            Settings.setProperty("CM_ID", txtUser.getText().trim());
            Settings.serverName = txtUser.getText().trim();

            if (chkIP.isSelected()) {
                Settings.setProperty("PROXY_IP", txtProxyIP.getText().trim());
                Settings.PROXY_IP = txtProxyIP.getText().trim();

                Settings.setProperty("PROXY_SOCKS_PORT", txtProxySOCKSPort.getText().trim());
                // This parse cannot fail here, since the same trimmed text already passed
                // doValidatePort whenever the box is ticked.
                Settings.PROXY_SOCKS_PORT = Integer.parseInt(txtProxySOCKSPort.getText().trim());
            }

            // With the box unticked the previous proxy IP and port are kept; only USE_PROXY
            // changes to 0.
            if (chkIP.isSelected()) {
                Settings.setProperty("USE_PROXY", "1");
                Settings.USE_PROXY = 1;
            } else {
                Settings.setProperty("USE_PROXY", "0");
                Settings.USE_PROXY = 0;

            }
            if (Settings.isConsoleOutEnabled) {
                System.out.println("Saving Settings");
            }

            // The connector gets the new IP list at once, split from the same string that is
            // saved.
            Pelrivo.getSharedInstance().serverRConnector.setServerIPs(IPs.toString().split(","));
            Settings.save();
            if (Settings.isConsoleOutEnabled) {
                System.out.println("Saved Settings");
            }
            this.dispose();
            IPs = null;
        }

        private void cancelPressed() {
            this.dispose();
        }

        /**
         * Routes commands: 'O' saves, 'P' marks the proxy choice as changed and updates the
         * fields, and anything else, including 'C' from the button or Escape, cancels.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("O")) {
                okPressed();
            } else if (e.getActionCommand().equals("P")) {
                g_bProxyChanged = true;
                toggleProxyFields();
            } else {
                cancelPressed();
            }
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
         * Enter on a focused OK or Cancel button acts like clicking it; Enter in the text fields
         * does nothing.
         */
        public void keyPressed(KeyEvent e) {

            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                if (e.getSource() == btnOk) {
                    okPressed();
                } else if (e.getSource() == btnCancel) {
                    cancelPressed();
                }
            }
        }

        public void keyTyped(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
        }

        /**
         * '1' gives true; any other number, null or non-numeric text gives false.
         */
        private boolean toBoolean(String sValue) {

            try {
                if (Integer.parseInt(sValue) != 1) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }

        public boolean isProxyChanged() {
            return g_bProxyChanged;
        }
    }

    /**
     * Collects clients whose type is 8 into one string with six semicolon-terminated fields each:
     * login name, address, outbox size, login time, version and serial number. Returns that string
     * at index 0 and the match count as text at index 1; an empty list gives an empty string and
     * '0'.
     */
    private String[] getSCMList(ArrayList clients) {

        StringBuffer scmList = new StringBuffer(500);
        String scms[] = new String[2];
        int count = 0;
        String ip = null;
        Client client = null;
        for (int i = 0; i < clients.size(); i++) {
            client = (Client) clients.get(i);
            if (client.getClientType() == 8) {
                scmList.append(client.getLoginName());
                scmList.append(";");
                ip = client.getInetAddress();

                if (ip.startsWith("/")) {
                    ip = ip.substring(1);
                }

                scmList.append(ip);
                scmList.append(";");
                scmList.append(client.getOutBoxSize());
                scmList.append(";");
                scmList.append(client.loginTime);
                scmList.append(";");
                scmList.append(client.getClientVersion());
                scmList.append(";");
                scmList.append(client.getSerialNumber());
                scmList.append(";");
                count++;
            }
            client = null;
        }

        scms[0] = scmList.toString();
        scms[1] = String.valueOf(count);

        return scms;
    }

    /**
     * Rebuilds the title each cycle, so changes to serverPath, isNetPlusCM or isRemoteCM show
     * within five seconds, with a null path shown as empty. lblPath is touched only when
     * Settings.server is 8, the only mode in which init creates it.
     */
    private void displayTitleText() {
        String sParentServer = Settings.serverPath;
        if (sParentServer == null) {
            sParentServer = "";
        }
        try {

            if (Settings.server == 8) {
                this.setTitle("Pelrivo SCM-R " + Pelrivo.VERSION + " : " + sParentServer);
                lblPath.setText(sParentServer);
            } else if (Settings.isNetPlusCM) {
                this.setTitle("Pelrivo NetPlus CM " + Pelrivo.VERSION);
            } else if (Settings.isRemoteCM) {
                this.setTitle("Pelrivo Remote CM " + " : " + sParentServer);
            } else {
                this.setTitle("Pelrivo CM-R");
            }
        } catch (Exception e) {
        }
    }
}
