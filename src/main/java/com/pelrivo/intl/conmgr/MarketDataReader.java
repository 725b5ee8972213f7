package com.pelrivo.intl.conmgr;

import com.pelrivo.intl.common.Constants;
import com.pelrivo.intl.common.INTLRequest;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.io.IOException;

public class MarketDataReader extends Thread {

    private RealTimeConnector rtConnector;

    public MarketDataReader(RealTimeConnector rtConnector) {
        this.rtConnector = rtConnector;
        setPriority(Thread.NORM_PRIORITY + 3);
        start();
    }

    @Override
    public void run() {
        System.out.println("<MarketDataReader> run");
        ThreadCounter.count++;
        while (true) {
            if (rtConnector.isConnected) {
                read();
            } else {
                sleepThread(1000);
            }
        }
    }

    private void read() {
        int iAscii;
        com.pelrivo.regional.system.StringBuilder token;
        String key;
        String[] st;
        while (rtConnector.isConnected) {
            try {
                // 27 starts a frame, 25 ends a field, 26 ends a record
                iAscii = rtConnector.readInt();
                if (iAscii != 27) {
                    continue;
                }
                key = null;
                st = null;
                token = new com.pelrivo.regional.system.StringBuilder();
                iAscii = rtConnector.readInt();
                while (iAscii != 25) {
                    token.append((char) iAscii);
                    iAscii = rtConnector.readInt();
                }
                int objType = Integer.parseInt(token.toString());
                token = null;
                switch (objType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 26:
                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = rtConnector.readInt();
                        while (iAscii != 26) {
                            token.append((char) iAscii);
                            iAscii = rtConnector.readInt();
                        }
                        MarketDataStore.getSharedInstance().add(objType, token.toString().split("\u0019"));
                        break;

                    case 100:
                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = rtConnector.readInt();
                        while (iAscii != 25 && iAscii != 26) {
                            token.append((char) iAscii);
                            iAscii = rtConnector.readInt();
                        }
                        String sExchange = Constants.getExchange(token.toString());
                        MarketDataStore.getSharedInstance().initializeINTLExchange(sExchange);
                        break;
                    case 74:
                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = rtConnector.readInt();
                        while (iAscii != 26) {
                            token.append((char) iAscii);
                            iAscii = rtConnector.readInt();
                        }
                        Constants.setExchangeList(token.toString());
                        break;
                    case 84:
                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = rtConnector.readInt();
                        while (iAscii != 26) {
                            token.append((char) iAscii);
                            iAscii = rtConnector.readInt();
                        }
                        st = token.toString().split("\u0019");
                        byte connectStatus = Byte.parseByte(st[0]);
                        if (connectStatus == 'b') {
                            rtConnector.setAuthentictionStatus(true);
                            key = st[1];
                            Settings.sessionID = st[2];
                            //Start Graph Data Handler
                            BackLogConnector graphDataHandler = new BackLogConnector(rtConnector, key);
                        } else {
                            rtConnector.setAuthentictionStatus(false);
                            if (Settings.isConsoleOutEnabled) {
                                System.out.println("SCM Authentication Failed...");
                            }
                        }
                        token = null;
                        break;
                    case 81:
                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = rtConnector.readInt();
                        while (iAscii != 26) {
                            token.append((char) iAscii);
                            iAscii = rtConnector.readInt();
                        }
                        processValidateResponse(token.toString());
                        break;

                    default: //else discard the characters
                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = rtConnector.readInt();
                        while (iAscii != 26) {
                            token.append((char) iAscii);
                            iAscii = rtConnector.readInt();
                        }
                }
            } catch (IOException ioe) {
                rtConnector.close("IO EXCEPTION while Reading Data from Server Real Time Port");
            } catch (Exception e) {
                LogManager.addToServerLog("Error - Formating data from Server Market Data Port.");
            }
        }
        token = null;
        key = null;
        st = null;
    }

    public void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }

    private void processValidateResponse(String sFrame) {
        String fields[] = sFrame.split("\u0019");
        INTLRequest intlReq = (INTLRequest) RequestManager.serverRequests.remove(fields[0]);
        String symbol = fields[1];
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
        int count = 2;
        String header = "63\u0002" + intlReq.sReqID;
        while (count < fields.length) {
            String instrumentType = fields[count];
            count++;
            String exchange = fields[count];
            count++;
            String description = fields[count] + "|" + fields[count];
            count++;
            count++;
            count++;
            sb.append("\u0019" +
                    exchange + "\u0018" +
                    symbol + "\u0018" +
                    instrumentType + "\u0018" +
                    "" + "\u0018" +
                    description + "\u0018" + "" +
                    "\u0018" + "" + "\u0018" +
                    symbol + "\u0018" +
                    symbol + "|" + symbol);
        }
        MarketDataStore.getSharedInstance().addSymbol(symbol, sb.toString());
        intlReq.client.addToOutBox(intlReq.sPrefix + header + sb.toString());
        fields = null;
        intlReq = null;
        symbol = null;
        sb = null;
        String instrumentType = null;
        String exchange = null;
        String description = null;
        header = null;

    }
}
