package com.pelrivo.regional.datastore;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.OHLC;
import com.pelrivo.regional.data.OptionList;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.datamgr.TradeFileWriter;
import com.pelrivo.regional.listener.Timer;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Settings;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ExchangeDataStore implements Serializable {

    private int dbUpdatedTradeCount = 0;

    public String exchange = null;
    public String exchangeCode = null;
    public Market market = null;
    
    private Hashtable<String, Index> indexList;
    private Hashtable<String, OptionList> optionListObjects;
    private Hashtable<String, ArrayList> tradeList;
    private Hashtable<String, ArrayList> combinedTradeList;
    private Hashtable<String, ArrayList> OHLCList;
    private Hashtable<String, String> optionListStore;
    private List tradeLinkedList;
    private long lastTradeSequence = 0;
    private long lastTandSequence = 0;
    private long lastOHLCSequence = 0;
    private int TRADE_SEQUENCE = 0;
    /**
     * Being transient, zipstore is not serialized with the store and is null after deserialization
     * until set again.
     */
    private transient ZipStore zipstore = null;
    
    /**
     * Parses an index frame into the stored Index and creates it on first sight. It then queues
     * frame types 4 and 217 to clients, or writes to the database on server 9. It returns null for
     * a null symbol or when any step throws, and an Index created before the failure stays in
     * indexList.
     */
    private Index processIndex(String sSymbol, String sData, int decCorrFactor, int iInstType) {
        Index   index = null;
        Index   prevIndex = null;
        String  sOutFrame = null;
        try {

            if (sSymbol == null) {
                return null;
            }
            index = (Index) indexList.get(sSymbol);
            if (index == null) {
                index = new Index(exchange, exchangeCode, sSymbol, decCorrFactor, iInstType);
                indexList.put(sSymbol, index);
            } else {
                //This code is included to clone the corrf value
                //to avoid the impact from some old frames comes to us with
                //older correction factors.
                index.decimalCorrFactor = decCorrFactor;
                // The clone is taken after the correction factor is set and before processFrame,
                // so prevIndex holds the state before this frame. On a symbol's first frame
                // prevIndex stays null.
                prevIndex = (Index) index.clone();
            }
            index.processFrame(sData.split("\u0019"));
           
            if (Settings.server != 9) {
                sOutFrame = index.getFrame(4, prevIndex, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    
                    if(index==null)
                        sendToClients(4, exchange, sSymbol, sOutFrame,0,null,index.instrumentType);
                    else
                        addToClientsQueue(4, exchange, sSymbol, sOutFrame,0,null,index.instrumentType);
                    
                    sOutFrame = null;
                }
                
                // Both frames come from the same update, and each is queued only when getFrame
                // returns one.
                sOutFrame = index.getFrame(217, prevIndex, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    if(index==null)
                        sendToClients(217, exchange, sSymbol, sOutFrame,0,null,index.instrumentType);
                    else
                        addToClientsQueue(217, exchange, sSymbol, sOutFrame,0,null,index.instrumentType);
                    
                    sOutFrame = null;
                }
            } else {
                this.writeToDB(4, index);
            }
        } catch (Exception e) {
            index = null;
        }
        prevIndex = null;
        sOutFrame = null;
        return index;

    }

    /**
     * Processes an option list frame, sends it to the clients and
     * updates the current option list store.
     */
    private void processOptionListResponse(String sSymbol,int instrType, String sData){
        OptionList opList = null;
        String sOutFrame = null;
        try{
        if (sSymbol == null)
            return;
        // One OptionList per symbol is created on its first frame and reused afterwards.
        opList = optionListObjects.get(sSymbol);
        if (opList == null) {
            opList = new OptionList(exchange, exchangeCode, sSymbol,instrType);
            optionListObjects.put(sSymbol, opList);
        }
        opList.processFrame(sData);
    
         
            if (Settings.server != 9){
            sOutFrame = opList.getFrame();
            if (sOutFrame != null) {
                ToClients.getSharedInstance().add(new ClientMessage(
                    112,
                    exchange, 
                    sSymbol, 
                    sOutFrame,
                    0,
                    opList.iViewType,
                    opList.sReqMonth,
                    opList.iBaseInstrType,
                    opList.iChainType));
                // The option store is updated only when a frame was produced and queued.
                updateOptionStore(opList,sOutFrame);

                updateOptionSymbolList(opList);
            }
            }
           
        }catch(Exception e){
            e.printStackTrace();
            opList= null;
        }finally{
            sOutFrame = null;
            opList = null;
        }
    }

    private void updateOptionStore(OptionList oList, String sFrame) {
        com.pelrivo.regional.system.StringBuilder   sBuilder = new com.pelrivo.regional.system.StringBuilder();

        sBuilder.append(Short.valueOf((short) 112));//0
        sBuilder.append("\u0019");
        sBuilder.append(exchange);//1
        sBuilder.append("\u0019");
        sBuilder.append(oList.sSymbol);
        sBuilder.append("\u0019");
        sBuilder.append(Integer.valueOf(oList.iBaseInstrType));
        sBuilder.append("\u0019");
        sBuilder.append(Integer.valueOf(oList.iChainType));
        sBuilder.append("\u0019");
        sBuilder.append(Integer.valueOf(oList.iViewType));
        sBuilder.append("\u0019");
        sBuilder.append(oList.sMonth);

        optionListStore.put(sBuilder.toString(),sFrame);
        sBuilder = null;
    }

    /**
     * Builds an OHLC record from a frame and files it by symbol. On server 9 records are written
     * to the database instead of being queued to clients. Any exception ends processing without
     * notice.
     */
    private void processOHLC(String sSymbol, String sData, int decCorrFactor, int iInstType) {
        OHLC oOHLC = null;
        ArrayList<OHLC>  ohlcListForSymbol = null;
        OHLC lastOHLC = null;
        OHLC prevOHLC = null;
        OHLC o = null;
        String sOutFrame = null;
        int i = 0;
        int pos = 0;

        try {
            if (sSymbol == null) {
                return ;
            }

            // Symbols already known as indices get instrument type 7 whatever type the caller
            // passed.
            if (indexList.containsKey(sSymbol)) {
                iInstType = 7;
            }

            oOHLC = new OHLC(exchange, exchangeCode, sSymbol, decCorrFactor, iInstType);

            oOHLC.processFrame(sData.split("\u0019"));

            // The highest sequence seen is kept even for records later dropped as duplicates.
            if (oOHLC.sequence > lastOHLCSequence) {
                lastOHLCSequence = oOHLC.sequence;
            }

            ohlcListForSymbol = OHLCList.get(sSymbol);
            if (ohlcListForSymbol == null) {
                ohlcListForSymbol = new ArrayList();
                OHLCList.put(sSymbol, ohlcListForSymbol);
                ohlcListForSymbol.add(oOHLC);
                if (Settings.server != 9) {

                    sOutFrame = oOHLC.getFrame(null, Settings.forSattelite);
                    if (sOutFrame != null) {
                        addToClientsQueue(6, exchange, sSymbol, sOutFrame,0,null,oOHLC.instrumentType);
                        lastOHLC = null;
                        sOutFrame = null;
                    }
                } else {
                    writeToDB(6, oOHLC);
                }
            } else {
                // A symbol's list is always created with one element, so it is not empty here.
                lastOHLC = ohlcListForSymbol.get(ohlcListForSymbol.size() - 1);
                // Each symbol's list is kept in ascending time order. An older record goes in
                // front of the first stored record whose time is not earlier. A record whose time
                // equals a stored one, including the last, is dropped.
                if (lastOHLC.time > oOHLC.time) {
                    // Out-of-order record: insert it at its time position
                    for (i = 0; i < ohlcListForSymbol.size(); i++) {
                        o = ohlcListForSymbol.get(i);
                        pos = i;
                        if (oOHLC.time <= o.time) {
                            break;
                        }
                        prevOHLC = o;
                    }

                    // prevOHLC is the record just before the insert position, or null when the new
                    // record goes to the head of the list.
                    oOHLC.processFrame(prevOHLC);
                    // The loop stops at the first record whose time is not earlier than the new
                    // one, so the new record lands at pos, and equal times add nothing.
                    if (oOHLC.time > o.time) {
                        ohlcListForSymbol.add(pos + 1, oOHLC);
                        this.sendOHLC(oOHLC);
                    } else if (oOHLC.time < o.time) {
                        ohlcListForSymbol.add(pos, oOHLC);
                        this.sendOHLC(oOHLC);
                    }
                } else if (lastOHLC.time < oOHLC.time) {
                    oOHLC.processFrame(lastOHLC);
                    ohlcListForSymbol.add(oOHLC);

                    if (Settings.server != 9) {

                        if (Settings.analyser == true)
                            lastOHLC = null;

                        sOutFrame = oOHLC.getFrame(null, Settings.forSattelite);
                        if (sOutFrame != null) {
                            addToClientsQueue(6, exchange, sSymbol, sOutFrame,0,null,oOHLC.instrumentType);
                            lastOHLC = null;
                            sOutFrame = null;
                        }
                    } else {
                        writeToDB(6, oOHLC);
                    }
                }
            }
        }catch (Exception e) {
        } finally {
            oOHLC = null;
            ohlcListForSymbol = null;
            lastOHLC = null;
            prevOHLC = null;
            o = null;
            sOutFrame = null;
        }
    }

    /**
     * Same ordering rules as processOHLC for a record that is already built. First and appended
     * records are always queued to clients; only inserted ones go through sendOHLC and its server
     * 9 check.
     */
    private void addOHLC(OHLC oOHLC) {
        ArrayList<OHLC>  ohlcListForSymbol = null;
        OHLC lastOHLC = null;
        OHLC prevOHLC = null;
        OHLC o = null;
        String sOutFrame = null;
     
        int i = 0;
        int pos = 0;

        try {

            ohlcListForSymbol = OHLCList.get(oOHLC.symbol);
            if (ohlcListForSymbol == null) {
                ohlcListForSymbol = new ArrayList();
                OHLCList.put(oOHLC.symbol, ohlcListForSymbol);
                ohlcListForSymbol.add(oOHLC);

                sOutFrame = oOHLC.getFrame(null, Settings.forSattelite);
                if (sOutFrame != null) {
                    addToClientsQueue(6, exchange, oOHLC.symbol, sOutFrame,0,null,oOHLC.instrumentType);
                    lastOHLC = null;
                    sOutFrame = null;
                }
            } else {
                lastOHLC = ohlcListForSymbol.get(ohlcListForSymbol.size() - 1);
                if (lastOHLC.time > oOHLC.time) {
                    for (i = 0; i < ohlcListForSymbol.size(); i++) {
                        o = ohlcListForSymbol.get(i);
                        pos = i;
                        if (oOHLC.time <= o.time) {
                            break;
                        }
                        prevOHLC = o;
                    }

                    oOHLC.processFrame(prevOHLC);
                    if (oOHLC.time > o.time) {
                        ohlcListForSymbol.add(pos + 1, oOHLC);
                        this.sendOHLC(oOHLC);
                    } else if (oOHLC.time < o.time) {
                        ohlcListForSymbol.add(pos, oOHLC);
                        this.sendOHLC(oOHLC);
                    }
                }
                else if (lastOHLC.time < oOHLC.time) {
                    oOHLC.processFrame(lastOHLC);
                    ohlcListForSymbol.add(oOHLC);

                    sOutFrame = oOHLC.getFrame(null, Settings.forSattelite);
                    if (sOutFrame != null) {
                        addToClientsQueue(6, exchange, oOHLC.symbol, sOutFrame,0,null,oOHLC.instrumentType);
                        lastOHLC = null;
                        sOutFrame = null;
                    }

                }
            } 
        } catch (Exception e) {
        } finally {
            oOHLC = null;
            ohlcListForSymbol = null;
            lastOHLC = null;
            prevOHLC = null;
            o = null;
            sOutFrame = null;
        }
    }
    /**
     * Queues an out-of-order OHLC record to clients as type 6, or writes it to the database on
     * server 9.
     */
    private void sendOHLC(OHLC oOHLC)
    {
        String  sOutFrame = null;
        if (Settings.server != 9) {
            sOutFrame = oOHLC.getFrame(null, Settings.forSattelite);
            if (sOutFrame != null) {
              
                addToClientsQueue(6, exchange, oOHLC.symbol, sOutFrame,0,null,oOHLC.instrumentType);
                
            }
            sOutFrame = null;
        } else {
            writeToDB(6, oOHLC);
        }
    }

    /**
     * Builds a trade from a frame and files it by symbol. Any exception ends processing without
     * notice.
     */
    private void processTrade(String sSymbol, String sData, int decCorrFactor, String sMktCenter, int iInstType) {
        Trade oTrade = null;
        ArrayList<Trade> tradeListForSymbol = null;
        Trade lastTrade = null;
        Trade prevTrade = null;
        Trade t = null;
        String sOutFrame = null;
        int i = 0;
        int pos = 0;
        boolean isAdded = false;
        try {
            // Create the trade object, add it to the list and write it to the clients
            oTrade = new Trade(exchange, exchangeCode, sSymbol, decCorrFactor, iInstType);

            oTrade.processFrame(sData.split("\u0019"));

            oTrade.marketCenter = sMktCenter;

            if(Settings.server==2){
            // On server 2 the store numbers trades itself and overrides the parsed sequence. The
            // counter is shared by all symbols, so the first trade gets 1 and each later trade is
            // higher than any stored one, which makes it append to its symbol's list.
            TRADE_SEQUENCE++;
            oTrade.sequance = TRADE_SEQUENCE;
            Timer.setTime(exchange, oTrade.tradeTime);
            }
            
            if (oTrade.sequance > lastTandSequence) {
                lastTandSequence = oTrade.sequance;
            }

            // check the list if its null then create it/Add to the list, write to client
            tradeListForSymbol = tradeList.get(sSymbol);
            if (tradeListForSymbol == null) {
                tradeListForSymbol = new ArrayList();
                tradeList.put(sSymbol, tradeListForSymbol);      
                tradeLinkedList.add(oTrade);
                tradeListForSymbol.add(oTrade);
                if (Settings.server != 9) {
                    sOutFrame = oTrade.getFrame(10, null, Settings.forSattelite);
                    if (sOutFrame != null) {
                       addToClientsQueue(10, exchange, sSymbol, sOutFrame,0,oTrade.marketCenter,oTrade.instrumentType);
                        prevTrade = null;
                        sOutFrame = null;
                    }
                }else{
                    writeToDB(10,oTrade);
                }

                // On server 2 only first and appended trades feed the combined list and the OHLC
                // builder. Inserted older trades do not.
                if(Settings.server==2 && oTrade!=null){
                       
                       // combineTrade gets a clone instead of the trade held in tradeList.
                       this.combineTrade((Trade) oTrade.clone());
                      if(Settings.isCumulativeIndexVolumesPresent)
                        processCumulativeOHLC(oTrade.symbol,oTrade.tradeTime,oTrade.tradePrice,oTrade.tradeQuantity,10,decCorrFactor,iInstType,oTrade.transactionType);
                      else
                        processOHLC(oTrade.symbol,oTrade.tradeTime,oTrade.tradePrice,oTrade.tradeQuantity,10,decCorrFactor,iInstType,oTrade.transactionType);

                }
            } else {
                lastTrade = tradeListForSymbol.get(tradeListForSymbol.size() - 1);
                // Per-symbol trades are kept in ascending sequence order, and a trade whose
                // sequence equals a stored one is neither inserted nor sent. tradeLinkedList
                // instead collects stored trades in arrival order.
                if (lastTrade.sequance > oTrade.sequance) {
                    for (i = 0; i < tradeListForSymbol.size(); i++) {
                        t = tradeListForSymbol.get(i);
                        pos = i;
                        if (oTrade.sequance <= t.sequance) {
                            break;
                        }
                        prevTrade = t;
                    }

                    oTrade.processFrame(prevTrade);
                    if (oTrade.sequance > t.sequance) {
                        tradeListForSymbol.add(pos + 1, oTrade);
                        tradeLinkedList.add(oTrade);
                        isAdded = true;
                    } else if (oTrade.sequance < t.sequance) {
                        tradeListForSymbol.add(pos, oTrade);
                        tradeLinkedList.add(oTrade);
                        isAdded = true;
                    }

                    // Inserted trades reach clients only on a back-office server that is not
                    // server 9. Every other case writes them to the database.
                    if (Settings.server != 9 && Settings.isBackOfficeServer==true) {
                        if (isAdded == true) {
                            sOutFrame = oTrade.getFrame(10, null, Settings.forSattelite);
                            if (sOutFrame != null) {
                                addToClientsQueue(10, exchange, sSymbol, sOutFrame,0,oTrade.marketCenter,oTrade.instrumentType);
                                prevTrade = null;
                                sOutFrame = null;
                            }
                        }
                    } else {
                        writeToDB(10,oTrade);
                    }
                } else if (lastTrade.sequance < oTrade.sequance) {
                    oTrade.processFrame(lastTrade);
                    tradeListForSymbol.add(oTrade);

                    prevTrade = lastTrade;
                    tradeLinkedList.add(oTrade);
                    if (Settings.server != 9) {
                        // Appended trades are framed against the previous last trade. First and
                        // inserted trades are framed with no previous trade.
                        sOutFrame = oTrade.getFrame(10, lastTrade, Settings.forSattelite);
                        if (sOutFrame != null) {
                            addToClientsQueue(10, exchange, sSymbol, sOutFrame,0,oTrade.marketCenter,oTrade.instrumentType);
                            lastTrade = null;
                            sOutFrame = null;
                        }
                    }else{
                        writeToDB(10, oTrade);
                    }

                    if(Settings.server==2 && oTrade!=null){

                       this.combineTrade((Trade) oTrade.clone());
                      if(Settings.isCumulativeIndexVolumesPresent)
                        processCumulativeOHLC(oTrade.symbol,oTrade.tradeTime,oTrade.tradePrice,oTrade.tradeQuantity,10,decCorrFactor,iInstType,oTrade.transactionType);
                      else
                        processOHLC(oTrade.symbol,oTrade.tradeTime,oTrade.tradePrice,oTrade.tradeQuantity,10,decCorrFactor,iInstType,oTrade.transactionType);
                     
                   }
                }

            }
        } catch (Exception e) {
           
        }finally {
            oTrade = null;
            lastTrade = null;
            prevTrade = null;
            tradeListForSymbol = null;
            sOutFrame = null;
            t = null;
        }

    }

    /**
     * Writes the day's trades only when the market status is not 2 and the trade count has changed
     * since the last write. Example: after writing 120 trades the count is 120. Another call with
     * 120 trades does nothing, while one with 125 writes again and stores 125.
     */
    public void writeDailyTradesToDB() {
        try {
            if (market.marketStatus == 2) {
                return;
            }
            if(tradeLinkedList.size()>0) {

                if(tradeLinkedList.size()!=dbUpdatedTradeCount){
                    new TradeFileWriter(exchange,market.marketDate,getDailyTradeZip(),tradeLinkedList.size());
                    dbUpdatedTradeCount = tradeLinkedList.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends without any sequence check. Each trade goes to the zip store, keyed by its sequence,
     * before it is queued to clients as type 2.
     */
    private void addCombinedTrade(Trade t) {
        ArrayList<Trade> tradeListForSymbol = null;
        String  sOutFrame = null;

        if (t == null)
            return;
        try{

        tradeListForSymbol = combinedTradeList.get(t.symbol);
        if (tradeListForSymbol == null) {
            tradeListForSymbol = new ArrayList();
            combinedTradeList.put(t.symbol, tradeListForSymbol);
             tradeListForSymbol.add(t);
             addToCombinedTradeLinkedList(t);
            
            sOutFrame = t.getFrame(2,null,Settings.forSattelite);
            if(sOutFrame!=null){
                zipstore.addTrade(t.sequance,sOutFrame);
                addToClientsQueue(2, exchange, t.symbol, sOutFrame, 0,t.marketCenter,t.instrumentType);
            }
        }else{
           tradeListForSymbol.add(t);
            addToCombinedTradeLinkedList(t);

            sOutFrame = t.getFrame(2,null,Settings.forSattelite);
            if(sOutFrame!=null){
                zipstore.addTrade(t.sequance,sOutFrame);
                addToClientsQueue(2, exchange, t.symbol, sOutFrame, 0, t.marketCenter,t.instrumentType);
            }
        }

        }catch(Exception e){
        }finally{
            tradeListForSymbol = null;
            sOutFrame = null;
        }
    }
    /**
     * Uses the same ordering rules as processTrade for combined trades, which are also recorded in
     * the zip store.
     */
    private void processCombinedTrade(String sSymbol, String sData, int decCorrFactor, String sMktCenter, int iInstType) {
        Trade oTrade = null;
        ArrayList<Trade> tradeListForSymbol = null;
        Trade lastTrade = null;
        Trade prevTrade = null;
        Trade t = null;
        String sOutFrame = null;
        int i = 0;
        int pos = 0;
        boolean isAdded = false;
        try {
            if (sSymbol == null)
                return;
            // Id not null, try to create a Object/Addto the list/Write to client
            oTrade = new Trade(exchange, exchangeCode, sSymbol, decCorrFactor, iInstType);

            oTrade.processFrame(sData.split("\u0019"));

            oTrade.marketCenter = sMktCenter;

            // Tracks the highest sequence seen, including trades that end up only in the zip
            // store.
            if (oTrade.sequance > lastTradeSequence) {
                lastTradeSequence = oTrade.sequance;
            }

            // check the list if its null then create it/Add to the list, write to client
            tradeListForSymbol = combinedTradeList.get(sSymbol);
            if (tradeListForSymbol == null) {
                tradeListForSymbol = new ArrayList();
                 combinedTradeList.put(sSymbol, tradeListForSymbol);
                 addToCombinedTradeLinkedList(oTrade);
                 tradeListForSymbol.add(oTrade);
                if (Settings.server != 9) {
                    sOutFrame = oTrade.getFrame(2, null, Settings.forSattelite);
                    if (sOutFrame != null) {
                       zipstore.addTrade(oTrade.sequance,sOutFrame);
                       addToClientsQueue(2, exchange, sSymbol, sOutFrame,oTrade.sequance,oTrade.marketCenter,oTrade.instrumentType);
                        prevTrade = null;
                        sOutFrame = null;
                    }
                }else{
                    writeToDB(2,oTrade);
                }
            } else {
                lastTrade = tradeListForSymbol.get(tradeListForSymbol.size() - 1);
                if (lastTrade.sequance > oTrade.sequance) {
                    for (i = 0; i < tradeListForSymbol.size(); i++) {
                        t = tradeListForSymbol.get(i);
                        pos = i;
                        if (oTrade.sequance <= t.sequance) {
                            break;
                        }
                        prevTrade = t;
                    }
                    oTrade.processFrame(prevTrade);
                    // The raw-data frame goes to the zip store before the duplicate check, so a
                    // trade that repeats a stored sequence is still recorded there.
                    zipstore.addTrade(oTrade.sequance,oTrade.getFrame(sData));
                    // A trade with an already stored sequence is not added again
                    if(oTrade.sequance!=t.sequance) {
                    if (oTrade.sequance > t.sequance) {
                        tradeListForSymbol.add(pos + 1, oTrade);
                        addToCombinedTradeLinkedList(oTrade);
                        isAdded = true;
                    } else if (oTrade.sequance < t.sequance) {
                        tradeListForSymbol.add(pos, oTrade);
                        addToCombinedTradeLinkedList(oTrade);
                        isAdded = true;
                    }

                    // Server 8 is also kept from sending inserted combined trades to clients.
                    if (Settings.server != 9 && Settings.isBackOfficeServer==true && Settings.server!=8) {
                        if (isAdded == true) {
                            sOutFrame = oTrade.getFrame(2, null, Settings.forSattelite);
                            if (sOutFrame != null) {
                                addToClientsQueue(2, exchange, sSymbol, sOutFrame,oTrade.sequance,oTrade.marketCenter,oTrade.instrumentType);
                            }
                        }
                    } else {
                        writeToDB(10,oTrade);
                    }
                    }
                    oTrade = null;
                } else if (lastTrade.sequance < oTrade.sequance) {
                    oTrade.processFrame(lastTrade);
                    tradeListForSymbol.add(oTrade);
                    addToCombinedTradeLinkedList(oTrade);
                    if (Settings.server != 9) {

                         // In analyser mode the appended trade is framed without the previous
                         // trade.
                         if (Settings.analyser == true) {
                            lastTrade = null;
                        }
                        sOutFrame = oTrade.getFrame(2, lastTrade, Settings.forSattelite);
                        if (sOutFrame != null) {
                            zipstore.addTrade(oTrade.sequance,sOutFrame);
                            addToClientsQueue(2, exchange, sSymbol, sOutFrame,oTrade.sequance,oTrade.marketCenter,oTrade.instrumentType);
                            lastTrade = null;
                            sOutFrame = null;
                        }
                    }else{
                        writeToDB(2, oTrade);
                    }

                }else{
                   // A trade whose sequence equals the last stored one is only recorded in the zip
                   // store.
                   zipstore.addTrade(oTrade.sequance,oTrade.getFrame(sData));
                }

            }
        } catch (Exception e) {
           
        }finally {
            oTrade = null;
            lastTrade = null;
            prevTrade = null;
            tradeListForSymbol = null;
            sOutFrame=null;
            t = null;
        }
    }

}
