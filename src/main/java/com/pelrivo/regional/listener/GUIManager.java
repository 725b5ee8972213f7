/*
 * Builds and runs an AWT status window for the listener process. A constructor that takes a
 * connection count sizes the per-connection label arrays, stores itself in the static self and
 * starts a thread. That thread's run builds the menus and the grid of caption/value labels in
 * init, shows the frame, then calls setHeap every five seconds forever. setHeap reads counts from
 * the server connectors, the client store, the inbound and outbound queues, the market data store
 * and the JVM runtime, writes them into the value labels, and also publishes the received and
 * client totals to static fields of PelrivoServer. Admin menu items call MarketDataStore to change
 * the market status, initialize the market or send a full snapshot.
 */
package com.pelrivo.regional.listener;

import com.isi.util.FlexGridLayout;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.Debug;
import com.pelrivo.regional.utils.LogManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Implements Runnable so the constructors can hand the frame to its own refresh thread; all window
 * building happens on that thread, not on the caller's.
 */
public class GUIManager extends Frame implements Runnable {


    /*  Creating the Graphical User Interface for the Application */
    public static GUIManager self = null;
    public Label statusBar = new Label();
    public Panel toolBar = new Panel(new GridLayout(1, 2, 2, 2));
    /**
     * Indexed by connector position; an entry stays null wherever serverConnectors held null when
     * init ran.
     */
    public ConfigLabel[] lblExchange;
    public ConfigLabel[] lblStatus;
    public MenuBar menuBar1 = new MenuBar();
    public Menu menuFile = new Menu();
    public MenuItem menuFileExit = new MenuItem();
    public MenuItem menuFileDebug = new MenuItem();
    public MenuItem menuFileDepthInfo = new MenuItem();
    public MenuItem menuSplitZeroOrders = new MenuItem();
    public Menu menuHelp = new Menu();
    public MenuItem menuHelpAbout = new MenuItem();
    public BorderLayout borderLayout = new BorderLayout();
    public Panel configPanel;
    public ConfigLabel lblHeapMax, lblHeapAlloc, lblHeapUtil, lblClients, lblReceived, lblInQ, lblOutQ, lblMktStatus, lblMktDate;
    public ConfigLabel lClients = new ConfigLabel("Clients");
    private ConfigLabel mainExcgTrades;
    public DecimalFormat heapFormat;
    /**
     * Number of connector rows; defaults to 3, but the counted constructors replace it, and both
     * init and setHeap loop from 0 to exchanges-1.
     */
    public int exchanges = 3;
    private Menu menuAdmin = new Menu();
    private MenuItem menuSwitchServer = new MenuItem();
    private MenuItem changeStatusItem = new MenuItem();
    private MenuItem runInitMarketItem = new MenuItem();
    private Menu menuChangeStatus = new Menu();
    private MenuItem sendFullSnapshot = new MenuItem();


    /**
     * Builds nothing: no thread is started, the label arrays stay null and init never runs, so the
     * window appears only if a caller invokes init and show itself.
     */
    public GUIManager() {
    }


    public GUIManager(int connections) {
        lClients = new ConfigLabel("Clients");
        lblStatus = new ConfigLabel[connections];
        lblExchange = new ConfigLabel[connections];
        exchanges = connections;
        self = this;
        // Because the thread starts here, run and init may still be in progress when the
        // constructor returns, so labels such as lblReceived can still be null for other threads
        // for a while.
        Thread t = new Thread(this);
        // NORM_PRIORITY is 5, so the refresh thread asks for priority 8.
        t.setPriority(Thread.NORM_PRIORITY + 3);
        t.start();
    }

    /**
     * Same as the one-argument form, except that the client-count row gets the given caption
     * instead of Clients.
     */
    public GUIManager(int connections, String s) {
        lClients = new ConfigLabel(s);
        lblStatus = new ConfigLabel[connections];
        lblExchange = new ConfigLabel[connections];
        exchanges = connections;
        self = this;
        Thread t = new Thread(this);
        t.setPriority(Thread.NORM_PRIORITY + 3);
        t.start();
    }

