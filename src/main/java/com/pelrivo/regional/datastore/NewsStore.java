package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.News;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.StringBuilder;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class NewsStore implements Serializable {

	private static NewsStore self = null;
    private static int MAX_SIZE = 25;

    public Hashtable<String, ArrayList<News>> newsStore;
    public  Hashtable<String,ArrayList<String>> categoryStore;
    public   Hashtable<String,String> newsIndicatorExchangeStore ;

    public NewsStore(){
        newsStore = new Hashtable<String, ArrayList<News>>();
        categoryStore = new Hashtable<String, ArrayList<String>>();
        newsIndicatorExchangeStore = new Hashtable<String, String>();
    }
    public static NewsStore getSharedInstance() {
        if (self == null) {
            self = new NewsStore();
        }
        return self;
    }

    /* This method will create a news list for the given provider , if exists does nothing */
    public void createNewsList(String newsProvider){
        ArrayList  newsList = newsStore.get(newsProvider.toUpperCase());
        if (newsList == null) {
            newsList = new ArrayList();
            newsStore.put(newsProvider.toUpperCase() , newsList);
        }
        newsList = null;
    }

    public void createNewsCategoryList(String baseProvider , String category) {
        ArrayList<String> categoryList = categoryStore.get(baseProvider.toUpperCase());
        if (categoryList == null) {
            categoryList = new ArrayList<String>();
        }
        categoryList.add(category.toUpperCase());
        categoryStore.put(baseProvider.toUpperCase(), categoryList);
        categoryList = null;
    }

    public void addNews(News news , boolean isReadByNewsReader) {
        String key = null ;
        ArrayList newsList = null ;
        String[] categoryList = null;
        String sOutFrame = null;

        try {
            categoryList = news.categoriList.split(",");
        } catch(Exception e){
            categoryList = new String[1];
            categoryList[0] = news.newsProvider.toUpperCase();
        }

        for (int i = 0; i < categoryList.length; i++) {
            key = categoryList[i].toUpperCase();

            newsList = newsStore.get(key);
            boolean add = true;

            if (newsList == null) {
                newsList = new ArrayList();
                newsStore.put(key, newsList);
            }
            for (int j = 0; j < newsList.size(); j++) {
                News n = (News) newsList.get(j);
                if (n.newsID.trim().equalsIgnoreCase(news.newsID.trim())) {
                    newsList.set(j, news);
                    add = false;
                    break;
                }
            }
            if (add) {
                newsList.add(news);
                if (isReadByNewsReader && news.messageType != 1) {
                    news.messageType = 0;
                }
            } else {
                if (isReadByNewsReader && news.messageType != 1) {
                    news.messageType = 1;
                }
            }
            if (newsList.size() >= MAX_SIZE) {
                newsList.remove(0);
            }
            News n = null ;
        }
        sOutFrame = news.getFrame();
        if (sOutFrame != null) {
            ToClients.getSharedInstance().add(new ClientMessage(77, news.newsProvider, null, sOutFrame, 0, news.categoriList, news.newsID));
        }
        newsList = null;
        key = null;
    }

    /** this method will send news of given category to client */
    public void sendNewsToClient(Client client, String sRequest) {
        String[] sData = sRequest.split("\u0019");
        String sCategory = sData[0].toUpperCase();
        int count = 0;

        if(sCategory == null) {
            return;
        }
        StringBuilder sBuild = new StringBuilder();
        sBuild.append(Short.valueOf((short) 77));
        sBuild.append("\u0019");
        sBuild.append(sCategory);
        if (!client.exchangePreferences.containsKey(sBuild.toString())) {
            ArrayList newsList = newsStore.get(sCategory);
            client.exchangePreferences.put(sBuild.toString(), sBuild.toString());

            if (newsList != null) {
                for (int i = 0; i < newsList.size(); i++) {
                    News news = (News) newsList.get(i);
                    if (news != null) {
                        client.addToOutBox(news.getFrame());
                        client.updateNewsIDList(news.newsID);
                        count ++;
                    }
                }
                count = 0 ;
            }
        }
        News news = null;
        sData = null ;
        ArrayList newsList = null;
        sBuild = null;
    }

    /** method compose news body of the news symbol and send to client*/
    public void sendNewsBodyToClient(String sPrefix, Client client, String sRequest) {
        String[] sData = sRequest.split("\u0019");
		StringBuilder sFrame = new StringBuilder("78\u0002" + sRequest);
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;
        try {
            if (Settings.isOracleDriver) {
                call = dbconnector.getCallableStatement("{call SP_READ_NEWS_BODY(?,?,?)}");
                call.setString(1, sData[0]);
                call.setInt(2, Integer.parseInt(sData[1]));

                //Register output parameter (Oracle cursor type)
                call.registerOutParameter(3, -10);
                call.executeQuery();
                rs = (ResultSet) call.getObject(3);
            } else {
                call = dbconnector.getCallableStatement("{call ESP_READ_NEWS_BODY(?,?)}");
                call.setString(1, sData[0]);
                call.setInt(2, Integer.parseInt(sData[1]));
                rs = call.executeQuery();
            }

            if (rs.next()) {
                sFrame.append("\u0019" + rs.getString("BODY").trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogManager.addToServerLog("<NewsStore> Error at sendNewsBodyToClient : " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException ignore) {
            }
            try {
                if (call != null) {
                    call.close();
                }
            } catch (SQLException ignore) {
            }

            dbconnector = null;
            call = null;
            rs = null;
        }
        if (client.iPath == 1) {
            client.addToOutBox(sPrefix + sFrame.toString());
        } else {
            client.write(sPrefix + sFrame.toString());
        }

        sData = null;
        sFrame = null;
    }

    /**
     * Reads the news body from the content DB and sends it to the client.
     * @param sPrefix
     * @param client
     * @param sRequest
     */
    public void sendNewsBody(String sPrefix, Client client, String sRequest) {
        String[] sData = sRequest.split("\u0019");
        StringBuilder sFrame = null;
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;
        String body = " ";

        try {
            if (sData[0] == null || sData[0].trim().equals("")) {
                sFrame = new StringBuilder("79\u0002N/A\u0019" + sData[1].trim() + "\u0019" + sData[2].trim());
            } else {
                sFrame = new StringBuilder("79\u0002" + sRequest.trim());
            }
            if (Settings.isOracleContentDB) {
                call = dbconnector.getCallableStatement("{call SP_GET_NEWS_BODY(?,?)}");
                call.setLong(1, Long.parseLong(sData[1].trim()));
                call.registerOutParameter(2, -10);
                call.executeQuery();
                rs = (ResultSet) call.getObject(2);
            } else {
                call = dbconnector.getCallableStatement("{call ESP_GET_NEWS_BODY(?)}");
                call.setInt(1, Integer.parseInt(sData[1].trim()));
                rs = call.executeQuery();
            }
            if (rs.next()) {
                body = rs.getString("BODY").trim();
            }
            if (body.indexOf("\n") > -1) {
                body = body.replace('\n', ' ');
            }
            body = UnicodeToNative.getCompressedUnicodeString(body);
            if (body == null) {
                body = " ";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.addToServerLog("<NewsStore> Error at sendNewsBody : " + e.getMessage());
            body = " ";
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException ignore) {
            }
            try {
                if (call != null) {
                    call.close();
                }
            } catch (SQLException ignore) {
            }

            dbconnector = null;
            call = null;
            rs = null;
        }
        sFrame.append("\u0019" + body);

        if (client.iPath == 1) {
            client.addToOutBox(sPrefix + sFrame.toString());
        } else {
            client.write(sPrefix + sFrame.toString());
        }
        sData = null;
        sFrame = null;
        body = null;

    }

     public void sendNewsForSymbol(String sPrefix, Client client, String sRequest) {
        String[] sData = sRequest.split("\u0019");
        String exchange = sData[0].split("\u0002")[0];
        StringBuilder sFrame = new StringBuilder("83\u0002" + sRequest);
        StringBuilder sBody = new StringBuilder(64);
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;
        String data = null;
        StringBuilder news = null;
        int blockSize = 0;
        int count = 0;
        try {
            if (Settings.isOracleContentDB) {
                call = dbconnector.getCallableStatement("{call SP_NEWS_SEARCH_FOR_SYMBOL(?,?,?,?,?)}");
                call.setString(1, exchange); // exchange
                call.setString(2, sData[1]); // symbol
                call.setLong(3, Long.parseLong(sData[2]));
                call.registerOutParameter(4, Types.INTEGER);
                call.registerOutParameter(5, -10);
                call.executeQuery();
                rs = (ResultSet) call.getObject(5);
            } else {
                call = dbconnector.getCallableStatement("{call ESP_NEWS_SEARCH(?,?,?,?)}");
                call.setString(1, exchange);
                call.setString(2, sData[1]);
                call.setLong(3, Long.parseLong(sData[2]));
                call.registerOutParameter(4, Types.INTEGER);
                rs = call.executeQuery();
            }
            blockSize = call.getInt(4);
            while (rs.next()) {
                count++;
                if (count <= blockSize) {
                    news = new StringBuilder("\u0019");
                    news.append("D" + rs.getLong("NEWS_ID") + "\u0018");

                    try {
                        news.append("E" + rs.getString("NEWSDATE").trim() + "\u0018");
                    } catch (Exception e) {
                        /* ignored */
                    }
                    try {
                        news.append("F" + rs.getString("LANGUAGE").trim() + "\u0018");
                    } catch (Exception e) { /* ignored */ }

                    data = exchange;
                    if (data != null) {
                        news.append("K" + data + "\u0018");
                    }
                    try {
                        data = UnicodeToNative.getCompressedUnicodeString(rs.getString("HEADLINE"));
                        if (data != null) {
                            news.append("G" + data.trim() + "\u0018");
                        }
                    } catch (Exception e) {  /* ignored */  }

                    try {
                        data = UnicodeToNative.getCompressedUnicodeString(rs.getString("KEYWORDS"));
                        if (data != null) {
                            news.append("I" + data.trim() + "\u0018");
                        }
                    } catch (Exception e) { /* ignored */  }
                    try {
                        data = UnicodeToNative.getCompressedUnicodeString(rs.getString("SOURCE"));
                        if (data != null) {
                            news.append("J" + data.trim() + "\u0018");
                        }
                    } catch (Exception e) { /* ignored */  }
                    try {
                        data = rs.getString("NEWSPROVIDER");
                        news.append("A"  + data.trim() + "\u0018");
                    } catch (Exception e) { /* ignored */  }

                    sBody.append(news.toString());
                }
            }

            if (count > blockSize) {
                sFrame.append("\u00191");
            } else {
                sFrame.append("\u00190");
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
            sBody = new StringBuilder(64);
            sFrame.append("\u00190");
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                if (call != null) {
                    call.close();
                }
            } catch (SQLException ignore) {
            }
        }
        if (client.iPath == 1) {
            client.addToOutBox(sPrefix + sFrame.toString() + sBody.toString());
        } else {
            client.write(sPrefix + sFrame.toString() + sBody.toString());
        }
        sData = null;
        sFrame = null;
        sBody = null;
        dbconnector = null;
        call = null;
        rs = null;
        data = null;
        news = null;
    }

    /** This method will send all the news in news store */
    public void sendNewsToClient(Client client) {
        ArrayList newsList = null;
        Enumeration en = newsStore.elements();
        while (en.hasMoreElements()) {
            try {
                newsList = (ArrayList) en.nextElement();
                if (newsList != null) {
                    for (int i = 0; i < newsList.size(); i++) {
                        News news = (News) newsList.get(i);
                        if (news != null) {
                            client.addToOutBox(news.getFrame());
                        }
                    }
                }
            } catch (Exception e) { /* ignored */ }
        }
        News news = null;
        en = null;
        newsList = null;
    }

    private String getExchangeList(Client client) {
        Hashtable exchanges = client.exchangePreferences;
        String exchangeList = "";
        Enumeration keys = exchanges.keys();
        String key = null;
        String[] str = null;
        if (client.isProCompatiblePriceUser) {
            while (keys.hasMoreElements()) {
                try {
                    key = (String) keys.nextElement();
                    if (key != null) {
                        str = ((String) exchanges.get(key)).split("\u0019");
                        if (28 == Integer.parseInt(str[0])) {
                            exchangeList += ("'" + str[1] + "'" + "," );
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                exchangeList = exchangeList.substring(0, exchangeList.lastIndexOf(","));
            } catch (Exception e) {
                }
            return exchangeList;
        } else if (client.iClientType == 8) {
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                if (key != null) {
                    exchangeList += ("'" + key.trim() + "'" + ",");
                }
            }
            try {
                exchangeList = exchangeList.substring(0, exchangeList.lastIndexOf(","));
            } catch (Exception e) { /*ignored */ }
        }
        return exchangeList;
    }

    /**
     * This method composes the news headings from the given criteria and sends them to the client
     * @param client - client object
     * @param sRequest - string formatted request string
     */
    public void sendNewsSearch(String sPrefix, Client client, String sRequest) {
        String[] sData = sRequest.split("\u0019");
        String exchange = (sData[0]);
        String sResponseString = null;
        try {
            sResponseString = sData[7];
        } catch (Exception e) { /* ignored */ }
        StringBuilder sFrame = new StringBuilder();
        try {
            if (sResponseString != null) {
                sFrame.append("84\u0002" + sResponseString + "\u0018");
            } else {
                sFrame.append("84\u0002");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder sMore = new StringBuilder();
        StringBuilder news = new StringBuilder();
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getContentDB();
        CallableStatement call = null;
        ResultSet rs = null;
        String data = null;
        int blockSize = 0;
        int count = 0;
        try {
            if (Settings.isOracleContentDB) {
                call = dbconnector.getCallableStatement("{call SP_NEWS_SEARCH_GENERAL(?,?,?,?,?,?,?,?,?,?)}");
                call.setString(1, exchange);
                call.setString(2, sData[1]);//PROVIDER
                call.setString(3, sData[2]);    //SYMBOL
                call.setTimestamp(4, formatNewsTime(sData[4].trim(), 0));//FROM DATE
                call.setTimestamp(5, formatNewsTime(sData[5].trim(), 1));//TO DATE
                try {
                    call.setLong(6, Long.parseLong(sData[6]));
                } catch (Exception e) { call.setLong(6, 0);}
                call.setString(7, exchange);
                call.setString(8, UnicodeToNative.getNativeString(sData[3]));//KEYWORD
                call.registerOutParameter(9, Types.INTEGER);// OUT PARAM BLOCKSIZE
                call.registerOutParameter(10, -10); //OUT PARAM RESULT SET (Oracle cursor)
                call.executeQuery();
                rs = (ResultSet) call.getObject(10);
            }
            else {
                call = dbconnector.getCallableStatement("{call ESP_NEWS_SEARCH_BYDATE_KEYWORD(?,?,?,?,?,?,?,?,?)}");
                call.setString(1, exchange);
                call.setString(2, sData[1]);//PROVIDER
                call.setString(3, sData[2]);    //SYMBOL
                call.setTimestamp(4, formatNewsTime(sData[4].trim(), 0));//FROM DATE
                call.setTimestamp(5, formatNewsTime(sData[5].trim(), 1));//TO DATE
                call.setInt(6, Integer.parseInt(sData[6]));
                call.setString(7, exchange);
                call.setString(8, UnicodeToNative.getNativeString(sData[3]));//KEYWORD
                call.registerOutParameter(9, Types.INTEGER);// OUT PARAM BLOCKSIZE
                rs = call.executeQuery();
            }
            blockSize = call.getInt(9);
            while (rs.next()) {
                count++;
                if (count <= blockSize) {
                    news.append("\u0019");
                    data = rs.getString("EXCHANGECODE");
                    if (data != null) {
                        news.append(data.trim() + "\u0018");
                    } else {
                        news.append(" " + "\u0018");
                    }
                    data = rs.getString("SYMBOL");
                    if (data != null) {
                        news.append(data.trim() + "\u0018");
                    } else {
                        news.append(" " + "\u0018");
                    }
                    data = rs.getString("NEWS_ID");
                    news.append(data.trim() + "\u0018");
                    data = rs.getString("NEWSDATE");
                    if (data != null) {
                        news.append(data.trim() + "\u0018");
                    } else {
                        news.append(" " + "\u0018");
                    }
                    data = rs.getString("LANGUAGE");
                    if (data != null) {
                        news.append(data.trim() + "\u0018");
                    }
                    try {
                        data = UnicodeToNative.getCompressedUnicodeString(rs.getString("HEADLINE"));
                        if (data != null) {
                            news.append(data.trim() + "\u0018");
                        } else {
                            news.append(" " + "\u0018");
                        }
                    } catch (Exception e) {
                        news.append(" " + "\u0018");
                    }
                    try {
                        data = UnicodeToNative.getCompressedUnicodeString(rs.getString("KEYWORDS"));
                        if (data != null) {
                            news.append(data.trim() + "\u0018");
                        } else {
                            news.append(" " + "\u0018");
                        }
                    } catch (Exception e) {
                        news.append(" " + "\u0018");
                    }

                    data = rs.getString("NEWSPROVIDER");
                    if (data != null) {
                        news.append(data + "\u0018");
                    } else {
                        news.append(" " + "\u0018");
                    }

                    try {
                        data = UnicodeToNative.getCompressedUnicodeString(rs.getString("SOURCE"));
                        if (data != null) {
                            news.append(data.trim() + "\u0018");
                        } else {
                            news.append(" " + "\u0018");
                        }
                    } catch (Exception e) {
                        news.append(" " + "\u0018");
                    }

                }
            }
            if (count > blockSize) {
                sMore.append("1");
            } else {
                sMore.append("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.addToServerLog("<NewsStore> Error at sendNewsSearch : " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                if (call != null) {
                    call.close();
                }
            } catch (SQLException ignore) {
            }
        }
        if (client.iPath == 1) {
            client.addToOutBox(sPrefix + sFrame.toString() + sMore.toString() + news.toString());
        } else {
            client.write(sPrefix + sFrame.toString() + sMore.toString() + news.toString());
        }
    }

    private java.sql.Timestamp formatNewsTime(String newsTime, int mode){
        int yyyy = Integer.parseInt(newsTime.substring(0,4));
        int mm = Integer.parseInt(newsTime.substring(4,6));
        int dd = Integer.parseInt(newsTime.substring(6,8));
        int HH = 0;
        int MM = 0;
        int ss = 0;

        try{
        HH = Integer.parseInt(newsTime.substring(8,10));
        MM = Integer.parseInt(newsTime.substring(10,12));
        ss = Integer.parseInt(newsTime.substring(12,14));
        } catch(Exception ignore){
            // no time part: start of day for mode 0, end of day otherwise
            if (mode==0) {
                HH = 0;
                MM = 0;
                ss = 0;
            } else {
                HH = 23;
                MM = 59;
                ss = 59;
            }
        }

        GregorianCalendar cal = new GregorianCalendar(yyyy, mm-1, dd, HH, MM, ss);
        Timestamp ts = new java.sql.Timestamp(cal.getTime().getTime());
        ts.setNanos(0);
        return ts;
    }

    /**
     * Get the provider for a category name
     * @param sCategory
     * @return
     */
    public String getProviderForCategory(String sCategory) {

        if (sCategory == null) {
            return null;
        }

        Enumeration<String> en = this.categoryStore.keys();
        while (en.hasMoreElements()) {
            String provider = en.nextElement();
            ArrayList<String> list = this.categoryStore.get(provider.toUpperCase());
            try {

                if (!list.contains(sCategory.toUpperCase())) {
                    continue;
                } else {
                    return provider;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }
    /**
     * This method will add one exchange and provider to the  newsIndicatorExchangeStore hashlist
     * @param exchange
     * @param provider
     */
    public  void addNewsIndicatorExchange(String exchange, String provider) {
        this.newsIndicatorExchangeStore.put(exchange, provider);
    }

    public  String getNewsIndicatorProvider(String exchange) {
        return (String) this.newsIndicatorExchangeStore.get(exchange);
    }
}
