/*
 * Polls a fund database on its own thread and turns each row into a Stock of instrument type 2,
 * queueing a frame for it on the FromServer frame queue. The constructor copies database settings
 * into Settings, loads the fund symbols already listed in ESP_SYMBOLMAP for the exchange code,
 * then starts the thread, so both steps finish before run. Each pass of run reads every configured
 * exchange, moves the read time forward to the newest LAST_UPDATED_DATE seen, republishes a market
 * frame with the current time, then sleeps. mutualFMap keeps each fund across passes so later rows
 * are framed against a clone of the previous state. A fund missing from the loaded symbol list is
 * inserted into the price database's ESP_SYMBOLMAP table.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MutualFundReader extends Thread {

     /**
      * lastReadTime is sent to the procedure and starts at 0; lastReadTimeTemp collects the
      * largest LAST_UPDATED_DATE over all exchanges and replaces lastReadTime only after a whole
      * pass, so every exchange in one pass uses the same cutoff.
      */
     private long lastReadTime = 0l;
     private long lastReadTimeTemp = 0l;
     private SimpleDateFormat tradeFormat = null;
     private SimpleDateFormat timeFormat = null;
     private String[] mutualF_exchanges = null;
     private String exchangeCode = null;
     /**
      * Exchange to symbol to Stock, filled by fundRead and kept for the life of the thread.
      */
     private HashMap<String, HashMap<String, Stock>> mutualFMap = null;
     /**
      * Symbols known to be in ESP_SYMBOLMAP, from loadFundList plus each symbol updateSymbolMap
      * adds.
      */
     private ArrayList<String> funds = null;

     public MutualFundReader(String[] mutualF_exchanges, String exchangeCode) {
          this.mutualF_exchanges = mutualF_exchanges;
          this.exchangeCode = exchangeCode;
          // The collections are created before loadFundList fills funds, and start comes last so
          // run sees the loaded list.
          mutualFMap = new HashMap<String, HashMap<String, Stock>>();
          funds = new ArrayList<String>();
          setName("MutualFundReader");
          init();
          loadFundList(this.exchangeCode);
          start();
     }

     /**
      * With these patterns, tradeFormat gives eight digits for the date and timeFormat gives,
      * e.g., "090507" for 9:05:07.
      */
     public void init() {
          tradeFormat = new SimpleDateFormat("yyyyMMdd");
          timeFormat = new SimpleDateFormat("HHmmss");

          Settings.fundDatabaseDriver = Settings.getString("FUND_DB_DRIVER");
          Settings.fundDBURL = Settings.getString("FUND_DB_URL");
          Settings.fundDBUser = Settings.getString("FUND_DB_USER");
          Settings.fundDBPassword = Settings.getString("FUND_DB_PASSWORD");

          Settings.PriceDatabaseDriver = Settings.getString("PRICE_DB_DRIVER");
          Settings.priceDBURL = Settings.getString("PRICE_DB_URL");
          Settings.priceDBUser = Settings.getString("PRICE_DB_USER");
          Settings.priceDBPassword = Settings.getString("PRICE_DB_PASSWORD");
     }

     @Override
     public void run() {
          ThreadCounter.count++;
          boolean isActive = true;
          System.out.println(mutualF_exchanges.length + " starting MutualFundReader......." + mutualF_exchanges[0]);
          // One Market is built from the first exchange only and stands for every exchange read;
          // it is published with status 2 before the first read.
          Market market = new Market(mutualF_exchanges[0], exchangeCode, Settings.getInt("DECIMAL_CORRECTION_FACTOR"));
          market.init();
          market.marketStatus = 2;
          market.marketDate = tradeFormat.format(new Date());
          market.marketTime = timeFormat.format(new Date());
          String sFrame = market.getFrame(null, Settings.forSattelite);
          if (sFrame != null) {
               FromServer.getFrameQueue().add(new ServerMessage(1, sFrame));
          }
          sFrame = null;
          while (isActive) {
               try {
                    for (int i = 0; i < mutualF_exchanges.length; i++) {
                         fundRead(mutualF_exchanges[i], lastReadTime);
                    }
                    // Changes to lastReadTimeTemp take effect only from the next pass.
                    lastReadTime = lastReadTimeTemp;
                    market.marketTime = timeFormat.format(new Date());
                    sFrame = market.getFrame(null, Settings.forSattelite);
                    if (sFrame != null) {
                         FromServer.getFrameQueue().add(new ServerMessage(1, sFrame));
                    }
                    sFrame = null;
                    // The setting is in minutes; e.g. 5 gives 300000 ms.
                    sleepThread(Settings.FUND_READ_SLEEP_TIME * 60000);
               } catch (Exception e) {
                    e.printStackTrace();
               }
          }

          ThreadCounter.count--;
          System.out.println("MutualFundReader stopped...");
          market.marketStatus = 3;
          sFrame = market.getFrame(null, Settings.forSattelite);
          if (sFrame != null) {
               FromServer.getFrameQueue().add(new ServerMessage(1, sFrame));
          }
          sFrame = null;

     }

     /**
      * Runs the fund list procedure for one exchange and updates, publishes and, where needed,
      * registers each returned fund.
      */
     private void fundRead(String exchange, long lastRead) {

          DBConnector dbConnector = null;
          try {
               dbConnector = Pelrivo.getSharedInstance().getServer().getFundDB();
          } catch (Exception e) {
               e.printStackTrace();
          }
          CallableStatement call = null;
          ResultSet rs = null;
          Stock fund = null;
          Stock oldFund = null;
          String sFrame = null;
          String symbol = null;
          HashMap<String, Stock> fundList = null;
          long lastUpdated = 0l;
          boolean needDBUpdate = false;

          System.out.println("exchange " +exchange +", " +lastRead);
          
          try {
               call = dbConnector.getCallableStatement("{call ANL_GET_MUTUAL_FUND_LIST (?)}");
               // The last read time is the only parameter; on the first pass it is a Timestamp of
               // 0 ms.
               call.setTimestamp(1, new Timestamp(lastRead));
               rs = call.executeQuery();
               fundList = mutualFMap.get(exchange);
               // Each exchange gets its own symbol map the first time it is read.
               if(fundList == null){
                    fundList = new HashMap<String, Stock>();
                    mutualFMap.put(exchange, fundList);
               }
               while (rs.next()) {
                    try {
                         needDBUpdate = false;
                         symbol = rs.getString("SYMBOL");

                         fund = fundList.get(symbol);
                         // Only the first row seen for a symbol in this run can trigger an insert,
                         // since later rows find the fund in fundList.
                         if (fund == null) {
                              fund = new Stock();
                              fund.instrumentType = 2;
                              fund.symbol = symbol;
                              fundList.put(fund.symbol, fund);
                              oldFund = null;

                              // funds not yet in the symbol map get inserted after publishing
                              if (funds.indexOf(fund.symbol) == -1) {
                                   needDBUpdate = true;
                              }

                         } else {
                              // oldFund is taken before the fields below are overwritten and is
                              // passed to getFrame with the updated fund.
                              oldFund = (Stock) fund.clone();
                              oldFund.instrumentType = 2;
                         }

                         fund.exchange = rs.getString("EXCHANGE_CODE");
                         fund.symbol = rs.getString("SYMBOL");
                         fund.fundName = rs.getString("FUND_NAME");
                         fund.faceValue = (float) rs.getFloat("FACE_VALUE");
                         fund.amc = rs.getString("AMC");
                         fund.minInitPurchase = rs.getFloat("MINIMUM_INIT_PURCHASE");
                         fund.fEndLoad = rs.getFloat("FRONT_END_LOAD");
                         fund.bEndLoad = rs.getFloat("BACK_END_LOAD");
                         fund.subsPurchase = rs.getFloat("SUBSEQUENT_PURCHASE");
                         fund.fundsize = rs.getLong("FUND_SIZE");
                         fund.totAsset = rs.getFloat("TOTAL_AASETS");
                         // A null TOTAL_AASETS_DATE throws here and is stored as -1.
                         try {
                              fund.totAssetDate = rs.getTimestamp("TOTAL_AASETS_DATE").getTime();
                         } catch (Exception e) {
                              fund.totAssetDate = -1l;
                         }
                         fund.benchmark = rs.getString("BENCHMARK_INDEX");
                         fund.benchmarkIndVal = rs.getDouble("BENCHMARK_INDEX_VALUE");
                         fund.tradePrice = (float) rs.getFloat("NAV");
                         fund.country = rs.getString("COUNTRY");
                         fund.managementFee = rs.getFloat("PERFORMANCE_FEE");
                         fund.currency = rs.getString("CURRENCY_CODE");
                         fund.performanceYTD = rs.getFloat("YTD");
                         fund.performance3Y = rs.getFloat("PERF_3_YR");
                         fund.performance5Y = rs.getFloat("PERF_5_YR");
                         fund.risk1Y = rs.getFloat("RISK_1_YR");

                         // A null LAST_UPDATED_DATE throws here; the row-level catch prints it and
                         // the row is neither published nor registered.
                         lastUpdated = rs.getTimestamp("LAST_UPDATED_DATE").getTime();
                         fund.tradeDate = tradeFormat.format(new Date(lastUpdated));

                         // Keeps the maximum; e.g. from 1000 with rows at 1500 then 1200 it ends
                         // at 1500.
                         if (lastReadTimeTemp <= 0 || lastReadTimeTemp < lastUpdated) {
                              lastReadTimeTemp = lastUpdated;
                         }

                         sFrame = fund.getFrame(oldFund, 3, Settings.forSattelite, false);

                         if (sFrame != null) {
                              FromServer.getFrameQueue().add(new ServerMessage(1, sFrame));
                         }

                         // The insert comes after the frame has been queued, so a failed insert
                         // doesn't hold back the update.
                         if (needDBUpdate && fund.symbol != null) {
                              updateSymbolMap(fund);
                         }

                         sFrame = null;
                    } catch (SQLException e) {
                         e.printStackTrace();
                    } catch (CloneNotSupportedException e) {
                         e.printStackTrace();
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
               }
               System.out.println("fundList.size() = " + fundList.size()); 
               dbConnector = null;
          } catch (Exception e) {
               e.printStackTrace();
          } finally {
               // The result set and the statement are closed in separate tries, so a failure
               // closing one still closes the other.
               try {
                    if (rs != null) {
                         rs.close();
                    }
               } catch (SQLException e) {
                    e.printStackTrace();
               }
               rs = null;
               try {
                    if (call != null) {
                         call.close();
                    }
               } catch (SQLException e) {
                    e.printStackTrace();
               }
               call = null;
          }
     }

     /**
      * Loads active type-2 symbols for the exchange code into funds; on an error the list stays as
      * far as it got, and every fund not in it is treated as new.
      */
     private void loadFundList(String exchange) {
          DBConnector dbConnector = null;
          PreparedStatement stmt = null;
          ResultSet rs = null;
          try {
               dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
               stmt = dbConnector.getConnection().prepareStatement("SELECT Symbol FROM ESP_SYMBOLMAP WHERE EXCHANGECODE = ? AND IS_ACTIVE = 1 AND InstrumentType = 2 ");
               stmt.setString(1, exchange);

               rs = stmt.executeQuery();

               while (rs.next()) {
                    this.funds.add(rs.getString("Symbol"));
               }
               System.out.println("-- funds.size() = " + funds.size());
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     /**
      * Inserts one fund row into ESP_SYMBOLMAP; most setters fall back to a single space or 0 if
      * they throw.
      */
     private void updateSymbolMap(Stock fund) {
          DBConnector dbConnector = null;
          PreparedStatement pStmt = null;
          try {
               dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
               pStmt = dbConnector.getConnection().prepareStatement("INSERT INTO ESP_SYMBOLMAP (EXCHANGE, SYMBOL, EXCHANGECODE, INSTRUMENTTYPE, CATEGORY, SYMBOLDESCRIPTION_1, SYMBOLDESCRIPTION_2, SYMBOLSHORTDESCRIPTION_1, SYMBOLSHORTDESCRIPTION_2, SECTOR, CURRENCY, LASTUPDATED, IS_ACTIVE, PRICE_MODIFICATION_FACTOR, DECIMAL_PLACES)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

               try {
                    pStmt.setString(1, fund.exchange);
               } catch (Exception e) {
                    pStmt.setString(1, " ");
               }

               try {
                    pStmt.setString(2, fund.symbol);
               } catch (Exception e) {
                    pStmt.setString(2, " ");
               }

               try {
                    // Column 3 takes the reader's exchange code, while column 1 takes the exchange
                    // code from the fund row.
                    pStmt.setString(3, exchangeCode);
               } catch (Exception e) {
                    pStmt.setString(3, " ");
               }

               try {
                    pStmt.setInt(4, fund.instrumentType);
               } catch (Exception e) {
                    pStmt.setInt(4, 0);
               }

               try {
                    pStmt.setString(5, "");   //category
               } catch (Exception e) {
                    pStmt.setString(5, " ");
               }

               pStmt.setString(6, fund.fundName);  //descriptin 1
               pStmt.setString(7, fund.fundName);  //descriptin 2

               // A 45-character name goes in whole to column 9 and is cut to its first 30
               // characters for column 8.
               if (fund.fundName.length() > 30) {
                    pStmt.setString(8, fund.fundName.substring(0, 30));
               } else {
                    pStmt.setString(8, fund.fundName);
               }
               if (fund.fundName.length() > 60) {
                    pStmt.setString(9, fund.fundName.substring(0, 60));
               } else {
                    pStmt.setString(9, fund.fundName);
               }

               try {
                    pStmt.setString(10, ""); //sector
               } catch (Exception e) {
                    pStmt.setString(10, " ");
               }

               try {
                    pStmt.setString(11, fund.currency); //currency
               } catch (Exception e) {
                    pStmt.setString(11, " ");
               }

               try {
                    // tradeDate holds only the day, so the parsed value is midnight of that day in
                    // the default zone; if parsing fails, the current time is used.
                    pStmt.setTimestamp(12, new Timestamp(tradeFormat.parse(fund.tradeDate).getTime())); //lastupdated
               } catch (Exception e) {
                    pStmt.setTimestamp(12, new Timestamp(System.currentTimeMillis())); //lastupdated
               }
               // These fill IS_ACTIVE, PRICE_MODIFICATION_FACTOR and DECIMAL_PLACES, in the column
               // order of the insert.
               pStmt.setInt(13, 1);
               pStmt.setInt(14, 2);
               pStmt.setInt(15, 2);
               try {
                    // An SQLException from execute or commit is caught here, so the symbol below
                    // is still added to funds and is not inserted again during this run.
                    pStmt.execute();
                    dbConnector.getConnection().commit();
               } catch (SQLException e) {
                    e.printStackTrace();
               } finally {
                    pStmt.close();
                    pStmt = null;
               }

               this.funds.add(fund.symbol);
          } catch (Exception e) {
               e.printStackTrace();
          }

     }

     /**
      * Sleeps for the given milliseconds; an interruption is ignored and simply ends the sleep
      * early.
      */
     private void sleepThread(int time) {
          try {
               Thread.sleep(time);
          } catch (Exception e) {
          }
     }
}