    public void run() {

        // Counts this thread in the shared ThreadCounter before any window work starts.
        ThreadCounter.count++;
        try {

            // Any exception from init is swallowed, so the window is still shown and refreshed
            // even if building stopped partway; setHeap's own catches then absorb nulls from
            // labels that were never built.
            init();
        } catch (Exception ex) {

        }

        show();
        // Never exits; each pass refreshes every value label and then waits five seconds, so the
        // figures shown can be up to that old.
        while (true) {

            setHeap();
            sleepThread(5000);

        }
    }

    //sleep thread
    private void sleepThread(int i) {
        // An interruption is ignored, so an interrupted wait just ends the pause early.
        try {
            Thread.sleep(i);
        } catch (Exception e) {

        }

    }


    //Debug Option
    public void fileDebug_ActionPerformed() {
        // Creates a new Debug window on every click.
        Debug debug = new Debug();
        debug.show();
    }


    //End Application
    public void fileExit_ActionPerformed() {

        // Logs the exit, closes the server, client and DB logs in that order, then ends the JVM
        // with status 0.
        LogManager.addToServerLog("SERVER EXIT FROM GUI");
        LogManager.closeServerLog();
        LogManager.closeClientLog();
        LogManager.closeDBLog();
        System.exit(0);
    }


    //Shows the About dialog
    public void helpAbout_ActionPerformed() {
        // Passes the AboutBox panel as the dialog's message, so the modal dialog shows its three
        // centred labels.
        JOptionPane.showMessageDialog(this, new AboutBox("Pelrivo Regional Listener "), "About", JOptionPane.PLAIN_MESSAGE);
    }


