package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.CashInOut;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.OHLC;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.data.VasEvent;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExchangeDataStore implements Serializable
{
	public String exchange = null;
	public String exchangeCode = null;
	public int excgDecimalCorrFactor = 1;

	private Hashtable<String, Stock> stockList;
	private Hashtable <String, Investor> investorlist;
	private Hashtable<String, Board> boardList;
	private Hashtable<String, Integer> decCorrFactors;
	private Hashtable<Integer, VasEvent> vasEventList;
	
	private transient ArrayList<Announcement> announcementList_EN = new ArrayList<Announcement>();
	private transient ArrayList<Announcement> announcementList_AR = new ArrayList<Announcement>();

	public long lastAnnouncemnetID_EN = 0; // to keep track of last Announcement ID
	public long lastAnnouncemnetID_AR = 0; // to keep track of last Arabic Announcement ID
	public transient Hashtable<String, byte[]> archiveData = null;
	public transient Hashtable<String, byte[]> ohlcData = null;

	public transient byte[] historyData = null;
	public transient byte[] recentHistoryData = null;
	public transient byte[] cashflowHistoryData = null;
	public transient byte[] cashFlowSummeryData = null;

	public void processHisFileList(String[] hisFileData)
	{

		String[] fileData = null;
		com.pelrivo.regional.system.StringBuilder sb = null;
		byte[] data = null;
		int fileType = -1;
		String fileName = null;
		int fileSize = 0;
		for (int i = 2; i < hisFileData.length; i++)
		{
			fileData = hisFileData[i].split(",");
			try
			{
				fileType = Integer.parseInt(fileData[0]);
				fileName = fileData[1].toLowerCase();
				fileSize = Integer.parseInt(fileData[2]);
			}
			catch (Exception e)
			{
				fileType = -1;
				fileSize = 0;
				fileData = null;
				continue;
			}
			switch (fileType)
			{
			case 51:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((short) 51);
				sb.append("\u0002");
				sb.append(exchange);
				sb.append("\u0019");
				sb.append(fileName);
				data = archiveData.get(fileName);
				if (data == null || data.length != fileSize)
					ToServer.getBacklogRequestQueue().add(sb.toString());
				sb = null;
				break;
			case 52:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((short) 52);
				sb.append("\u0002");
				sb.append(exchange);
				sb.append("\u0019");
				if (historyData != null)
				{
					if (historyData.length != fileSize)
					{
						sb.append(Integer.valueOf(historyData.length));
						ToServer.getBacklogRequestQueue().add(sb.toString());
					}
				}
				else
				{
					sb.append("0");
					ToServer.getBacklogRequestQueue().add(sb.toString());
				}
				sb = null;
				break;
			case 53:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((short) 53);
				sb.append("\u0002");
				sb.append(exchange);
				sb.append("\u0019");
				if (recentHistoryData != null)
				{
					if (recentHistoryData.length != fileSize)
					{
						sb.append(Integer.valueOf(recentHistoryData.length));
						ToServer.getBacklogRequestQueue().add(sb.toString());
					}
				}
				else
				{
					sb.append("0");
					ToServer.getBacklogRequestQueue().add(sb.toString());
				}
				sb = null;
				break;
			case 126:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((byte) 126);
				sb.append("\u0002");
				sb.append(exchange);
				sb.append("\u0019");
				if (cashFlowSummeryData != null)
				{
					if (cashFlowSummeryData.length != fileSize)
					{
						sb.append(Integer.valueOf(cashFlowSummeryData.length));
						ToServer.getBacklogRequestQueue().add(sb.toString());
					}
				}
				else
				{
					sb.append("0");
					ToServer.getBacklogRequestQueue().add(sb.toString());
				}
				sb = null;
				break;
			case 127:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((byte) 127);
				sb.append("\u0002");
				sb.append(exchange);
				sb.append("\u0019");
				if (cashflowHistoryData != null)
				{
					if (cashflowHistoryData.length != fileSize)
					{
						sb.append(Integer.valueOf(cashflowHistoryData.length));
						ToServer.getBacklogRequestQueue().add(sb.toString());
					}
				}
				else
				{
					sb.append("0");
					ToServer.getBacklogRequestQueue().add(sb.toString());
				}
				sb = null;
				break;
			case 511:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((short) 511);
				sb.append("\u0002");
				sb.append(exchange);
				data = ohlcData.get(fileName);
				if (data == null || data.length != fileSize)
				{
					sb.append(fileName);
					ToServer.getBacklogRequestQueue().add(sb.toString());
				}
				sb = null;
				break;

			default:
				LogManager.addToServerLog("<EDS> processHisFileList received file type " + fileType + " not processing");
				break;
			}
			fileData = null;
			fileType = -1;
			fileName = null;
			fileSize = 0;
		}
	}

	public Hashtable<String, Stock> getStockList()
    {
		return stockList;
	}
	
    public Stock getStockObject(String symbolIn)
    {
    	Stock stock = null;
		try
		{
			stock = stockList.get(symbolIn);
			return stock;
		}
		catch (Exception e)
		{
			return null;
		}
	}
    
    public List<Stock> getStockObjectlist(String symbol) {
    	Enumeration stocks = stockList.elements();
    	List<Stock> listForSymbol = new ArrayList<Stock>();
    	while (stocks.hasMoreElements()) {
    		Stock stock = (Stock) stocks.nextElement();
    		if (stock !=null && stock.symbol != null && stock.symbol.equalsIgnoreCase(symbol)) {
    			listForSymbol.add(stock);
    		}
    	}
    	return listForSymbol;
    }

	public Investor getInvestor(String symbol)
	{
		try
        {	
			return investorlist.get(symbol);		
		}
		catch (Exception e)
		{
			return null;
		}
	}

    public Board getBoard(String symbol)
    {
		try
		{	
			return boardList.get(symbol);			
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Hashtable<String, Board> getBoardList()
	{
		return boardList;
	}      

	private void setCashflowDetails(Trade trade)
	{
		Stock stock = stockList.get(trade.symbol);
		String symbol = trade.symbol;
		
		double tradePrice = trade.tradePrice;
		float oldTradePrice = 0.0f;
		try
		{
			oldTradePrice = stock.tradePrice;
		
			if (oldTradePrice <= 0)
			{
				oldTradePrice = stock.previousClosed;
				if (trade.tradePrice >= oldTradePrice)
				{
					trade.transactionType = 'B';
				}
				else
				{
					trade.transactionType = 'S';
				}
			}
			else
			{
				tradePrice = trade.tradePrice;
				if (stock.bestBidPrice == 0)
				{
					if (tradePrice == stock.bestAskPrice)
					{
						trade.transactionType = 'B';
					}
				}
				else if (tradePrice <= stock.bestBidPrice)
				{
					trade.transactionType = 'S';
				}
				if (stock.bestAskPrice == 0)
				{
					if (tradePrice == stock.bestBidPrice)
					{
						trade.transactionType = 'S';
					}
				}
				else if (tradePrice >= stock.bestAskPrice)
				{
					trade.transactionType = 'B';
				}
				if (tradePrice > stock.bestBidPrice && tradePrice < stock.bestAskPrice)
				{
					if (tradePrice >= oldTradePrice)
					{
						trade.transactionType = 'B';
					}
					else
					{
						trade.transactionType = 'S';
					}
				}
			}


			try
			{
				CashInOut cashInOut = null;
				CashInOut cashInOutTot = null;
				switch (trade.transactionType)
				{
				case 'B':
					if (stock != null)
					{
						cashInOut = stock.cashFlowMap.get(tradePrice);
						
						if (cashInOut == null)
						{
							cashInOut = new CashInOut();
							cashInOut.init();
							cashInOut.price = tradePrice;
							stock.cashFlowMap.put(tradePrice, cashInOut);
						}
						cashInOut.cashInNoOfOrders++;
						cashInOut.cashInVolume += (long) trade.tradeQuantity;
						cashInOut.cashInTurnover += (tradePrice * trade.tradeQuantity);
					}

					// price 0 holds the totals for the stock
					cashInOutTot = stock.cashFlowMap.get(0d);
					
					if (cashInOutTot == null)
					{
						cashInOutTot = new CashInOut();
						cashInOutTot.init();
						cashInOutTot.price = 0d;
						stock.cashFlowMap.put(0d, cashInOutTot);
					}
					
					cashInOutTot.cashInNoOfOrders++;
					cashInOutTot.cashInVolume += (long) trade.tradeQuantity;
					cashInOutTot.cashInTurnover += (tradePrice * trade.tradeQuantity);

					stock.isCacheInUpdated = true;
					break;
				case 'S':
					if (stock != null)
					{
						cashInOut = stock.cashFlowMap.get(tradePrice);
						if (cashInOut == null)
						{
							cashInOut = new CashInOut();
							cashInOut.init();
							cashInOut.price = tradePrice;
							stock.cashFlowMap.put(tradePrice, cashInOut);
						}
						cashInOut.cashOutNoOfOrders++;
						cashInOut.cashOutVolume += (long) trade.tradeQuantity;
						cashInOut.cashOutTurnover += (tradePrice * trade.tradeQuantity);
					}

					cashInOutTot = stock.cashFlowMap.get(0d);
					if (cashInOutTot == null)
					{
						cashInOutTot = new CashInOut();
						cashInOutTot.init();
						cashInOutTot.price = 0d;
						stock.cashFlowMap.put(0d, cashInOutTot);
					}
					cashInOutTot.cashOutNoOfOrders++;
					cashInOutTot.cashOutVolume += (long) trade.tradeQuantity;
					cashInOutTot.cashOutTurnover += (tradePrice * trade.tradeQuantity);
					stock.isCacheOutUpdated = true;
					break;
				default:
				}
				cashInOut = null;
				cashInOutTot = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadDecimalCorrectionDetails()
	{
		if (Settings.isConsoleOutEnabled)
		{
			System.out.println("<EDS> Loading Symbol Decimal Details :" + exchange);
		}

		DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

		String sTradeTick = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Stock stock = null;
		String symbol = null;
		long dateTime = 0;
		int count = 0;
		int decCorrFactor = 0;

		try
		{
			stmt = dbConnector.getConnection().prepareStatement("SELECT SYMBOL, DEC_CORRECTION_FACTOR FROM ESP_SYMBOLMAP WHERE EXCHANGE = ? AND IS_ACTIVE = 1");
			stmt.setString(1, exchange);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				try
				{
					decCorrFactor = rs.getInt("DEC_CORRECTION_FACTOR");
					symbol = rs.getString("SYMBOL");
					if (!decCorrFactors.containsKey(symbol))
					{
						decCorrFactors.put(symbol, new Integer(decCorrFactor));
					}
					count++;
					symbol = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
			dbConnector = null;
			stmt = null;
			rs = null;
		}
		LogManager.addToServerLog("<EDS> No of Decimal Correction Factors Loaded = " + count + ", for " + exchange);
	}

	private int getDecimalCorrectionFactor(String symbol, String eSymbol, byte iType)
	{
		int decimalCorrFactor = -1;
		try
		{
			// instrument types 68 and 10 are looked up by their exchange symbol
			if (iType == 68 || iType == 10)
			{
				decimalCorrFactor = decCorrFactors.get(eSymbol).intValue();
			}
			else
			{
				decimalCorrFactor = decCorrFactors.get(symbol).intValue();
			}
			if (decimalCorrFactor < 0)
			{
				decimalCorrFactor = excgDecimalCorrFactor;
			}
		}
		catch (Exception e)
		{
			decimalCorrFactor = excgDecimalCorrFactor;
		}
		return decimalCorrFactor;
	}

	public int getDecimalCorrectionFactor(String symbol)
	{
		int decimalCorrFactor = -1;
		try
		{
			decimalCorrFactor = decCorrFactors.get(symbol).intValue();
			if (decimalCorrFactor < 0)
			{
				decimalCorrFactor = excgDecimalCorrFactor;
			}
		}
		catch (Exception e)
		{
			decimalCorrFactor = excgDecimalCorrFactor;
		}
		return decimalCorrFactor;
	}

	public String displayAnnouncementDetails()
	{
		com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
		sb.append("\n<EDS> Announcements details for ").append(exchange);
		sb.append("\n\tEnglish Announcements : Size = ").append(Integer.valueOf(announcementList_EN.size())).append(", Last Seq No = " + lastAnnouncemnetID_EN);
		sb.append("\n\tArabic Announcements : Size = ").append(Integer.valueOf(announcementList_AR.size())).append(", Last Seq No = " + lastAnnouncemnetID_AR);
		return sb.toString();
	}

	public VasEvent getVasEvent(int eventId)
	{
		return vasEventList.get(eventId);
	}

	public Hashtable<Integer, VasEvent> getVasEventList()
	{
		return vasEventList;
	}

	public void sendIntradayOHLCFromDB(Client client, String sSymbol, String reqInstType)
	{
		ResultSet rsHistory = null;
		OHLC ohlc = null;
		String sOutFrame = null;
		CallableStatement call = null;
		int count = 0;
		int instrType = 0;
		long dbTime = 0;

		try
		{
			DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

			instrType = Integer.parseInt(reqInstType);
			try
			{
				if (Settings.isOracleHistoryDB)
				{
					call = dbConnector.getCallableStatement("{call SP_READ_OHLC_INTRADAY_HISTORY(?,?,?)}");
					call.setString(1, exchange);
					call.setString(2, sSymbol);
					// -10 is the Oracle cursor type
					call.registerOutParameter(3, -10);
					call.executeQuery();
					rsHistory = (ResultSet) call.getObject(3);
				}
				else
				{
					call = dbConnector.getCallableStatement("{call ESP_READ_OHLC_INTRADAY_HISTORY(?,?)}");
					call.setString(1, exchange);
					call.setString(2, sSymbol);
					rsHistory = call.executeQuery();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			while (rsHistory.next())
			{
				ohlc = new OHLC(exchange, exchangeCode, sSymbol, excgDecimalCorrFactor, instrType);
				dbTime = rsHistory.getTimestamp("TRADE_MIN").getTime();
				ohlc.time = (int) (dbTime / 60000);
				ohlc.open = (float) (rsHistory.getFloat("OPEN") * (excgDecimalCorrFactor));
				ohlc.high = (float) (rsHistory.getFloat("HIGH") * (excgDecimalCorrFactor));
				ohlc.low = (float) (rsHistory.getFloat("LOW") * (excgDecimalCorrFactor));
				ohlc.close = (float) (rsHistory.getFloat("CLOSE") * (excgDecimalCorrFactor));
				ohlc.volume = rsHistory.getInt("VOLUME");
				ohlc.type = '\u0011';

				sOutFrame = ohlc.getFrame(null, Settings.forSattelite);
				if (sOutFrame != null)
				{
					client.addToOutBox(sOutFrame);
					count++;
				}
				sOutFrame = null;
			}
			rsHistory.close();
			rsHistory = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (call != null)
					call.close();
			}
			catch (SQLException e)
			{
			}
			call = null;
		}
	}

	public void sendIntradayOHLCHistoryFromDB(Client client, String sSymbol)
	{
		ResultSet rsHistory = null;
		CallableStatement call = null;
		StringBuffer sBuff = null;
		ByteArrayOutputStream bytOut = new ByteArrayOutputStream();
		ZipOutputStream oZipOut = null;
		int count = 0;
		long dbTime = 0;
		try
		{

			DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();
			try
			{
				if (Settings.isOracleHistoryDB)
				{
					call = dbConnector.getCallableStatement("{call SP_READ_OHLC_HISTORY(?,?,?)}");
					call.setString(1, exchange);
					call.setString(2, sSymbol);
					// -10 is the Oracle cursor type
					call.registerOutParameter(3, -10);
					call.executeQuery();
					rsHistory = (ResultSet) call.getObject(3);
				}
				else
				{
					call = dbConnector.getCallableStatement("{call ESP_READ_OHLC_HISTORY(?,?)}");
					call.setString(1, exchange);
					call.setString(2, sSymbol);
					rsHistory = call.executeQuery();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			oZipOut = new ZipOutputStream(bytOut);
			oZipOut.setLevel(Deflater.BEST_COMPRESSION);
			oZipOut.putNextEntry(new ZipEntry("data"));
			while (rsHistory.next())
			{
				count++;
				sBuff = new StringBuffer();
				dbTime = rsHistory.getTimestamp("TRADE_MIN").getTime();
				sBuff.append((int) (dbTime / 60000));
				sBuff.append("\u001c");
				sBuff.append(rsHistory.getDouble("OPEN"));
				sBuff.append("\u001c");
				sBuff.append(rsHistory.getDouble("HIGH"));
				sBuff.append("\u001c");
				sBuff.append(rsHistory.getDouble("LOW"));
				sBuff.append("\u001c");
				sBuff.append(rsHistory.getDouble("CLOSE"));
				sBuff.append("\u001c");
				sBuff.append(rsHistory.getLong("VOLUME"));
				sBuff.append("\r\n");
				oZipOut.write(sBuff.toString().getBytes());
				sBuff = null;
			}
			rsHistory.close();
			rsHistory = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				call.close();
			}
			catch (SQLException e)
			{
			}
			call = null;
		}
		if (count > 0)
		{
			StringBuffer sBuff2 = new StringBuffer();
			try
			{
				oZipOut.close();
				sBuff2.append("z");
				sBuff2.append(client.sClientMessage);
				sBuff2.append(37);
				sBuff2.append("\u0002");
				sBuff2.append(exchange);
				sBuff2.append("\u0019");
				sBuff2.append(sSymbol);
				sBuff2.append("\u0019");
				sBuff2.append(bytOut.size());
				synchronized (client)
				{
					if (client.getClientType() == 8)
					{
						client.write(sBuff2.toString());
					}
					client.writeZip(bytOut.size(), bytOut.toByteArray(), "sendHistory for " + exchange, 37, exchange);
					client.writeZip(0, null, "sendHistory for " + exchange, 37, exchange);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();				
			}
			sBuff2 = null;
		}
		oZipOut = null;
		bytOut = null;
	}
}
