/*
 * Shows market depth for one stock symbol in six read-only tables: regular, special and by-price
 * levels, each for asks and bids. When Enter is pressed in the symbol field, the code looks up a
 * Stock in the shared market data store for the configured exchange. showMarketDepth turns its
 * levels into rows of strings and hands each list to an add*Depth method, which refills the vector
 * behind one table; update() then forces the tables to redraw. run, when given its own thread,
 * redraws the same stock every five seconds on the Swing event thread. selectedSymbol and
 * mdepthStock are written by the event handler and read by that thread.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.system.Settings;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class DepthWindow extends JFrame implements ActionListener, Runnable {

    /**
     * Set by every constructor call, so getSharedInstance returns the most recently built window,
     * or null before any window exists.
     */
    private static DepthWindow self;
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private JPanel jPanel3 = new JPanel();
    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();
    private JLabel jLabel3 = new JLabel();
    private JTable AregTable = new JTable();
    private Vector AregHeadings;
    /**
     * Each public *Info vector is the row data handed to its JTable in jbInit; the add*Depth
     * methods change these vectors in place rather than installing a new model.
     */
    public Vector AregInfo = new Vector();
    private JTable BregTable = new JTable();
    private Vector BregHeadings;
    public Vector BregInfo = new Vector();
    private JTable AspTable = new JTable();
    private Vector AspHeadings;
    public Vector AspInfo = new Vector();
    private JTable BspTable = new JTable();
    private Vector BspHeadings;
    public Vector BspInfo = new Vector();
    private JTable AmbpTable = new JTable();
    private Vector AmbpHeadings;
    public Vector AmbpInfo = new Vector();
    private JTable BmbpTable = new JTable();
    private Vector BmbpHeadings;
    public Vector BmbpInfo = new Vector();
    private JScrollPane AregPane, BregPane, AspPane, BspPane, AmbpPane, BmbpPane;
    private JTextField Symbol = new JTextField();
    private JLabel SymbolDesc = new JLabel();
    /**
     * Trimmed, upper-cased key of the symbol being shown; while it is null, run skips refreshing.
     */
    private String selectedSymbol;

    /**
     * Stock currently displayed; run reuses it on every tick and only looks it up again while it
     * is null.
     */
    private Stock mdepthStock = null;

    /**
     * self is assigned before jbInit, so even if building the layout throws, the exception is only
     * printed and the instance is still returned and shared.
     */
    public DepthWindow() {
        try {
            self = this;
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The label uses the untrimmed text while the lookup key is trimmed, so typing " ibm " shows
     * "Market Depth Information for  IBM " but looks up "IBM".
     */
    public void actionPerformed(ActionEvent e) {

        SymbolDesc.setText("Market Depth Information for " + Symbol.getText().toUpperCase());

        selectedSymbol = Symbol.getText().trim().toUpperCase();
        try {
            if (selectedSymbol == null) {
                mdepthStock = null;
            } else {
                // If the lookup throws, the catch below clears both the symbol and the stock,
                // which stops run from refreshing until another symbol is entered.
                mdepthStock = (Stock) MarketDataStore.getSharedInstance().getExchangeDataStore(Settings.EXCHANGE).getStockList().get(selectedSymbol);
            }

        } catch (Exception e1) {
            selectedSymbol = null;
            mdepthStock = null;
        }

        // With a null stock, every level access in showMarketDepth throws inside its try and is
        // caught, so all six tables are emptied.
        showMarketDepth(mdepthStock);


    }

    /**
     * Replaces the heading label text; the next symbol entered overwrites it again.
     */
    public void setMessage(String message) {
        SymbolDesc.setText(message);
    }

    /**
     * Builds the six tables with their column headings and places every component at fixed pixel
     * positions in a 600 by 600 frame.
     */
    private void jbInit() throws Exception {
        Symbol.setBounds(new Rectangle(10, 12, 89, 20));
        Symbol.addActionListener(this);
        SymbolDesc.setBounds(new Rectangle(119, 11, 458, 22));

        AregHeadings = new Vector();
        AregHeadings.add("Price");
        AregHeadings.add("Volume");
        // The two heading entries define the Price and Volume columns; each row vector in AregInfo
        // supplies the cells in that order.
        AregTable = new JTable(AregInfo, AregHeadings);
        AregTable.setAutoCreateColumnsFromModel(true);
        AregTable.setBackground(Color.black);
        AregTable.setForeground(Color.cyan);
        AregTable.setColumnSelectionAllowed(false);
        AregTable.setRowSelectionAllowed(false);
        AregTable.setShowGrid(false);
        AregTable.setCellSelectionEnabled(false);
        AregTable.setSelectionBackground(Color.cyan);
        AregTable.setSelectionForeground(Color.black);
        AregTable.setShowVerticalLines(true);
        // Disabled, so cells can be neither selected nor edited; the table only displays data.
        AregTable.setEnabled(false);

        BregHeadings = new Vector();
        BregHeadings.add("Price");
        BregHeadings.add("Volume");
        BregTable = new JTable(BregInfo, BregHeadings);
        BregTable.setAutoCreateColumnsFromModel(true);
        BregTable.setBackground(Color.black);
        BregTable.setForeground(Color.cyan);
        BregTable.setColumnSelectionAllowed(false);
        BregTable.setRowSelectionAllowed(false);
        BregTable.setShowGrid(false);
        BregTable.setCellSelectionEnabled(false);
        BregTable.setSelectionBackground(Color.cyan);
        BregTable.setSelectionForeground(Color.black);
        BregTable.setShowVerticalLines(true);
        BregTable.setEnabled(false);

        AspHeadings = new Vector();
        AspHeadings.add("Price");
        AspHeadings.add("Volume");
        AspTable = new JTable(AspInfo, AspHeadings);
        AspTable.setAutoCreateColumnsFromModel(true);
        AspTable.setBackground(Color.black);
        AspTable.setForeground(Color.cyan);
        AspTable.setColumnSelectionAllowed(false);
        AspTable.setRowSelectionAllowed(false);
        AspTable.setShowGrid(false);
        AspTable.setCellSelectionEnabled(false);
        AspTable.setSelectionBackground(Color.cyan);
        AspTable.setSelectionForeground(Color.black);
        AspTable.setShowVerticalLines(true);
        AspTable.setEnabled(false);

        BspHeadings = new Vector();
        BspHeadings.add("Price");
        BspHeadings.add("Volume");
        BspTable = new JTable(BspInfo, BspHeadings);
        BspTable.setAutoCreateColumnsFromModel(true);
        BspTable.setBackground(Color.black);
        BspTable.setForeground(Color.cyan);
        BspTable.setColumnSelectionAllowed(false);
        BspTable.setRowSelectionAllowed(false);
        BspTable.setShowGrid(false);
        BspTable.setCellSelectionEnabled(false);
        BspTable.setSelectionBackground(Color.cyan);
        BspTable.setSelectionForeground(Color.black);
        BspTable.setShowVerticalLines(true);
        BspTable.setEnabled(false);

        AmbpHeadings = new Vector();
        AmbpHeadings.add("Price");
        AmbpHeadings.add("Volume");
        // Only the two by-price tables have a third Orders column, which showMarketDepth fills
        // from each level's splits value.
        AmbpHeadings.add("Orders");
        AmbpTable = new JTable(AmbpInfo, AmbpHeadings);
        AmbpTable.setAutoCreateColumnsFromModel(true);
        AmbpTable.setBackground(Color.black);
        AmbpTable.setForeground(Color.cyan);
        AmbpTable.setColumnSelectionAllowed(false);
        AmbpTable.setRowSelectionAllowed(false);
        AmbpTable.setShowGrid(false);
        AmbpTable.setCellSelectionEnabled(false);
        AmbpTable.setSelectionBackground(Color.cyan);
        AmbpTable.setSelectionForeground(Color.black);
        AmbpTable.setShowVerticalLines(true);
        AmbpTable.setEnabled(false);

        BmbpHeadings = new Vector();
        BmbpHeadings.add("Price");
        BmbpHeadings.add("Volume");
        BmbpHeadings.add("Orders");
        BmbpTable = new JTable(BmbpInfo, BmbpHeadings);
        BmbpTable.setAutoCreateColumnsFromModel(true);
        BmbpTable.setBackground(Color.black);
        BmbpTable.setForeground(Color.cyan);
        BmbpTable.setColumnSelectionAllowed(false);
        BmbpTable.setRowSelectionAllowed(false);
        BmbpTable.setShowGrid(false);
        BmbpTable.setCellSelectionEnabled(false);
        BmbpTable.setSelectionBackground(Color.cyan);
        BmbpTable.setSelectionForeground(Color.black);
        BmbpTable.setShowVerticalLines(true);
        BmbpTable.setEnabled(false);

        // Wrapping each table in a scroll pane puts its column headings on screen and lets rows
        // beyond the visible height be scrolled.
        AregPane = new JScrollPane(AregTable);
        BregPane = new JScrollPane(BregTable);
        AspPane = new JScrollPane(AspTable);
        BspPane = new JScrollPane(BspTable);
        AmbpPane = new JScrollPane(AmbpTable);
        BmbpPane = new JScrollPane(BmbpTable);

        AregPane.setAutoscrolls(true);
        BregPane.setAutoscrolls(true);
        AspPane.setAutoscrolls(true);
        BspPane.setAutoscrolls(true);
        AmbpPane.setAutoscrolls(true);
        BmbpPane.setAutoscrolls(true);

        AregPane.setBorder(BorderFactory.createTitledBorder(" REGULAR ASK "));
        BregPane.setBorder(BorderFactory.createTitledBorder(" REGULAR BID "));
        AspPane.setBorder(BorderFactory.createTitledBorder(" SPECIAL ASK "));
        BspPane.setBorder(BorderFactory.createTitledBorder(" SPECIAL BID "));
        AmbpPane.setBorder(BorderFactory.createTitledBorder(" ASK BY PRICE "));
        BmbpPane.setBorder(BorderFactory.createTitledBorder(" BID BY PRICE "));

        this.setTitle("Depth Information Window");
        // Closing only hides the frame, so the instance and its refresh thread stay alive; run
        // checks isVisible and stops redrawing while the window is hidden.
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        // With no layout manager, the setBounds rectangles alone decide the size and position of
        // each component.
        getContentPane().setLayout(null);
        this.setSize(600, 600);
        AregPane.setBounds(new Rectangle(5, 40, 150, 250));
        BregPane.setBounds(new Rectangle(170, 40, 150, 250));
        AspPane.setBounds(new Rectangle(5, 320, 150, 250));
        BspPane.setBounds(new Rectangle(170, 320, 150, 250));
        AmbpPane.setBounds(new Rectangle(350, 40, 230, 250));
        BmbpPane.setBounds(new Rectangle(350, 320, 230, 250));
        getContentPane().add(AregPane, null);
        getContentPane().add(BregPane, null);
        getContentPane().add(AspPane, null);
        getContentPane().add(BspPane, null);
        getContentPane().add(AmbpPane, null);
        getContentPane().add(BmbpPane, null);
        getContentPane().add(Symbol, null);
        getContentPane().add(SymbolDesc, null);
    }

    /**
     * Replaces the regular-ask rows with the given rows, keeping their order and adding the same
     * row objects rather than copies; the redraw is left to update().
     */
    public void addRegularAskDepth(Vector depth) {
        AregInfo.clear();
        Enumeration enumerate = depth.elements();
        while (enumerate.hasMoreElements()) {
            AregInfo.add(enumerate.nextElement());
        }
        AregTable.revalidate();
    }

    /**
     * Same refill as for regular asks, applied to the regular-bid table.
     */
    public void addRegularBidDepth(Vector depth) {
        BregInfo.clear();
        Enumeration enumerate = depth.elements();
        while (enumerate.hasMoreElements()) {
            BregInfo.add(enumerate.nextElement());
        }
        BregTable.revalidate();
    }

    /**
     * Same refill, applied to the special-ask table.
     */
    public void addSpecialAskDepth(Vector depth) {
        AspInfo.clear();
        Enumeration enumerate = depth.elements();
        while (enumerate.hasMoreElements()) {
            AspInfo.add(enumerate.nextElement());
        }
        AspTable.revalidate();
    }

    /**
     * Same refill, applied to the special-bid table.
     */
    public void addSpecialBidDepth(Vector depth) {
        BspInfo.clear();
        Enumeration enumerate = depth.elements();
        while (enumerate.hasMoreElements()) {
            BspInfo.add(enumerate.nextElement());
        }
        BspTable.revalidate();
    }

    /**
     * Same refill for the ask-by-price table, whose rows have three cells.
     */
    public void addAskByPriceDepth(Vector depth) {
        AmbpInfo.clear();
        Enumeration enumerate = depth.elements();
        while (enumerate.hasMoreElements()) {
            AmbpInfo.add(enumerate.nextElement());
        }
        AmbpTable.revalidate();
    }

    /**
     * Same refill for the bid-by-price table, whose rows have three cells.
     */
    public void addBidByPriceDepth(Vector depth) {
        BmbpInfo.clear();
        Enumeration enumerate = depth.elements();
        while (enumerate.hasMoreElements()) {
            BmbpInfo.add(enumerate.nextElement());
        }
        BmbpTable.revalidate();
    }

    /**
     * The data vectors are changed directly without model change events, so each table's UI is
     * reset here to make it pick up the new rows.
     */
    public void update() {
        AregTable.updateUI();
        BregTable.updateUI();
        AspTable.updateUI();
        BspTable.updateUI();
        AmbpTable.updateUI();
        BmbpTable.updateUI();
    }

    /**
     * Loads ten sample price and volume rows into this window's regular-ask table. The window
     * built on the next line also becomes the shared instance.
     */
    public void main(String[] args) {
        new DepthWindow();
        Vector rows = new Vector();
        Vector row;
        row = new Vector();
        row.add("25.00");
        row.add("1223");
        rows.add(row);
        row = new Vector();
        row.add("30.00");
        row.add("34523");
        rows.add(row);
        row = new Vector();
        row.add("35.00");
        row.add("3523");
        rows.add(row);
        row = new Vector();
        row.add("40.00");
        row.add("6340");
        rows.add(row);
        row = new Vector();
        row.add("45.00");
        row.add("25.00");
        rows.add(row);
        row = new Vector();
        row.add("50.00");
        row.add("2552");
        rows.add(row);
        row = new Vector();
        row.add("55.00");
        row.add("23552");
        rows.add(row);
        row = new Vector();
        row.add("60.00");
        row.add("2355");
        rows.add(row);
        row = new Vector();
        row.add("65.00");
        row.add("2556");
        rows.add(row);
        row = new Vector();
        row.add("70.00");
        row.add("2556");
        rows.add(row);
        addRegularAskDepth(rows);
    }

    /**
     * Reads at most ten levels from each regular and special side and at most five from each
     * by-price side. Every index is tried inside its own try, so a missing level is skipped
     * without ending the loop. For example, if asks holds three levels, indices 3 to 9 throw and
     * regAsk gets three rows. Numbers are turned into strings by concatenating with an empty
     * string.
     */
    public void showMarketDepth(Stock data) {

        Vector regAsk = new Vector();
        Vector regBid = new Vector();
        Vector spAsk = new Vector();
        Vector spBid = new Vector();
        Vector mbpAsk = new Vector();
        Vector mbpBid = new Vector();

        for (int i = 0; i < 10; i++) {
            try {
                Vector row = new Vector();
                row.add(data.asks.get(i).price + "");
                row.add(data.asks.get(i).quantity + "");
                // A row is added only after all of its cells have been read, so a failed read
                // never leaves a half-filled row in the table.
                regAsk.add(row);
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < 10; i++) {
            try {
                Vector row = new Vector();
                row.add(data.bids.get(i).price + "");
                row.add(data.bids.get(i).quantity + "");
                regBid.add(row);
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < 10; i++) {
            try {
                Vector row = new Vector();
                row.add(data.spasks.get(i).price + "");
                row.add(data.spasks.get(i).quantity + "");
                spAsk.add(row);
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < 10; i++) {
            try {
                Vector row = new Vector();
                row.add(data.spbids.get(i).price + "");
                row.add(data.spbids.get(i).quantity + "");
                spBid.add(row);
            } catch (Exception e) {
            }
        }
        // By-price bids are gathered before asks, but each side has its own vector, so the order
        // has no effect on the result.
        for (int i = 0; i < 5; i++) {
            try {
                Vector row = new Vector();
                row.add(data.pricebids.get(i).price + "");
                row.add(data.pricebids.get(i).quantity + "");
                row.add(data.pricebids.get(i).splits + "");
                mbpBid.add(row);
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < 5; i++) {
            try {
                Vector row = new Vector();
                row.add(data.priceasks.get(i).price + "");
                row.add(data.priceasks.get(i).quantity + "");
                row.add(data.priceasks.get(i).splits + "");
                mbpAsk.add(row);
            } catch (Exception e) {
            }
        }

        // All six tables are refilled before a single update call redraws them together.
        addAskByPriceDepth(mbpAsk);
        addBidByPriceDepth(mbpBid);
        addRegularAskDepth(regAsk);
        addRegularBidDepth(regBid);
        addSpecialAskDepth(spAsk);
        addSpecialBidDepth(spBid);

        update();
    }

    // Refreshes the depth tables every five seconds while a symbol is selected and the window is visible.
    public void run() {
        // Loops forever and never returns, so it has to run on a thread of its own; five seconds
        // pass between checks.
        while (true) {
            if ((selectedSymbol != null) && (isVisible())) {
                try {
                    // Retrying while the stock is null means that a symbol which gave no stock
                    // when entered, but which later appears in the store, starts showing without
                    // being entered again.
                    if (mdepthStock == null)
                        mdepthStock = (Stock) MarketDataStore.getSharedInstance().getExchangeDataStore(Settings.EXCHANGE).getStockList().get(selectedSymbol);
                } catch (Exception e) {
                }
                // Swing components are updated on the event dispatch thread, and mdepthStock is
                // read when the queued task runs, not when it is scheduled.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showMarketDepth(mdepthStock);
                    }
                });
            }
            try {
                // An interruption is caught and ignored, so the loop carries on with the next
                // tick.
                Thread.sleep(5000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the window that was constructed last, or null if none has been built yet.
     */
    public static DepthWindow getSharedInstance() {
        return self;
    }
}
