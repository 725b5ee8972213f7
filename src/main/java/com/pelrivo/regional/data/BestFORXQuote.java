package com.pelrivo.regional.data;

public class BestFORXQuote  extends FORXQuote {
	public String buyQuoteId;
	public String sellQuoteId;
	public String buyBrokerId;
	public String sellBrokerId;
	public static final char BATE_BUY_QUOTE_ID = 'A';
	public static final char BATE_SELL_QUOTE_ID = 'B';
	public static final char BATE_BUY_BROKER_ID = 'C';
	public static final char BATE_SELL_BROKER_ID = 'D';
	

	public BestFORXQuote(String exchange, String exchangeCode, String currencyPair, int decCorrFactor) {
		super(exchange, exchangeCode, currencyPair, decCorrFactor);
		isBestQuote = 1;
	}
	
	public BestFORXQuote(String exchange, String exchangeCode, String currencyPair, long blockSize, int decCorrFactor) {
		super(exchange, exchangeCode, currencyPair, blockSize, decCorrFactor);
		isBestQuote = 1;
	}

	public String getFrame(BestFORXQuote oldQuote, int iMsgType){
		String frame = super.getFrame(oldQuote, iMsgType);
		
		// A null parent frame is passed straight back as null with nothing appended.
		if (frame != null) {
			if(oldQuote == null){
				// With no previous quote, a blank one with null IDs is compared against, so every
				// non-null ID is written.
				oldQuote = new BestFORXQuote(exchange, exchangeCode, currencyPair, decCorrFactor);
			}
			
			StringBuffer rec = new StringBuffer(frame);
			
			// An ID is sent only when set and different from the old quote's, so unchanged IDs add
			// nothing to the frame.
			if (buyQuoteId != null && !buyQuoteId.equals(oldQuote.buyQuoteId)) {
				rec.append("\u0019");
				rec.append(BATE_BUY_QUOTE_ID);
				rec.append(buyQuoteId);
			}
			
			if (sellQuoteId != null && !sellQuoteId.equals(oldQuote.sellQuoteId)) {
				rec.append("\u0019");
				rec.append(BATE_SELL_QUOTE_ID);
				rec.append(sellQuoteId);
			}
			
			if (buyBrokerId != null && !buyBrokerId.equals(oldQuote.buyBrokerId)) {
				rec.append("\u0019");
				rec.append(BATE_BUY_BROKER_ID);
				rec.append(buyBrokerId);
			}
			
			if (sellBrokerId != null && !sellBrokerId.equals(oldQuote.sellBrokerId)) {
				rec.append("\u0019");
				rec.append(BATE_SELL_BROKER_ID);
				rec.append(sellBrokerId);
			}
			
			return rec.toString();
		}
		
		return null;
	}
	
	public void processFrame(String []data){
		super.processFrame(data);
		for(int i = 0; i < data.length; i++){
			if(data[i] != null){
				// Tokens of one character or less carry a tag with no value and are skipped; for
				// example "Bq7" sets sellQuoteId to "q7".
				if(data[i].length() <= 1)	continue;
				char tag = data[i].charAt(0);
				switch(tag){
					case BATE_BUY_QUOTE_ID:
						buyQuoteId = data[i].substring(1);
						break;
					case BATE_SELL_QUOTE_ID:
						sellQuoteId = data[i].substring(1);
						break;
					case BATE_BUY_BROKER_ID:
						buyBrokerId = data[i].substring(1);
						break;
					case BATE_SELL_BROKER_ID:
						sellBrokerId = data[i].substring(1);
						break;
				}
			}
		}
	}

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Exposes the protected clone publicly so callers outside the class hierarchy can copy a
	 * quote.
	 */
	public Object getClonedQuote() throws CloneNotSupportedException {
		return clone();
	}
}
