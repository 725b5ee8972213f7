/*
 * Builds an AWT monitoring window and refreshes it on its own thread. The window shows heap
 * figures, the client count, queue sizes, a received-message total and one description/status row
 * per server connector. The constructor sizes the per-connector label arrays, stores the instance
 * in the static self field and starts the thread. run builds the window in init, shows it, then
 * calls setHeap every five seconds. setHeap reads shared state from the Pelrivo server connectors,
 * ClientStore, FromServer and ToClients, and the File and Help menus route to the exit and about
 * handlers.
 */
package com.pelrivo.regional.datamgr;

import com.isi.util.FlexGridLayout;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.ThreadCounter;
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

public class GUIManager extends Frame implements Runnable {
    /**
     * Set in the constructor before the refresh thread starts, so other code can reach the window
     * through it; each new instance overwrites it.
     */
    public static GUIManager self = null;
    private Label statusBar = new Label();
    private Panel toolBar = new Panel(new GridLayout(1, 2, 2, 2));
    /**
     * Both arrays hold one label per connector, using the same index as Pelrivo's serverConnectors
     * array, and are filled by init.
     */
    private ConfigLabel[] lblExchange;
    private ConfigLabel[] lblStatus;

    private MenuBar menuBar1 = new MenuBar();
    public Menu menuFile = new Menu();
    private MenuItem menuFileExit = new MenuItem();
    private Menu menuHelp = new Menu();
    private MenuItem menuHelpAbout = new MenuItem();
    private BorderLayout borderLayout = new BorderLayout();
    private Panel configPanel;
    private ConfigLabel lblHeapMax, lblHeapAlloc, lblHeapUtil, lblClients,
                        lblReceived, lblInQ, lblOutQ;
    private DecimalFormat heapFormat;

    /**
     * The default of 3 is always replaced by the constructor argument. The value drives the window
     * height, the grid row count and the connector loops in init and setHeap.
     */
    private int exchanges = 3;

    //Constructor
    public GUIManager(int connections) {
        // The arrays are sized before the thread starts so init can fill them. init reads
        // serverConnectors[i] for every i below connections, so that array needs at least this
        // many entries.
        lblStatus = new ConfigLabel[connections];
        lblExchange = new ConfigLabel[connections];
        this.exchanges = connections;

        self = this;
        Thread t = new Thread(this);
        // NORM_PRIORITY+3 gives priority 8, above ordinary threads.
        t.setPriority(Thread.NORM_PRIORITY+3);
        t.start();
    }

    public void run() {
        // The shared thread count goes up on entry and down when run returns.
        ThreadCounter.count++;
        boolean isActive = true;

        try {
            // A failure in init is ignored and show still runs, so the window appears with
            // whatever parts were built before the failure.
            init();
        } catch(Exception e) {
        }

        try {
            show();

            // refresh the status figures every five seconds
            while(isActive) {
                setHeap();
                sleepThread(5*1000);
            }

        } catch (Exception e) {
        }
        ThreadCounter.count--;
    }

