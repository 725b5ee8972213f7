package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.DataDisintegrator;
import com.pelrivo.regional.utils.LogManager;

import java.util.StringTokenizer;

public class TDWLFrameProcessor implements FeedAnalyzerInterface {

	private FeedAnalyzer feedAnalyzer;
	private Market market = null;
	public TDWLFrameProcessor(FeedAnalyzer feedAnalyzer){
		this.feedAnalyzer = feedAnalyzer;
	}

	public void processFrame(String sFrame) {

		if (sFrame == null || sFrame == ""  || sFrame.length() <= 0)
			return;

		String sSymbol 					= "";
		short shtSymbolType 			= -1;

		StringTokenizer rsTokenizer 	= null;
		StringTokenizer fsTokenizer 	= null;
		String sLastMarketDate		 	= null;

		DataDisintegrator dataDisintegrator = new DataDisintegrator("\u0002");
		boolean isEnabled = true;

		try{
			rsTokenizer 	= new StringTokenizer(sFrame, "\u001e");
			fsTokenizer 	= new StringTokenizer(rsTokenizer.nextToken(), "\u001c");
			isEnabled 		= true;
		}catch(Exception ex){
			System.out.println("Error Frame>>" + sFrame);
			return ;
		}

		String sToken;
		String sTag;
		String sValue;

		while (fsTokenizer.hasMoreTokens() && isEnabled){
			try {
				sToken = fsTokenizer.nextToken();
				dataDisintegrator.setData(sToken);

				sTag = dataDisintegrator.getTag();
				if (sTag != null) {

					final int iTag = Integer.parseInt(sTag);
					sValue = dataDisintegrator.getData();

					switch (iTag) {

						case 1: // Symbol
	
							sSymbol = sValue;
							switch (shtSymbolType) {
								case 3:
									setTDWLMessageData(3, "TDWL", "T", sSymbol, sFrame);
									break;
								case 4:
									setTDWLMessageData(4, "TDWL", "T", sSymbol, sFrame);
									break;
								case 5:
									feedAnalyzer.processAssetClass(sSymbol, sFrame);
									sSymbol = null;
									sFrame 	= null;
									break;
								case 7:
									setTDWLMessageData(10, "TDWL", "T", sSymbol, sFrame);
									break;
								case 8:
									if (Settings.isExtractAnnouncements) {
										setTDWLMessageData(11, "TDWL", "T", sSymbol, sFrame);
									}
									break;
								case 10:
									setTDWLMessageData(19, "TDWL", "T", sSymbol, sFrame);
									break;
								case 65:
									setTDWLMessageData(7, "TDWL", "T", sSymbol, sFrame);
									break;
								case 66:
									setTDWLMessageData(8, "TDWL", "T", sSymbol, sFrame);
									break;
								case 67:
									setTDWLMessageData(9, "TDWL", "T", sSymbol, sFrame);
									break;
								default:
									sFrame = null;
							}
							isEnabled = false;
							break;
	
						case 2: // MessageType
							shtSymbolType = Short.parseShort(sValue);
							break;
	
						case 166: {
							
							System.out.println("MarketDate : " + sValue);
							long newDate = Long.parseLong(sValue);
							if (newDate > 0){
								System.out.println(feedAnalyzer.getFormattedDate(newDate));
								sLastMarketDate = sFrame;
							}
							break;
						}

						case 178:
							if (market == null){
								market = new Market("TDWL", "T");
							}
							market.marketStatus = Integer.parseInt(sValue.trim());
							if (market.marketStatus != -1) {
								market.marketDate = Constants.getYYYYMMDD(System.currentTimeMillis());
								market.marketTime = Constants.getHHMMSS(System.currentTimeMillis());
							}
							LogManager.addToServerLog("<TDWLFrameProcessor> ********** MarketStatus : "+sValue+"("+market.marketStatus+") on "+market.marketDate+" : "+market.marketTime);
							MarketDataStore.getSharedInstance().add(5, "TDWL", "T", null, 0, market.getMessageData(), 1, null);
							market = null;
							break;
	
						case 344:
							if (market == null){
								market = new Market("TDWL", "T");
							}
							market.marketDate = sValue.substring(0,8);
							market.marketTime = Constants.getGMT(sValue.substring(8,14));
							LogManager.addToServerLog("<TDWLFrameProcessor> Market Date Time Received from feed = "+sValue);
							LogManager.addToServerLog("<TDWLFrameProcessor> Market Date Time set to System = "+market.marketDate +" "+market.marketTime);
							if (market.marketStatus > 0){
								LogManager.addToServerLog("<TDWLFrameProcessor> Sending Changed Market Date Time = "+market.marketDate +" "+market.marketTime);
								MarketDataStore.getSharedInstance().add(5, "TDWL", "T", null, 0, market.getMessageData(), 1, null);
							}else{
								LogManager.addToServerLog("<TDWLFrameProcessor> Not Sending Changed Market Date Time = "+market.marketDate +" "+market.marketTime+", since Market is CLosed");
							}
							break;
					}
				}else{
					return;
				}
			}catch(Exception ex){}
		}
		
		rsTokenizer	 	    = null;
		fsTokenizer         = null;
		sFrame              = null;
		sToken              = null;
		sTag                = null;
		sValue              = null;
		sSymbol             = null;
		sFrame              = null;
	}

	/**
	 * Hands the record's data field (tag 3, BATE fields) to the store with its instrument type
	 * (10), decimal correction factor (11) and market centre (12).
	 */
	protected void setTDWLMessageData(int iMsgType, String sExchange, String sExchangeCode, String sSymbol, String sValue) {
		DataDisintegrator dataDisintegrator = new DataDisintegrator("\u0002");
		StringTokenizer rsTokenizer = new StringTokenizer(sValue, "\u001e");
		StringTokenizer fsTokenizer = new StringTokenizer(rsTokenizer.nextToken(), "\u001c");
		int iInstrumentType = 0;
		int iDecFactor = 1;
		String sMktCenter = null;
		String sData = null;
		String sTag;
		while (fsTokenizer.hasMoreTokens()) {
			dataDisintegrator.setDataWithoutTrim(fsTokenizer.nextToken());
			sTag = dataDisintegrator.getTag();
			if (sTag == null) {
				continue;
			}
			switch (Integer.parseInt(sTag.trim())) {
				case 3:
					sData = dataDisintegrator.getData();
					break;
				case 10:
					iInstrumentType = Integer.parseInt(dataDisintegrator.getData().trim());
					break;
				case 11:
					iDecFactor = Integer.parseInt(dataDisintegrator.getData().trim());
					break;
				case 12:
					sMktCenter = dataDisintegrator.getData();
					break;
			}
		}
		if (sData != null) {
			MarketDataStore.getSharedInstance().add(iMsgType, sExchange, sExchangeCode, sSymbol, iInstrumentType, sData, iDecFactor, sMktCenter);
		}
	}
}
