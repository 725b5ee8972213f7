package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.utils.DataDisintegrator;

import java.util.StringTokenizer;

public class Asset{


	public String exchangeCode;
	public String assetSymbol;
	public byte assetMarketStatus = -1;
	public long assetVolume = -1;
	public double assetTournover = -1;
	public int numberOfTrades = -1;
	public int symbolsTraded = -1;
	public int numberOfUps = -1;
	public int numberOfDown = -1;
	public int numberOfNoChange = -1;
	public boolean isUpdated = false;
	public static final char BATE_SYMBOL = 'A';
	public static final char BATE_ASSET_TURNOVER = 'B';
	public static final char BATE_ASSET_VOLUME = 'C';
	public static final char BATE_ASSET_NO_OF_UPS = 'D';
	public static final char BATE_ASSET_NO_OF_DOWNS = 'E';
	public static final char BATE_ASSET_NO_OF_NO_CHANGE = 'F';
	public static final char BATE_ASSET_NO_OF_SYMBOLS_TRADED = 'G';
	public static final char BATE_ASSET_NO_OF_TRADES = 'H';
	public static final char BATE_ASSET_MARKET_STATUS = 'I'; 

	public void analyseFrame(String sSymbol, String sFrame) {
		StringTokenizer rsTokenizer = null;
		StringTokenizer fsTokenizer = null;
		String rs = null;
		String sValue = null;
		String sTag = null;
		DataDisintegrator dataDisintegrator = new DataDisintegrator("\u0002");
		Asset assetClass = this;
		try {
			rsTokenizer = new StringTokenizer(sFrame, "\u001e");
			assetClass.exchangeCode = "TDWL";
			assetClass.assetSymbol = sSymbol;

			while (rsTokenizer.hasMoreElements()) {
				rs = null;
				fsTokenizer = null;
				rs = rsTokenizer.nextToken();
				fsTokenizer = new StringTokenizer(rs, "\u001c");

				while (fsTokenizer.hasMoreElements()) {
					sTag = null;
					sValue = null;
					dataDisintegrator.setData(fsTokenizer.nextToken());
					sTag = dataDisintegrator.getTag();
					if (sTag == null) {
						continue;
					}

					int iTag = Integer.parseInt(sTag);

					sValue = dataDisintegrator.getData();
					switch (iTag) {
						case 3:
							setData(sValue.split("\u0019"));
							break;

						case 148:
							numberOfUps = Integer.parseInt(sValue);
							break;

						case 128:
							numberOfDown = Integer.parseInt(sValue);
							break;

						case 133:
							numberOfNoChange = Integer.parseInt(sValue);
							break;

						case 198:
							assetVolume = Long.parseLong(sValue);
							break;

						case 119:
							assetTournover = Double.parseDouble(sValue);
							break;

						case 138:
							symbolsTraded = Integer.parseInt(sValue);
							break;

						case 143:
							numberOfTrades = Integer.parseInt(sValue);
							break;
					}
				}
			}
		} catch (Exception e) {
		}
		rsTokenizer = null;
		fsTokenizer = null;
		rs = null;
		sValue = null;
		sFrame = null;
		sTag = null;
		dataDisintegrator = null;
		assetClass = null;
	}

	protected void setData(String[] data) throws Exception {
		
		if (data == null) {
			return;
		}
		
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				if (data[i].length() <= 1) {
					continue;
				}
				
				char tag = data[i].charAt(0);
				
				switch (tag) {
					case BATE_SYMBOL:
						assetSymbol = data[i].substring(1);
						break;

					case BATE_ASSET_TURNOVER:
						assetTournover = Constants.getDouble(data[i].substring(1));
						break;

					case BATE_ASSET_VOLUME:
						assetVolume = Constants.getLong(data[i].substring(1));
						break;

					case BATE_ASSET_NO_OF_UPS:
						numberOfUps = (int)Constants.getLong(data[i].substring(1));
						break;

					case BATE_ASSET_NO_OF_DOWNS:
						numberOfDown = (int)Constants.getLong(data[i].substring(1));
						break;

					case BATE_ASSET_NO_OF_NO_CHANGE:
						numberOfNoChange = (int)Constants.getLong(data[i].substring(1));
						break;

					case BATE_ASSET_NO_OF_SYMBOLS_TRADED:
						symbolsTraded = (int)Constants.getLong(data[i]
								.substring(1));
						break;

					case BATE_ASSET_NO_OF_TRADES:
						numberOfTrades = (int)Constants.getLong(data[i].substring(1));
						break;

					case BATE_ASSET_MARKET_STATUS:
						assetMarketStatus = (byte)Constants.getLong(data[i]
						 		.substring(1));
						break;
				}
			}
		}
	}
}