    /**
     * Interruptions are swallowed, so interrupting the thread does not end the refresh loop.
     */
    private void sleepThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {}

    }
    //File | Exit action performed
    public void fileExit_ActionPerformed() {
        // All three logs are closed before System.exit(0) ends the JVM, so the exit message is
        // written out first.
        LogManager.addToServerLog("SERVER EXIT FROM GUI");
        LogManager.closeServerLog();
        LogManager.closeClientLog();
        LogManager.closeDBLog();
        System.exit(0);
    }

    //Help | About action performed
    public void helpAbout_ActionPerformed() {
        JOptionPane.showMessageDialog(this, new AboutBox("Quotely Regional DataManager "), "About", JOptionPane.PLAIN_MESSAGE);
    }

    //Component initialization
    private void init() throws Exception
    {
        this.setLayout(borderLayout);
        // The height grows 20 pixels per exchange. With 3 exchanges the window is 240 by 225+60 =
        // 285 pixels.
        this.setSize(new Dimension(240, 225+20*exchanges));
        this.setTitle("Quotely DataManager-R");
        // The icon path is relative, so it is resolved against the process working directory.
        this.setIconImage(this.getToolkit().getImage("images/main.gif"));
        this.setBackground(SystemColor.control);
        menuFile.setLabel("File");
        menuFileExit.setLabel("Exit");
        menuFileExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fileExit_ActionPerformed();
            }
        });
        menuHelp.setLabel("Help");
        menuHelpAbout.setLabel("About");
        menuHelpAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                helpAbout_ActionPerformed();
            }
        });
        menuFile.add(menuFileExit);
        menuBar1.add(menuFile);
        menuHelp.add(menuHelpAbout);
        menuBar1.add(menuHelp);
        this.setMenuBar(menuBar1);


            // With this pattern 1234.5 is shown as "1,234.50".
            heapFormat = new DecimalFormat("#,##0.00");
            // There are two columns, 100 and 120 wide. The row array gets 7 + 2*exchanges entries,
            // all set to "0".
            String[] widths = {"100", "120"};
            String[] heights = new String[7+exchanges*2];
            for (int i = 0; i < heights.length; i++) {
                heights[i] = "0";
            }
            configPanel  = new Panel(new FlexGridLayout(widths, heights, 5, 0, true, true));
            configPanel.setBackground(Color.BLACK);

            // Labels are added in caption/value pairs, and with two columns each caption sits left
            // of its value. The order of the adds fixes the row order.
            configPanel.add(new ConfigLabel("Max Heap (MB)"));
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
            // The maximum heap is fixed for the JVM's life, so it is set once here rather than in
            // setHeap. Bytes are divided by 1048576, so 268435456 shows as "256.00".
            lblHeapMax.setText(heapFormat.format(((float)Runtime.getRuntime().maxMemory())/(1024*1024)));

            // Each connector gets one row, with its description on the left and its right-aligned
            // connect status on the right. setHeap later rewrites only the status.
            for (int i = 0; i < exchanges; i++) {
                lblExchange[i] = new ConfigLabel(Pelrivo.getSharedInstance().serverConnectors[i].getDesc());
                configPanel.add(lblExchange[i]);
                lblStatus[i] = new ConfigLabel(Pelrivo.getSharedInstance().serverConnectors[i].getConnectStatus(), true);
                configPanel.add(lblStatus[i]);
            }

            this.add(toolBar, BorderLayout.NORTH);
            this.add("Center", configPanel);
    }

    /**
     * Every label draws yellow text to contrast with the black panel. Passing right=true
     * right-aligns the label, which is used for the value column.
     */
    class ConfigLabel extends Label {
        public ConfigLabel(String text) {
            this(text, false);
        }

        public ConfigLabel(String text, boolean right) {
            super(text);
            this.setForeground(Color.YELLOW);
            if (right) {
                this.setAlignment(Label.RIGHT);
            }
        }
    }

    /**
     * A panel that draws its icon image scaled to 16x16 at offset (2,2). jbInit runs from the
     * constructor while dimension is still null, so the initial bounds are always 0,0,20,20.
     * setPreferredSize only stores the rectangle.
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
         * The image is loaded through the toolkit and repaint is requested, so paint draws the new
         * icon.
         */
        public void setIcon(String imgName) {
            this.imgName = imgName;
            try {
                image = this.getToolkit().getImage(imgName);
            } catch (Exception ex) {

            }
            this.repaint();
        }

        public void setPreferredSize(Rectangle rec) {
            this.dimension = rec;
        }
        private void jbInit() throws Exception {
            this.setLayout(null);
            this.setCursor(new Cursor(Cursor.HAND_CURSOR));
            if (dimension != null)
                this.setBounds(dimension);
            else
                this.setBounds(new Rectangle(0, 0, 20, 20));
        }
        public void paint(Graphics g) {
            g.drawImage(image,2,2,16,16,this);
        }
        public void applyTheme() {
        }
    }

    /**
     * Each connector is handled in its own try, so one failing connector does not stop the status
     * and received figures for the rest. The whole connector block is skipped while
     * serverConnectors is null.
     */
    private void setHeap() {
        if (Pelrivo.getSharedInstance().serverConnectors != null) {
            int iRecieved = 0;
            for (int i = 0; i < exchanges; i++) {
                try {
                    lblStatus[i].setText(Pelrivo.getSharedInstance().serverConnectors[i].getConnectStatus());
                    iRecieved +=  Pelrivo.getSharedInstance().serverConnectors[i].iReceived;
                } catch (Exception e) {}
            }
            // The displayed total is the current sum of every connector's iReceived counter, not
            // the change since the last refresh.
            lblReceived.setText(""+iRecieved);
        }
        try {
            // Besides updating the display, this refresh also publishes the current client count
            // to PelrivoServer.NO_OF_CLIENTS.
            PelrivoServer.NO_OF_CLIENTS = ClientStore.getSharedInstance().getClients().size();
            lblClients.setText(""+ClientStore.getSharedInstance().getClients().size());
            lblInQ.setText(""+FromServer.getFrameQueue().size());
            lblOutQ.setText(""+ToClients.getSharedInstance().size());
            // Allocated heap is totalMemory and utilization is the used share of it. For total 200
            // MB and free 50 MB, 100*(200-50)/200 gives "75.00" and Heap Alloc shows "200.00".
            float total = Runtime.getRuntime().totalMemory();
            float free = Runtime.getRuntime().freeMemory();

            float utilizationPct = (100*(total-free))/total;
            lblHeapAlloc.setText(heapFormat.format(total/(1024*1024)));
            lblHeapUtil.setText(heapFormat.format(utilizationPct));
        } catch (Exception e) {
        }
    }

    //************************************************************************
    //About Box
    //************************************************************************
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

        public AboutBox(String sDesc) {
            sDescription = sDesc;
            setBuildDate();
            try {
                jbInit();
            } catch (Exception e) {
            }
        }

        private void setBuildDate() {
            // Produces "(" + BUILD_DATE + " : " + VERSION + ")" from the values held in Pelrivo.
            sBuildDate = "(" + Pelrivo.BUILD_DATE+ " : " + Pelrivo.VERSION + ")";
        }

        private void jbInit() throws Exception {
            heading.setText(sDescription);
            heading.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel2.setText("Copyright (c) 2005 ACS " + sBuildDate);
            jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel3.setText("Acme Coding Studio");
            jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
            this.setLayout(borderLayout1);
            this.add(heading, java.awt.BorderLayout.NORTH);
            this.add(jLabel2, java.awt.BorderLayout.CENTER);
            this.add(jLabel3, java.awt.BorderLayout.SOUTH);

        }
    }
}
