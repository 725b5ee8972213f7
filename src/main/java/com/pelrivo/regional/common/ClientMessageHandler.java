package com.pelrivo.regional.common;

import com.pelrivo.intl.common.INTLRequest;
import com.pelrivo.intl.conmgr.RequestManager;
import com.pelrivo.regional.data.VasEvent;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.listener.SharedMethods;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.StringBuilder;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;
import oracle.jdbc.OracleTypes;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.GregorianCalendar;

public class ClientMessageHandler {
    private static ClientMessageHandler self = null;
    private int vasCount = 0;

    public static ClientMessageHandler getSharedInstance() {
        if (self == null) {
            self = new ClientMessageHandler();
        }
        return self;
    }

    public String getCompanyProfile(String sValue) {
        String[] sData = sValue.split("\u0019");
        StringBuilder sFrame = new StringBuilder("76\u0002" + sValue);
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;
        String sBody;

        try {
            if (Settings.isOracleContentDB) {
                call = dbConnector.getCallableStatement("{call SP_GET_COMP_PROFILE(?,?,?)}");
                call.setString(1, sData[0]);
                call.setString(2, sData[1]);
                call.registerOutParameter(3, OracleTypes.CURSOR);
                call.executeQuery();
                rs = (ResultSet) call.getObject(3);
            } else {
                call = dbConnector.getCallableStatement("{call ESP_GET_COMP_PROFILE(?,?)}");
                call.setString(1, sData[0]);
                call.setString(2, sData[1]);
                rs = call.executeQuery();
            }
            if (rs.next()) {
                sBody = rs.getString("MSG");
                if (sBody != null) {
                    if (sBody.indexOf("\n") > -1) {
                        sBody = sBody.replaceAll("\n", "");
                    }
                    sBody = UnicodeToNative.getCompressedUnicodeString(sBody);
                    if (sBody == null)
                        sBody = " ";
                    sFrame.append("\u0019" + sBody);
                } else
                    sFrame.append("\u0019");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                call.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        sFrame.append('\u0003');
        sData = null;
        dbConnector = null;
        call = null;
        rs = null;
        sBody = null;
        return sFrame.toString();
    }

    public void validateIntlSymbol(Client client, String sPrefix, String[] sData) {
        String sResult = MarketDataStore.getSharedInstance().validateSymbol(sData[0]);
        if (sResult != null) {
            String sFrame = "63\u0002" + sData[1] + sResult;
            client.addToOutBox(sPrefix + sFrame);
        } else {
            INTLRequest intlReq = new INTLRequest();
            String sReqID = "" + RequestManager.getRequestID();
            intlReq.sPrefix = sPrefix;
            intlReq.sReqID = sData[1];
            intlReq.client = client;
            RequestManager.serverRequests.put(sReqID, intlReq);
            ToServer.getRealTimeRequestQueue().add("\u001b81\u0019" + sData[0] + "\u0019" + sReqID + "\u001a");
            intlReq = null;
        }
        String sFrame = null;
        sResult = null;
        String sReqID = null;
    }

    public String symbolSearch(String[] sData) {
        StringBuilder response = new StringBuilder(16);
        StringBuilder body = new StringBuilder(16);
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        ResultSet rs = null;
        int count = 0;
        int more = 0;
        int blockSize = 0;
        String field = null;
        String symbol = null;

        try {
            if (Settings.isOracleDriver) {
                call = dbConnector.getCallableStatement("{call SP_SYMBOL_SEARCH(?,?,?,?,?,?,?,?)}");
                call.setString(1, sData[0]);
                call.setInt(2, Integer.parseInt(sData[1]));
                call.setString(3, UnicodeToNative.getNativeString(sData[2]));
                call.setInt(4, Integer.parseInt(sData[3]));
                call.setInt(5, Integer.parseInt(sData[4]));
                call.setString(6, sData[5]);
                call.registerOutParameter(7, Types.INTEGER);
                call.registerOutParameter(8, OracleTypes.CURSOR);
                call.executeQuery();
                rs = (ResultSet) call.getObject(8);
            } else {
                call = dbConnector.getCallableStatement("{call ESP_SYMBOL_SEARCH(?,?,?,?,?,?,?)}");
                call.setString(1, sData[0]);
                call.setInt(2, Integer.parseInt(sData[1]));
                call.setString(3, UnicodeToNative.getNativeString(sData[2]));
                call.setInt(4, Integer.parseInt(sData[3]));
                call.setInt(5, Integer.parseInt(sData[4]));
                call.setString(6, sData[5]);
                call.registerOutParameter(7, Types.INTEGER);
                rs = call.executeQuery();
            }
            blockSize = call.getInt(7);

            while (rs.next()) {
                count++;
                if (count > blockSize) {
                    more = 1;
                    break;
                }

                body.append("\u0019");
                body.append(rs.getString("Exchange"));
                body.append("\u0018");
                symbol = rs.getString("Symbol");
                body.append(symbol);
                body.append("\u0018");
                body.append(rs.getString("InstrumentType"));
                body.append("\u0018");
                field = rs.getString("Category");
                if (field != null)
                    body.append(field);
                body.append("\u0018");
                body.append(rs.getString("Description_1"));
                body.append("\u0018");
                field = rs.getString("Sector");
                if (field != null)
                    body.append(field);
                body.append("\u0018");
                field = rs.getString("Currency");
                if (field != null)
                    body.append(field);
                body.append("\u0018");
                field = rs.getString("SymbolCode");
                if (field != null)
                    body.append(field);
                else
                    body.append(symbol);
                body.append("\u0018");
                field = rs.getString("ShortDescription_1");
                if (field != null)
                    body.append(field);
                else
                    body.append(symbol + "|" + symbol);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.addToDBLog("<CMH> Error at symbolSearch : " + e.getMessage());
            more = 0;
            body = new StringBuilder(16);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                call.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            call = null;
            rs = null;
            dbConnector = null;
        }

        response.append("69\u0002" + more);
        response.append(body.toString());
        field = null;
        symbol = null;
        body = null;

        return response.toString();
    }

    /**
     * handle International symbol searches from the clients
     */
    public void INTLSymbolSearch(Client client, String sPrefix, String[] sData) {
        INTLRequest intlReq = new INTLRequest();
        String sReqID = "" + RequestManager.getRequestID();
        intlReq.sPrefix = sPrefix;
        intlReq.sReqID = sData[1];
        intlReq.client = client;
        RequestManager.serverRequests.put(sReqID, intlReq);
        try {
            ToServer.getRealTimeRequestQueue().add("\u001b45\u0019" + sReqID + "\u0019" + sData[3] + "\u0019" + sData[0] + "\u0019" + sData[1] + "\u0019" +
                    UnicodeToNative.getUnicodeString(sData[2]) + "\u0019" + sData[5] + "\u0019" + sData[4] + "\u001a");
        } catch (Exception e) {
            LogManager.addToDBLog("<CMH> Error at INTLSymbolSearch : " + e.getMessage());
        }
        intlReq = null;
        sReqID = null;
        String sFrame = null;
        String sResult = null;
    }

    /**
     * Handle local symbol validation.
     */
    public String validateSymbol(String[] sData) {
        String sMC = null;
        String sSymbol = null;
        String sExch = null;
        String sLan = null;
        int iInstrumentType = 0;
        StringBuilder sBuilder = new StringBuilder();
        boolean isMktCenter = false;

        int pos = sData[0].lastIndexOf(".");
        try {
            sLan = sData[3];
        } catch (Exception e) {
        }
        try {
            iInstrumentType = Integer.parseInt(sData[4]);
        } catch (Exception e) {
        }
        sExch = sData[2].trim();
        if (pos > 0) {
            sMC = sData[0].substring(pos + 1).toLowerCase();
            sSymbol = sData[0].substring(0, pos);
            isMktCenter = validateMktCenter(sMC);
            if (!isMktCenter) {
                sSymbol = sData[0];
                sMC = null;
            }
        } else {
            sSymbol = sData[0];
            sMC = null;
        }

        sBuilder.append(validateCompleteSymbol(sSymbol, sData[1], sMC, sLan, sExch, iInstrumentType));
        return sBuilder.toString();
    }

    /**
     * Generate the response for symbol validations
     */
    public String validateCompleteSymbol(String symbol, String data, String mc, String lan, String exch, int instrType) {
        String sFrame = null;
        String sResult = null;
        StringBuilder sBuilder = null;
        StringBuilder sBuilder2 = new StringBuilder();
        sBuilder2.append(symbol);
        if (mc != null) {
            sBuilder2.append(".");
            sBuilder2.append(mc);
        }
        if (exch != null) {
            sBuilder2.append("\u0019");
            sBuilder2.append(exch);
            if (exch.equalsIgnoreCase("*")) {
                exch = null;
            }
        }
        if (lan != null) {
            sBuilder2.append("\u0019");
            sBuilder2.append(lan);
        }
        if (instrType != -1) {
            sBuilder2.append("\u0019");
            sBuilder2.append(instrType);
        }
        sFrame = "63\u0002" + data;
        sResult = MarketDataStore.getSharedInstance().validateSymbol(sBuilder2.toString());
        if (sResult == null) {
            DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
            CallableStatement call = null;
            ResultSet rs = null;
            sResult = "";
            try {
                if (Settings.isOracleDriver) {
                    call = dbConnector.getCallableStatement("{call SP_VALIDATE_SYMBOL(?,?,?,?,?, ?,?)}");
                    call.setString(1, "\u0018");
                    call.setString(2, symbol);
                    call.setString(3, mc);
                    call.setString(4, lan);
                    call.setString(5, exch);
                    call.setInt(6, instrType);
                    call.registerOutParameter(7, OracleTypes.CURSOR);
                    call.executeQuery();
                    rs = (ResultSet) call.getObject(7);
                } else {
                    call = dbConnector.getCallableStatement("{call ESP_VALIDATE_SYMBOL(?,?,?,?,?, ?)}");
                    call.setString(1, "\u0018");
                    call.setString(2, symbol);
                    call.setString(3, mc);
                    call.setString(4, lan);
                    call.setString(5, exch);
                    call.setInt(6, instrType);
                    rs = call.executeQuery();
                }
                while (rs.next()) {
                    sBuilder = new StringBuilder();
                    sBuilder.append(sResult);
                    sBuilder.append("\u0019");
                    sBuilder.append(rs.getString(1));
                    sResult = sBuilder.toString();
                    sBuilder = null;
                }
                MarketDataStore.getSharedInstance().addSymbol(sBuilder2.toString(), sResult);
                sFrame = sFrame + sResult;
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.addToDBLog("<CMH> Error at validateSymbol : " + e.getMessage());
            } finally {
                try {
                    if (rs != null)
                        rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    call.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                call = null;
                rs = null;
                dbConnector = null;
            }
            call = null;
            rs = null;
            dbConnector = null;
        } else {
            sFrame = sFrame + sResult;
        }
        sResult = null;
        sBuilder = null;
        sBuilder2 = null;
        return sFrame;
    }

    //Process the announcement body
    public String processAnnouncementBodyRequest(String[] sData) {
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sBody = "";
        String sBodyField = null;
        StringBuilder sBuilder = null;
        try {
            if(sData[2].equals(Settings.LANG_1_ID)){
                /*English*/
                stmt = dbconnector.getConnection().prepareStatement("SELECT AnnDescription_1 FROM " +
                        "ESP_ANNOUNCEMENTS_HISTORY_VIEW " +
                        "WHERE ExchangeCode = ? AND " +
                        "ID = ?");
                sBodyField = "AnnDescription_1";
            }else{
                /*Arabic*/
                stmt = dbconnector.getConnection().prepareStatement("SELECT AnnDescription_2 FROM " +
                        "ESP_ANNOUNCEMENTS_HISTORY_VIEW " +
                        "WHERE ExchangeCode = ? AND " +
                        "ID = ?");
                sBodyField = "AnnDescription_2";
            }
            stmt.setString(1, sData[0]);
            stmt.setLong(2, Long.parseLong(sData[1].trim()));
            rs = stmt.executeQuery();

            if (rs.next()) {
                sBody = rs.getString(sBodyField);
                sBody = UnicodeToNative.getUnicodeString(sBody);
            }
        } catch (Exception e) {
            LogManager.addToDBLog("<CMH> Error at processAnnouncementBodyRequest : " + e.getMessage());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        dbconnector = null;
        stmt = null;
        rs = null;
        sBodyField = null;

        sBuilder = new StringBuilder();
        sBuilder.append((short) 60);
        sBuilder.append("\u0002");
        sBuilder.append(sData[0]);
        sBuilder.append("\u0019");
        sBuilder.append(sData[1]);
        sBuilder.append("\u0019");
        sBuilder.append(sBody);

        return sBuilder.toString();
    }

    /**
     * Process an announcement body request from the client
     */
    public String sendAnnouncementBody(String[] sData) {
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;
        String sBody = " ";
        String sBodyField = null;
        StringBuilder sBuilder = null;
        try {
            if (Settings.isOracleContentDB) {
                call = dbconnector.getCallableStatement("{call SP_GET_ANN_BODY(?,?,?,?)}");
                call.setString(1, sData[2].trim());
                call.setString(2, sData[0].trim());
                call.setLong(3, Long.parseLong(sData[1].trim()));
                call.registerOutParameter(4, OracleTypes.CURSOR);
                call.executeQuery();
                rs = (ResultSet) call.getObject(4);
            } else {
                call = dbconnector.getCallableStatement("{call ESP_GET_ANN_BODY(?,?,?)}");
                call.setString(1, sData[2].trim());
                call.setString(2, sData[0].trim());
                call.setLong(3, Long.parseLong(sData[1].trim()));
                rs = call.executeQuery();
            }

            if (rs.next()) {
                sBody = rs.getString("BODY");
                sBody = UnicodeToNative.getCompressedUnicodeString(sBody);
            }
        } catch (Exception e) {
            sBody = " ";
            LogManager.addToDBLog("<CMH> Error at sendAnnouncementBody : " + e.getMessage());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                call.close();
            } catch (Exception e) {
            }
        }
        dbconnector = null;
        call = null;
        rs = null;
        sBodyField = null;
        if (sBody == null)
            sBody = " ";

        sBuilder = new StringBuilder();
        sBuilder.append((short) 82);
        sBuilder.append("\u0002");
        sBuilder.append(sData[0]); // exchange code
        sBuilder.append("\u0019");
        sBuilder.append(sData[1]); // announcement ID
        sBuilder.append("\u0019");
        sBuilder.append(sBody);
        return sBuilder.toString();
    }

    /**
     * Process an announcement search request from the client
     */
    public String announcementSearch(String[] sData) {
        StringBuilder sFrame = new StringBuilder();
        StringBuilder sBody = new StringBuilder();
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;
        int instrumentType = 0;
        int id;
        String exchange;
        String symbol;
        String headline;
        String language = sData[6];
        long time;
        int more;
        String companyName;
        try {
            if (Settings.isOracleContentDB) {
                call = dbConnector.getCallableStatement("{call SP_ANN_SEARCH (?,?,?,?,?,?,?,?,?)}");
                call.setInt(1, Integer.parseInt(sData[0]));
                call.setString(2, sData[6]);
                call.setString(3, sData[1]);
                call.setString(4, sData[2]);
                call.setTimestamp(5, formatAnnTime(sData[3].trim(), 0));
                call.setTimestamp(6, formatAnnTime(sData[4].trim(), 1));
                call.setInt(7, Integer.parseInt(sData[5]));
                call.registerOutParameter(8, Types.INTEGER);
                call.registerOutParameter(9, OracleTypes.CURSOR);
                call.executeQuery();
                rs = (ResultSet) call.getObject(9);
            } else {
                call = dbConnector.getCallableStatement("{call ESP_ANNOUNCEMENT_SEARCH (?,?,?,?,?,?,?,?)}");
                call.setInt(1, Integer.parseInt(sData[0]));
                call.setString(2, sData[6]);
                call.setString(3, sData[1]);
                call.setString(4, sData[2]);
                call.setTimestamp(5, formatAnnTime(sData[3].trim(), 0));
                call.setTimestamp(6, formatAnnTime(sData[4].trim(), 1));
                call.setInt(7, Integer.parseInt(sData[5]));
                call.registerOutParameter(8, Types.INTEGER);
                rs = call.executeQuery();
            }
            int blockSize = call.getInt(8);
            int count = 0;
            while (rs.next()) {
                count++;
                if (count > blockSize) {
                    break;
                }
                id = rs.getInt("ID");
                exchange = rs.getString("EXCHANGECODE");
                symbol = rs.getString("SYMBOL");
                if (symbol != null) {
                    symbol = symbol.trim();
                }
                companyName = UnicodeToNative.getUnicodeString(rs.getString("COMPANY_NAME"));
                if (companyName != null) {
                    companyName = companyName.trim();
                }
                if (exchange.equalsIgnoreCase("CASE")) {
                    time = rs.getTimestamp("TIME").getTime();
                } else {
                    time = rs.getTimestamp("TIME").getTime();
                }
                headline = UnicodeToNative.getUnicodeString(rs.getString("HEADING"));
                if (headline != null) {
                    sBody.append("\u0019");
                    sBody.append(exchange);
                    sBody.append("\u0018");
                    if (symbol != null)
                        sBody.append(symbol);
                    sBody.append("\u0018");
                    if (companyName != null)
                        sBody.append(companyName);
                    sBody.append("\u0018");
                    sBody.append(id);
                    sBody.append("\u0018");
                    sBody.append(time);
                    sBody.append("\u0018");
                    sBody.append(headline);
                    sBody.append("\u0018");
                    sBody.append(language);
                    sBody.append("\u0018");
                    sBody.append(instrumentType);
                }
                symbol = null;
                companyName = null;
                headline = null;
            }
            // more rows than the block size means further results are available
            if (count > blockSize) {
                count--;
                more = 1;
            } else {
                more = 0;
            }
            sFrame = new StringBuilder();
            sFrame.append((short) 67);
            sFrame.append("\u0002");
            sFrame.append(count);
            sFrame.append("\u0019");
            sFrame.append(more);
            sFrame.append(sBody.toString());
        } catch (Exception e) {
            LogManager.addToDBLog("<CMH> Error at announcementSearch : " + e.getMessage());
            sFrame = new StringBuilder();
            sFrame.append((short) 67);
            sFrame.append("\u0002");
            sFrame.append(0);
            sFrame.append("\u0019");
            sFrame.append(0);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                call.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            dbConnector = null;
            call = null;
            rs = null;
        }
        sBody = null;
        exchange = null;
        symbol = null;
        headline = null;
        companyName = null;
        return sFrame.toString();
    }

    /**
     * Build a timestamp for an announcement search from a yyyyMMdd string,
     * at the start of the day for mode 0 and at the end of the day otherwise
     */
    private Timestamp formatAnnTime(String newsTime, int mode) {
        int yyyy = Integer.parseInt(newsTime.substring(0, 4));
        int mm = Integer.parseInt(newsTime.substring(4, 6));
        int dd = Integer.parseInt(newsTime.substring(6, 8));
        GregorianCalendar cal;
        if (mode == 0)
            cal = new GregorianCalendar(yyyy, mm - 1, dd, 0, 0, 0);
        else
            cal = new GregorianCalendar(yyyy, mm - 1, dd, 23, 59, 59);
        Timestamp ts = new Timestamp(cal.getTime().getTime());
        ts.setNanos(0);
        return ts;
    }

    public String processVasEventBodyRequest(String[] sData) {
        String sBody = "";
        StringBuilder sBuilder = null;

        String exchange = sData[0];
        int eventType = Integer.parseInt(sData[1]);
        int eventId = Integer.parseInt(sData[2]);
        String language = sData[3];

        switch (eventType) {
            case 2: // financial calendar event
                sBody = getFinancialCalenderBody(exchange, eventId, language);
                break;
        }

        sBuilder = new StringBuilder();
        sBuilder.append((short) 101);
        sBuilder.append("\u0002");
        sBuilder.append(exchange);
        sBuilder.append("\u0019");
        sBuilder.append(eventType);
        sBuilder.append("\u0019");
        sBuilder.append(eventId);
        sBuilder.append("\u0019");
        sBuilder.append(language);
        sBuilder.append("\u0019");
        sBuilder.append(sBody);

        return sBuilder.toString();
    }

    /**
     * @return - event body
     */
    private String getFinancialCalenderBody(String exchange, int eventId, String language) {
        String sBody = "";

        ExchangeDataStore eds = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange);
        if (eds != null) {
            VasEvent vasEvent = eds.getVasEvent(eventId);
            if (vasEvent != null) {
                try {
                    if (language.equals(Settings.LANG_2_ID)) {
                        sBody = vasEvent.descriptionAr;
                    } else {
                        sBody = vasEvent.descriptionEn;
                    }
                } catch (Exception e) {

                }
            }
        }
        return sBody;
    }

    public String processVasEventSearchRequest(String[] sData) {
        StringBuilder sBody = new StringBuilder();
        StringBuilder sBuilder = null;

        String exchange = sData[0];
        String symbol = sData[1];
        String language = sData[2];

        vasCount = 0;
        sBody.append(getFinancialCalenderEvents(exchange, symbol, language));

        sBuilder = new StringBuilder();
        sBuilder.append((short) 102);
        sBuilder.append("\u0002");
        sBuilder.append(exchange);
        sBuilder.append("\u0019");
        sBuilder.append(symbol);
        sBuilder.append("\u0019");
        sBuilder.append(language);
        sBuilder.append("\u0019");
        sBuilder.append(vasCount);
        sBuilder.append(sBody);

        return sBuilder.toString();
    }

    private String getFinancialCalenderEvents(String exchange, String symbol, String language) {
        StringBuilder sBody = new StringBuilder();

        ExchangeDataStore eds = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange);
        if (eds != null) {
            Enumeration<VasEvent> vasEvents = eds.getVasEventList().elements();
            while (vasEvents.hasMoreElements()) {
                VasEvent vasEvent = vasEvents.nextElement();
                if (vasEvent != null && vasEvent.symbol.equals(symbol)) {
                    try {
                        sBody.append("\u0019");
                        sBody.append(2);
                        sBody.append("\u0018");
                        sBody.append(vasEvent.eventId);
                        sBody.append("\u0018");
                        if (language.equals(Settings.LANG_2_ID)) {
                            sBody.append(vasEvent.eventNameAr);
                        } else {
                            sBody.append(vasEvent.eventNameEn);
                        }
                        sBody.append("\u0018");
                        sBody.append(vasEvent.lastUpdatedDate);
                        vasCount++;
                    } catch (Exception e) {

                    }
                }
            }
        }
        return sBody.toString();
    }

    /**
     * Search stock reports for a given symbol
     */
    public void stockReportSearch(String sPrefix, Client client, String sRequest) {
        String[] sData = sRequest.split("\u0019");
        String exchange = sData[0].split("\u0002")[0];

        StringBuilder sFrame = new StringBuilder("202\u0002");
        StringBuilder sMore = new StringBuilder();
        StringBuilder news = new StringBuilder();
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getVASDB();
        CallableStatement call = null;
        ResultSet rs = null;
        String sReportTitle = null;
        long lReportID = 0;
        String sURL = null;
        int blockSize = 0;
        int count = 0;


        try {
            if (Settings.isOracleVasDB) {
                call = dbconnector.getCallableStatement("{call SP_STOCK_REPORTS_SEARCH(?,?,?,?)}");
                call.setString(1, exchange);
                call.setString(2, sData[1]);
                call.setString(3, "");
                call.registerOutParameter(4, OracleTypes.CURSOR);
                call.executeQuery();
                rs = (ResultSet) call.getObject(4);
            } else {
                call = dbconnector.getCallableStatement("{call ESP_STOCK_REPORTS_SEARCH(?,?,?)}");
                call.setString(1, exchange);
                call.setString(2, sData[1]);
                call.setString(3, "");
                rs = call.executeQuery();
            }
            sFrame.append(exchange);
            sFrame.append("\u0019");
            sFrame.append(sData[1]);
            sFrame.append("\u0019");
            while (rs.next()) {//while loop start
                try {
                    sReportTitle = rs.getString("TYPEDESCRIPTION");
                    lReportID = rs.getLong("REPORT_ID");
                    sURL = rs.getString("URL");
                    sFrame.append(sReportTitle);
                    sFrame.append("\u0018");
                    sFrame.append(lReportID);
                    sFrame.append("\u0018");
                    sFrame.append(sURL);
                    sFrame.append("\u0019");
                } catch (Exception eq) {
                    eq.printStackTrace();
                }
            }
            try {
                rs.close();
                call.close();
            } catch (Exception e) {
                LogManager.addToDBLog("<CMH> Error at StockReportSearch : " + e.getMessage());
            }
        } catch (Exception e) {
        }
        client.write(sPrefix + sFrame.toString() + sMore.toString()
                + news.toString() + '\u0003');
    }

    /**
     * Check whether the given market center is valid for local market
     */
    private boolean validateMktCenter(String mktCenter) {
        if (mktCenter == null)
            return false;
        else if (!mktCenter.equals("a") &&
                !mktCenter.equals("b") &&
                !mktCenter.equals("c") &&
                !mktCenter.equals("d") &&
                !mktCenter.equals("i") &&
                !mktCenter.equals("m") &&
                !mktCenter.equals("n") &&
                !mktCenter.equals("p") &&
                !mktCenter.equals("q") &&
                !mktCenter.equals("t") &&
                !mktCenter.equals("w") &&
                !mktCenter.equals("x") &&
                !mktCenter.equals("z"))
            return false;
        return true;
    }

    public String coopActionsSearch(String[] sData) {
        StringBuilder sFrame = new StringBuilder();
        StringBuilder sBody = new StringBuilder();
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;
        String exchange;
        String symbol;
        long id = 0;
        long time;
        int category;
        int more;

        try {
            if (Settings.isOracleContentDB) {
                call = dbConnector.getCallableStatement("{call SP_CORP_ACTION_SEARCH(?,?,?,?,?,?,?,?)}");
                call.setString(1, sData[0]);
                call.setString(2, sData[1]);
                try {
                    call.setInt(3, Integer.parseInt(sData[2]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    call.setTimestamp(4, formatAnnTime(sData[3].trim(), 0));
                } catch (Exception e) {
                    call.setTimestamp(4, null);
                }
                try {
                    call.setTimestamp(5, formatAnnTime(sData[4].trim(), 0));
                } catch (Exception e) {
                    call.setTimestamp(5, null);
                }
                try {
                    call.setInt(6, Integer.parseInt(sData[5]));
                } catch (Exception e) {
                    call.setInt(6, 0);
                }
                call.registerOutParameter(7, Types.INTEGER);
                call.registerOutParameter(8, OracleTypes.CURSOR);
                call.executeQuery();
                rs = (ResultSet) call.getObject(8);
            } else {
                call = dbConnector.getCallableStatement("{call ESP_CORP_ACTION_SEARCH(?,?,?,?,?, ?,?)}");
                call.setString(1, sData[0]);
                call.setString(2, sData[1]);
                try {
                    call.setInt(3, Integer.parseInt(sData[2]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    call.setTimestamp(4, new Timestamp(SharedMethods.yyyyMMddFormat.parse(sData[3]).getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                    call.setTimestamp(4, null);
                }
                try {
                    call.setTimestamp(5, new Timestamp(SharedMethods.yyyyMMddFormat.parse(sData[4]).getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                    call.setTimestamp(5, null);
                }
                try {
                    call.setInt(6, Integer.parseInt(sData[5]));
                } catch (Exception e) {
                    call.setInt(6, 0);
                }
                call.registerOutParameter(7, Types.INTEGER);
                rs = call.executeQuery();
            }
            int blockSize = call.getInt(7);
            int count = 0;
            while (rs.next()) {
                count++;
                if (count > blockSize) {
                    break;
                }
                id = rs.getLong("CORP_ID");
                exchange = rs.getString("EXCHANGECODE");
                symbol = rs.getString("SYMBOL");
                time = rs.getTimestamp("EFFECTIVE_DATE").getTime();
                category = rs.getInt("CATEGORY");
                sBody.append("\u0019");
                sBody.append(exchange);
                sBody.append("\u0018");
                sBody.append(symbol);
                sBody.append("\u0018");
                sBody.append(id);
                sBody.append("\u0018");
                sBody.append(category);
                sBody.append("\u0018");
                sBody.append(time);
                symbol = null;
                exchange = null;
                id = 0;
                time = 0;
            }
            // more rows than the block size means further results are available
            if (count > blockSize) {
                count--;
                more = 1;
            } else {
                more = 0;
            }
            sFrame = new StringBuilder();
            sFrame.append((short) 205);
            sFrame.append("\u0002");
            sFrame.append(count);
            sFrame.append("\u0019");
            sFrame.append(more);
            sFrame.append(sBody.toString());
            rs.close();
            call.close();
        } catch (Exception e) {
            LogManager.addToDBLog("<CMH> Error at CorpActionSearch : " + e.getMessage());
            sFrame = new StringBuilder();
            sFrame.append((short) 205);
            sFrame.append("\u0002");
            sFrame.append(0);
            sFrame.append("\u0019");
            sFrame.append(0);
        }
        sFrame.append('\u0003');
        sBody = null;
        dbConnector = null;
        call = null;
        rs = null;
        exchange = null;
        symbol = null;
        return sFrame.toString();
    }

    public String sendCoopActionsBody(String[] sData) {
        StringBuilder sBody = new StringBuilder();
        StringBuilder sFrame = new StringBuilder();
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;
        try {
            if (Settings.isOracleContentDB) {
                call = dbConnector.getCallableStatement("{call SP_CORP_ACTION_GET_BODY(?,?)}");
                call.setString(1, sData[0]);
                call.registerOutParameter(2, OracleTypes.CURSOR);
                call.executeQuery();
                rs = (ResultSet) call.getObject(2);
            } else {
                call = dbConnector.getCallableStatement("{call ESP_CORP_ACTION_GET_BODY(?)}");
                call.setString(1, sData[0]);
                rs = call.executeQuery();
            }
            while (rs.next()) {
                sBody.append("\u0019");
                sBody.append(rs.getInt("CORP_DATA_TYPE")); //integer
                sBody.append("\u0018");
                sBody.append(Constants.getYYYYMMDD(rs.getTimestamp("EFFECTIVE_DATE").getTime())); //string
                sBody.append("\u0018");
                sBody.append(rs.getString("SYMBOL")); //string
                sBody.append("\u0018");
                sBody.append(rs.getString("PREV_SYMBOL"));
                sBody.append("\u0018");
                sBody.append(rs.getString("COMPANY_NAME"));
                sBody.append("\u0018");
                sBody.append(rs.getString("PREV_COMPANY_NAME"));
                sBody.append("\u0018");
                sBody.append(rs.getString("CUSIP"));
                sBody.append("\u0018");
                sBody.append(rs.getString("PREV_CUSIP"));
                sBody.append("\u0018");
                sBody.append(rs.getString("EXCHANGE_NAME"));
                sBody.append("\u0018");
                sBody.append(rs.getString("MARKET_CENTER"));
                sBody.append("\u0018");
                sBody.append(rs.getString("PREV_EXCHANGE_NAME"));
                sBody.append("\u0018");
                sBody.append(rs.getString("SYMBOL_IPO"));
                sBody.append("\u0018");
                sBody.append(rs.getString("SYMBOL_DELISTED"));
                sBody.append("\u0018");
                sBody.append(rs.getString("SYMBOL_RESUMED"));
                sBody.append("\u0018");
                sBody.append(rs.getString("SYMBOL_SUSPENDED"));
                sBody.append("\u0018");
                sBody.append(rs.getDouble("DIVIDEND_PRICE")); //float
                sBody.append("\u0018");
                sBody.append(rs.getString("DIVIDEND_PCT")); //string
                sBody.append("\u0018");
                sBody.append(rs.getDouble("SPLIT_FACTOR"));//float
                sBody.append("\u0018");
                sBody.append(rs.getString("SPLIT_RATIO")); //string
                sBody.append("\u0018");
                sBody.append(rs.getDouble("ADJ_FACTOR")); //float
                sBody.append("\u0018");
                sBody.append(rs.getString("COMMENT_A"));
            }
            sFrame.append((short) 206); // message type
            sFrame.append("\u0002");
            sFrame.append(sBody.toString());
            rs.close();
            call.close();
        } catch (Exception e) {
            LogManager.addToDBLog("<CMH> Error at CorpActionBody : " + e.getMessage());
            sFrame.append((short) 205);
            sFrame.append("\u0002");
            sFrame.append(0);
        }
        sFrame.append('\u0003');
        sBody = null;
        dbConnector = null;
        call = null;
        rs = null;
        return sFrame.toString();
    }

    public void sendCalendarInformation(String sPrefix, Client client, String sRequest) {
        String[] sData = sRequest.split("\u0019");
        StringBuilder sFrame = null;
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;
        String body = " ";
        try {
            sFrame = new StringBuilder("207\u0002" + sRequest.trim());
            if (Settings.isOracleContentDB) {
                call = dbconnector.getCallableStatement("{call SP_GET_CALENDAR_INFORMATION(?,?)}");
                call.setInt(1, Integer.parseInt(sData[0].trim()));
                call.registerOutParameter(2, OracleTypes.CURSOR);
                call.executeQuery();
                rs = (ResultSet) call.getObject(2);
            } else {
                call = dbconnector.getCallableStatement("{call ESP_GET_CALENDAR_INFORMATION(?)}");
                call.setInt(1, Integer.parseInt(sData[0].trim()));
                rs = call.executeQuery();
            }

            if (rs.next()) {
                body = rs.getString("MESSAGE").trim();
            }
            if (body.indexOf("\n") > -1) {
                body = body.replaceAll("\n", "");
            }
            body = UnicodeToNative.getCompressedUnicodeString(body);
            if (body == null)
                body = " ";
        } catch (Exception e) {
            LogManager.addToDBLog("<CMH> Error at Calender Info : " + e.getMessage());
            body = " ";
        } finally {
            try {
                call.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (sFrame == null)
            sFrame = new StringBuilder();
        sFrame.append("\u0019" + body);
        client.write(sPrefix + sFrame.toString() + '\u0003');
        sData = null;
        sFrame = null;
        dbconnector = null;
        call = null;
        rs = null;
        body = null;
    }

    /**
     * Search derivative instrument symbols.
     *
     * @param sPrefix  is the header
     * @param client   is the client
     * @param sRequest is the search query
     */
    public void sendOptionSymbolSearch(String sPrefix, Client client, String sRequest) {
        String[] sData = sRequest.split("\u0019");
        StringBuilder sFrame = new StringBuilder();
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        String body = "";
        String sExch = Constants.getDerrivativeExchange(sData[0]);
        String sBaseSymbol = sData[1];
        String sMonth = sData[2];
        float fPrice = Float.parseFloat(sData[3]);
        int iType = Integer.parseInt(sData[4].trim());
        sFrame.append("216\u0002" + sRequest);
        try {
            if (Settings.isOraclePriceDB) {
                call = dbconnector.getCallableStatement("{call SP_OPTION_SYMBOL_SEARCH(?,?,?,?,?,?,?)}");
                call.setString(1, "\u0019");
                call.setString(2, sExch);
                call.setString(3, sBaseSymbol);
                call.setString(4, sMonth);
                call.setInt(5, iType);
                call.setDouble(6, fPrice);
                call.registerOutParameter(7, Types.VARCHAR);
            } else {
                call = dbconnector.getCallableStatement("{call ESP_OPTION_SYMBOL_SEARCH(?,?,?,?,?,?,?)}");
                call.setString(1, "\u0019");
                call.setString(2, sExch);
                call.setString(3, sBaseSymbol);
                call.setString(4, sMonth);
                call.setInt(5, iType);
                call.setDouble(6, fPrice);
                call.registerOutParameter(7, Types.VARCHAR);
            }
            call.executeQuery();
            body = call.getString(7);
        } catch (Exception e) {
            LogManager.addToDBLog("<CMH> Error at Option Symbol Search : " + e.getMessage());
            body = null;
        } finally {
            try {
                call.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (body != null)
            sFrame.append(body);
        client.write(sPrefix + sFrame.toString() + '\u0003');
        sData = null;
        sFrame = null;
        dbconnector = null;
        call = null;
        body = null;
        sExch = null;
        sBaseSymbol = null;
        sMonth = null;
    }
}