    //Creating the components for the Appliaction
    public void init() throws Exception {
        this.setLayout(borderLayout);
        // Height grows by 20 pixels per connector row; with 3 exchanges the frame is 240 by 340.
        this.setSize(new Dimension(240, 280 + (20 * exchanges)));
        this.setTitle(Pelrivo.EXCHANGE + " Listener-R");
        // Loads the icon from a path relative to the working directory.
        this.setIconImage(this.getToolkit().getImage("images/main.gif"));
        this.setBackground(SystemColor.control);


        //File Menu
        menuFile.setLabel("File");
        menuFileExit.setLabel("Exit");
        menuFileExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fileExit_ActionPerformed();
            }
        });

        //Debug Menu
        menuFileDebug.setLabel("Debug");
        menuFileDebug.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fileDebug_ActionPerformed();
            }
        });

        //Depth Details menu
        menuFileDepthInfo.setLabel("Depth Info");
        menuFileDepthInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DepthWindow.getSharedInstance().setVisible(true);
            }
        });

        //reset splitZero Orders menu
        menuSplitZeroOrders.setLabel("Consider Splits Zero Orders");// default name
        menuSplitZeroOrders.addActionListener(new java.awt.event.ActionListener() {// action listener
            public void actionPerformed(ActionEvent e) {
                // After each click the label names the opposite of the new setting, which is what
                // the next click will switch to.
                if (Settings.isIgnoreSplitsZeroOrders) {//consider splits
                    menuSplitZeroOrders.setLabel("Ignore Splits Zero Orders");
                    Settings.isIgnoreSplitsZeroOrders = false;
                    System.out.println("\tSplits Zero Orders Status = " + Settings.isIgnoreSplitsZeroOrders);
                } else {//ignore splits
                    menuSplitZeroOrders.setLabel("Consider Splits Zero Orders");
                    Settings.isIgnoreSplitsZeroOrders = true;
                    System.out.println("\tSplits Zero Orders Status = " + Settings.isIgnoreSplitsZeroOrders);
                }
            }
        });


        //Help Menu
        menuHelp.setLabel("Help");
        menuHelpAbout.setLabel("About");
        menuHelpAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                helpAbout_ActionPerformed();
            }
        });

        // The File menu holds Debug, Depth Info and Exit, in that order.
        menuFile.add(menuFileDebug);
        menuFile.add(menuFileDepthInfo);
        menuFile.add(menuFileExit);
        menuBar1.add(menuFile);

        //admin menu
        menuAdmin.setLabel("Admin");
        menuBar1.add(menuAdmin);

        //change status menu
        menuChangeStatus.setLabel("Change Market Status");
        menuAdmin.add(menuChangeStatus);

        //menu items under change status
        changeStatusItem.setLabel("Open");
        menuChangeStatus.add(changeStatusItem);
        // Each status item passes its own fixed code to changeMarketStatus: Open 2, Closed 3,
        // Pre-Open 1, Pre-Closed 4.
        changeStatusItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MarketDataStore.getSharedInstance().changeMarketStatus(2);
            }
        });
        // The field then points at a fresh MenuItem for the next status; the menu and the listener
        // still hold the earlier item, so nulling the field does not remove it from the menu.
        changeStatusItem = null;
        changeStatusItem = new MenuItem();
        changeStatusItem.setLabel("Closed");
        menuChangeStatus.add(changeStatusItem);
        changeStatusItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MarketDataStore.getSharedInstance().changeMarketStatus(3);
            }
        });
        changeStatusItem = null;
        changeStatusItem = new MenuItem();
        changeStatusItem.setLabel("Pre-Open");
        menuChangeStatus.add(changeStatusItem);
        changeStatusItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MarketDataStore.getSharedInstance().changeMarketStatus(1);
            }
        });
        changeStatusItem = null;
        changeStatusItem = new MenuItem();
        changeStatusItem.setLabel("Pre-Closed");
        menuChangeStatus.add(changeStatusItem);
        changeStatusItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MarketDataStore.getSharedInstance().changeMarketStatus(4);
            }
        });
        changeStatusItem = null;

        runInitMarketItem.setLabel("Initialize Market");
        menuAdmin.add(runInitMarketItem);
        runInitMarketItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Initializes the market for Pelrivo.EXCHANGE, the same exchange whose status,
                // date and trade count setHeap displays.
                MarketDataStore.getSharedInstance().initializeMarket(Pelrivo.EXCHANGE);

            }
        });
        // The item stays in the Admin menu after the field is nulled, because the menu keeps its
        // own reference; the same holds for sendFullSnapshot below.
        runInitMarketItem = null;

        sendFullSnapshot.setLabel("Send Full Snapshot");
        menuAdmin.add(sendFullSnapshot);
        sendFullSnapshot.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MarketDataStore.getSharedInstance().sendFullSnapshot(Pelrivo.EXCHANGE);
            }
        });
        sendFullSnapshot = null;

        menuHelp.add(menuHelpAbout);
        menuBar1.add(menuHelp);
        this.setMenuBar(menuBar1);


        //Main GUI
        heapFormat = new DecimalFormat("#,##0.00");

        // Every row below is added as a caption label followed by its value label, matching these
        // two width entries.
        String[] widths = {"100", "120"};
        String[] heights;
        // Gives heights 10 entries when there are no connectors and otherwise 9 plus 2 per
        // connector, so 3 connectors give 15; every entry is the string 0.
        if (exchanges == 0) heights = new String[10];
        else heights = new String[9 + (exchanges * 2)];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = "0";
        }

        configPanel = new Panel(new FlexGridLayout(widths, heights, 5, 0, true, true));
        configPanel.setBackground(Color.BLACK);

        configPanel.add(new ConfigLabel("Max Heap (MB)"));
        // Value labels are made right-aligned; captions use the one-argument form and stay
        // left-aligned.
        lblHeapMax = new ConfigLabel("0", true);
        configPanel.add(lblHeapMax);

        configPanel.add(new ConfigLabel("Heap Alloc. (MB)"));
        lblHeapAlloc = new ConfigLabel("0", true);
        configPanel.add(lblHeapAlloc);

        configPanel.add(new ConfigLabel("Heap Utilized (%)"));
        lblHeapUtil = new ConfigLabel("0", true);
        configPanel.add(lblHeapUtil);


        // Uses lClients, so the caption chosen by the two-argument constructor appears here.
        configPanel.add(lClients);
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

        // Max heap does not change during a run, so it is set once here rather than in setHeap; a
        // maxMemory of 536870912 bytes shows as 512.00.
        lblHeapMax.setText(heapFormat.format((float) Runtime.getRuntime().maxMemory() / (1024 * 1024)));
        for (int i = 0; i < exchanges; i++) {
            // A null connector adds no row, so the pairs after it move up, and its lblExchange and
            // lblStatus entries stay null.
            if (Pelrivo.getSharedInstance().serverConnectors[i] != null) {
                lblExchange[i] = new ConfigLabel(Pelrivo.getSharedInstance().serverConnectors[i].getDesc());
                configPanel.add(lblExchange[i]);
                // The first status text comes straight from getConnectStatus; setHeap keeps it
                // current afterwards.
                lblStatus[i] = new ConfigLabel(Pelrivo.getSharedInstance().serverConnectors[i].getConnectStatus(), true);
                configPanel.add(lblStatus[i]);
            }
        }


        configPanel.add(new ConfigLabel("Market Status"));
        lblMktStatus = new ConfigLabel("N/A", true);

        configPanel.add(lblMktStatus);

        configPanel.add(new ConfigLabel("Market Date"));
        lblMktDate = new ConfigLabel("N/A", true);

        configPanel.add(lblMktDate);

        configPanel.add(new ConfigLabel("# Trades "));

        mainExcgTrades = new ConfigLabel("0", true);
        configPanel.add(mainExcgTrades);


        this.add(toolBar, BorderLayout.NORTH);
        this.add(BorderLayout.CENTER, configPanel);

    }

    /**
     * Gives labels yellow text so they show on the black configPanel; the boolean form
     * right-aligns numeric values.
     */
    class ConfigLabel extends Label {
        public ConfigLabel(String sTxt) {
            this(sTxt, false);
        }

        public ConfigLabel(String sTxt, boolean bAlignRight) {
            super(sTxt);
            setForeground(Color.YELLOW);
            if (bAlignRight) setAlignment(RIGHT);
        }
    }

    /**
     * The constructor calls jbInit before any setPreferredSize call is possible, so dimension is
     * still null and the bounds always start at 0,0,20,20.
     */
    class Button extends Panel {
        private Image image;
        private String imgName;
        private Rectangle dimension = null;


        public Button() {
            try {
                jbInit();
            } catch (Exception e) {
            }
        }

        public void setIcon(String imgName) {
            this.imgName = imgName;
            try {
                // getImage returns an image that loads lazily; paint passes the panel as observer,
                // so it redraws as image data arrives.
                image = this.getToolkit().getImage(imgName);
            }
            catch (Exception e) {
                System.out.println("Error receiving Image : " + e);
            }
            this.repaint();
        }

        /**
         * Only stores the rectangle; bounds are applied in jbInit, which has already run from the
         * constructor, so a later call changes nothing on screen.
         */
        public void setPreferredSize(Rectangle rec) {
            dimension = rec;
        }

        private void jbInit() throws Exception {
            this.setLayout(null);
            this.setCursor(new Cursor(Cursor.HAND_CURSOR));
            if (dimension != null) this.setBounds(dimension);
            else this.setBounds(new Rectangle(0, 0, 20, 20));
        }

        public void paint(Graphics g) {
            // Draws the icon scaled to 16 by 16 at offset 2, which leaves a 2-pixel margin inside
            // the 20 by 20 bounds.
            g.drawImage(image, 2, 2, 16, 16, this);
        }

        public void applyTheme() {
        }
    }


    /**
     * Refreshes every value label, not only the heap figures; run calls it every five seconds.
     */
    public void setHeap() {
        if (Pelrivo.getSharedInstance().serverConnectors != null) {
            int iRecieved = 0;
            // Each connector has its own try, so a null connector or a null lblStatus entry skips
            // only that connector while the others still add to the total.
            for (int i = 0; i < exchanges; i++) {
                try {
                    lblStatus[i].setText(Pelrivo.getSharedInstance().serverConnectors[i].getConnectStatus());
                    // Each connector keeps its own iReceived, and IJSXConnector resets it to 0 on
                    // every successful connect, so the summed figure can drop after a reconnect.
                    iRecieved += Pelrivo.getSharedInstance().serverConnectors[i].iReceived;
                } catch (Exception ex) {
                }
            }
            lblReceived.setText(iRecieved + "");
            // Also publishes the total to PelrivoServer.FRAME_RECIEVED for use outside this
            // window.
            PelrivoServer.FRAME_RECIEVED = iRecieved;
        }
        // One try covers all the remaining labels, so the first exception leaves the later ones
        // showing their old values until the next pass.
        try {
            PelrivoServer.NO_OF_CLIENTS = ClientStore.getSharedInstance().getClients().size();
            lblClients.setText(ClientStore.getSharedInstance().getClients().size() + "");
            lblInQ.setText(FromServer.getFrameQueue().size() + "");
            lblOutQ.setText(ToClients.getSharedInstance().size() + "");

            //Memory Heap monitoring
            float total = Runtime.getRuntime().totalMemory();
            float free = Runtime.getRuntime().freeMemory();
            // Measures the share of allocated heap in use, not of max heap: a total of 256 MB with
            // 64 MB free gives 75.00.
            float utilizationPct = (100 * (total - free) / total);
            lblHeapAlloc.setText(heapFormat.format((float) total / (1024 * 1024)));
            lblHeapUtil.setText(heapFormat.format(utilizationPct));
            lblMktStatus.setText(MarketDataStore.getSharedInstance().getMarketStatus(Pelrivo.EXCHANGE) + "");
            lblMktDate.setText(MarketDataStore.getSharedInstance().getMarketDate(Pelrivo.EXCHANGE));
            // If getMarket returns null, the resulting exception is swallowed and the trade count
            // keeps its previous value.
            mainExcgTrades.setText(MarketDataStore.getSharedInstance().getMarket(Pelrivo.EXCHANGE).noOfTrades + "");
        } catch (Exception ex) {
        }
    }

    /**
     * Sets the client label to Connected or Not Connected; the next setHeap pass replaces this
     * with the numeric count within five seconds.
     */
    public void setClients() {
        try {
            if (ClientStore.getSharedInstance().getClients().size() > 0) lblClients.setText("Connected");
            else lblClients.setText("Not Connected");
        } catch (Exception ex) {
        }
    }

    //Creates the descryption and the version number which is shown in the About
    class AboutBox extends JPanel {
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
         * setBuildDate must run before jbInit, because jbInit copies sBuildDate into the centre
         * label.
         */
        public AboutBox(String sDesc) {
            this.sDescription = sDesc;
            setBuildDate();
            try {
                jbInit();
            } catch (Exception e) {
            }
        }

        private void setBuildDate() {
            // Joins Pelrivo's BUILD_DATE and VERSION with a colon inside parentheses.
            sBuildDate = "(" + Pelrivo.BUILD_DATE + " : " + Pelrivo.VERSION + ")";
        }

        private void jbInit() throws Exception {
            heading.setText(sDescription);
            heading.setHorizontalAlignment(SwingConstants.CENTER);

            jLabel2.setText("Copyright (c) 2005-2007 Acme Corp " + sBuildDate);
            jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel3.setText("Acme Corp");
            jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
            this.setLayout(borderLayout1);
            this.add(heading, BorderLayout.NORTH);
            this.add(jLabel2, BorderLayout.CENTER);

            this.add(jLabel3, BorderLayout.SOUTH);
        }

    }


}
