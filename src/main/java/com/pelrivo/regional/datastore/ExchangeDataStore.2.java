package com.pelrivo.regional.datastore;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.FundamentalData;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.Option;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.system.Settings;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Cache for one exchange, with each instrument kind keyed by symbol. Each handler looks up or
 * creates the entry, keeps a clone as the previous state, applies the message, and sends only the
 * diff to clients. Server 9 writes to the database instead. Each Hashtable call is synchronized,
 * but a lookup followed by a put is not one atomic step.
 */
public class ExchangeDataStore implements Serializable {

    public String exchange = null;
    
    public String exchangeCode = null;

    /**
     * Passed to every new Stock and Index. It defaults to 1.
     */
    public int excgDecimalCorrFactor = 1;

    private Hashtable<String, Stock> stockList;

    private Hashtable<String, Investor>	investorlist;
    
    private Hashtable<String, Option> optionList;

    private Hashtable<String, Index> indexList;
    
    private Hashtable<String, Board>	boardList;    
    
    private Hashtable<String, Hashtable<String, Stock>>	regionalQuotesList;

    private Hashtable<String, FundamentalData> fDataList;
    
    /**
     * Add the Fundamental Data to the Cache
     */
    public void addFundamentalData(String[] sData) {
        Stock stock = null;
        String sSymbol = null;
        String sOutFrame = null;
        Stock prevStock = null;
        try {
            // The symbol is taken from index 1. An array shorter than two throws here and the
            // whole update is dropped by the empty catch.
            sSymbol = sData[1];
            if (sSymbol == null) {
                return;
            }
            stock = stockList.get(sSymbol);
            if (stock == null) {
                stock = new Stock(exchange, null, sSymbol, excgDecimalCorrFactor);
                // The new entry goes into the cache before the data is parsed. If parsing or
                // sending throws afterwards, the entry stays behind.
                stockList.put(sSymbol, stock);

            } else {
                // The copy must be taken before setFundamentalData changes the stock, because
                // getFrame diffs against it. Bid and ask depth is also carried into the copy
                // through cloneBidAsks.
                prevStock = (Stock) stock.clone();
                stock.cloneBidAsks(prevStock);
            }
            stock.setFundamentalData(sData);
            // server 9 writes to the DB instead of sending to clients
            if (Settings.server != 9){

            	sOutFrame = stock.getFrame(prevStock, 3, Settings.forSattelite, false);
            	if (sOutFrame != null ) {
            		// A null previous copy means the symbol was just created, so its first frame
            		// is sent at once. Later changes go through the client queue instead.
            		if (prevStock == null) {
            			sendToClients(3, exchange, sSymbol, sOutFrame, 0, stock.mktCenter, stock.instrumentType);
            		} 
            		else {
            			addToClientsQueue(3, exchange, sSymbol, sOutFrame, 0, stock.mktCenter, stock.instrumentType);
            		}
            	}
            }
            else {
            	writeToDB (3, stock);
            }
        } catch (Exception e) {
        }
        stock = null;
        sSymbol = null;
        sOutFrame = null;
        prevStock = null;
    }

	public void addOpraQuote(String[] sData) {
		Option option = null;
		String sSymbol = null;
		String sOutFrame = null;
		Option prevOption = null;
		try {
			sSymbol = sData[1];
			if (sSymbol == null) {
				return;
			}
			option = optionList.get(sSymbol);
			if (option == null) {
				option = new Option(exchange, null, sSymbol);
				optionList.put(sSymbol, option);

			} else {
				// The snapshot must come before setOption so that getFrame can compute what
				// changed.
				prevOption = (Option) option.clone();
			}
			option.setOption(sData);
			// write to DB- server9
			if (Settings.server != 9) {
				sOutFrame = option.getFrame(prevOption, Settings.forSattelite,false);
				if (sOutFrame != null) {
					if (prevOption == null) {
						sendToClients(17,exchange, sSymbol, sOutFrame, 0, null,10);
					} else {
						addToClientsQueue(17,exchange, sSymbol, sOutFrame, 0, null,10);
					}
				}
			} else {
				writeToDB(17, option);
			}
		} catch (Exception e) {
		}
		option = null;
		sSymbol = null;
		sOutFrame = null;
		prevOption = null;
	}

    public void addIndex(String[] sData) {
        Index index = null;
        String sSymbol = null;
        String sOutFrame = null;
        Index prevIndex = null;
        try {
            sSymbol = sData[1];
            if (sSymbol == null) {
                return;
            }

            index = (Index) indexList.get(sSymbol);
            if (index == null) {
                index = new Index(exchange, null, sSymbol, excgDecimalCorrFactor, 7);
                indexList.put(sSymbol, index);

            } else {
                prevIndex = (Index) index.clone();
            }
            index.setIndex(sData);
            // write to DB- server9
            if (Settings.server != 9){

            	sOutFrame =  index.getFrame(4, prevIndex, Settings.forSattelite, false);
            	if (sOutFrame != null) {
            		if (index == null) {
            			sendToClients(4,exchange, sSymbol, sOutFrame, 0, null,7);
            		}
            		else {
            			addToClientsQueue(4,exchange, sSymbol, sOutFrame, 0, null,7);
            		}
            	}
            }
            else {
            	writeToDB(4, index);
            }
        } catch (Exception e) {
            index = null;
        }
        sOutFrame = null;
        sSymbol = null;
        prevIndex = null;
        index = null;
    }
    
	public void addInvest(String[] sData) {

		Investor invest = null;
		String sSymbol = null;
		String sOutFrame = null;
		Investor prevInvest = null;

		try {

			sSymbol = sData[1];
			if (sSymbol == null) {
				return;
			}

			invest = (Investor) investorlist.get(sSymbol);
			if (invest == null) {
				invest = new Investor(exchange, sSymbol);
				investorlist.put(sSymbol, invest);

			} else {
				prevInvest = (Investor) invest.clone();
			}
			// write to DB- server9
			if (Settings.server != 9) {
				sOutFrame = invest.getFrame(prevInvest);
				if (sOutFrame != null) {
					if (invest == null) {
						sendToClients(22, exchange, sSymbol, sOutFrame, 0, null, 44);
					} else {
						addToClientsQueue(22, exchange, sSymbol, sOutFrame, 0,null, 44);
					}
				}
			} else {
				writeToDB(22, invest);
			}
		} catch (Exception e) {
			invest = null;
		}
		sOutFrame = null;
		sSymbol = null;
		prevInvest = null;
		invest = null;
	}
	
	public void addBoard(String[] sData) {

		Board	board = null;
		String sSymbol = null;
		String sOutFrame = null;
		Board prevBoard = null;		

		try {
			
			sSymbol = sData[1];
			if (sSymbol == null) {
				return;
			}

			board = boardList.get(sSymbol);
			if (board == null) {
				board = new Board(exchange, exchangeCode, sSymbol);
				boardList.put(sSymbol, board);

			} else {
				prevBoard = (Board) board.clone();
			}
			// write to DB- server9
            if (Settings.server != 9){
            	sOutFrame = board.getFrame(prevBoard);
            	if (sOutFrame != null) {
            		if ( board == null) {
            			sendToClients(135, exchange, sSymbol, sOutFrame, 0, null, 0);
					}
					else {
						addToClientsQueue(135, exchange, sSymbol, sOutFrame, 0, null, 0);
					}
				}
			} else {
				writeToDB(135, board);
			}
		} catch (Exception e) {
			board = null;
		}

		sOutFrame = null;
		sSymbol = null;
		prevBoard = null;
		board = null;
	}    

	/**
	 * Routes one incoming message to its handler by message type. Unknown types are ignored.
	 */
	public void add(int iMsgType, String sSymbol, int iInstrumentType, String sData, int decCorrFactor, String sMktCenter) {
		Index index = null;		         
		
		switch (iMsgType) {
            case 2:
            			processCombinedTrade(sSymbol, sData, decCorrFactor, sMktCenter, iInstrumentType);
            			break;
            case 3:
                    // A non-null market center takes priority: a regional type 3 message is routed
                    // to the regional cache even when its instrument type is 14.
                    if (sMktCenter != null) {
                        processRegionalQuote(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor, sMktCenter);
                        break;
                    }
                    // instrument type 14 is a currency pair
                    if (iInstrumentType == 14) {
                        processFORXQuote(iMsgType, sSymbol, sData, decCorrFactor);
                        break;
                    }
                    processStock(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor, sMktCenter);
                    break;
            case 4:
    				index = processIndex(sSymbol, sData, decCorrFactor, iInstrumentType);
		        	// Only server 2 turns index ticks into OHLC bars. The settings flag decides
		        	// whether cumulative index volumes are used.
		        	if((Settings.server == 2) && (index != null) ){
		        		if(Settings.isCumulativeIndexVolumesPresent){
		        			processCumulativeOHLC(index.symbol, index.indexTime, index.indexValue, index.volume,
		        				4,decCorrFactor, iInstrumentType, index.transactionType);
		        		}
		        		else{
		        			processOHLC(index.symbol, index.indexTime, index.indexValue, index.volume,
		        				4,decCorrFactor, iInstrumentType, index.transactionType);
		        		}
		        	}		        				        	
                    index = null;
                    break;
            case 5:
                    processMarket(sData);
                    break;
			case 6:
				processOHLC(sSymbol, sData, decCorrFactor, iInstrumentType);
				break;
            // These message types share the stock handler with non-regional, non-currency type 3
            // messages.
            case 7:
            case 8:
            case 9:
            case 21:
                    processStock(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor, sMktCenter);
                    break;
            case 10:
                    processTrade(sSymbol, sData, decCorrFactor, sMktCenter, iInstrumentType);
                    break;
            case 11:
            		processAnnouncement(sData);                                        
                    break;                    
			case 20:
				processMarketData(sSymbol, sData);				
				break;	
			case 22:
				processInvest(iMsgType, sSymbol, sData, decCorrFactor, sMktCenter, iInstrumentType);
				break;
			case 100:
				processBroker(sSymbol, sData);
				break;
			case 107:
				processVasEvents(sData);
				break;         
			case 110:
				processFundamentalData(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor);
				break;
			case 111:
				processRegionalQuote(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor, sMktCenter);				
				break;	
            case 112:
            		processOptionListResponse(sSymbol, iInstrumentType, sData);
            		break;            	                        
			case 135:
				processBoard(iMsgType, sSymbol, sData, decCorrFactor, sMktCenter, iInstrumentType);
				break;
			case 214:
				processNewsIndicator(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor, sMktCenter);				
				break;	
			default:
                    break;
		}
                
        index = null;
    }

    
	/**
	 * The frame is parsed into an Investor and the change against the previous state is sent, or
	 * written to the database on server 9.
	 */
	private void processInvest(int iMsgType, String sSymbol, String sData, int decCorrFactor, String sMktCenter, int iInstrumentType) {

		Investor invest	=null;
		Investor prevInvest = null;
		try {
			if (sSymbol == null) {
				return;
			}
			invest = (Investor) investorlist.get(sSymbol);
			if (invest == null) {
				invest = new Investor(exchange, sSymbol);
				investorlist.put(sSymbol, invest);
			} else {
				prevInvest = (Investor) invest.clone();
			}
			// The frame is split on the 0x19 character. It is not a regex metacharacter, so it
			// matches literally. String.split drops trailing empty fields, so the array can be
			// shorter than the field count.
			String[] sFrameArr = sData.split(Character.toString((char)0x19));
			invest.processFrame(sFrameArr);
			// write to DB if server9
			
			if (Settings.server != 9) {
				String sOutFrame =	invest.getFrame(prevInvest);
				if (sOutFrame != null) {
					if (prevInvest == null) {
						sendToClients(iMsgType, exchange, sSymbol, sOutFrame,0, sMktCenter, iInstrumentType);
					} else {
						addToClientsQueue(iMsgType, exchange, sSymbol,sOutFrame, 0, sMktCenter, iInstrumentType);
					}
				}

			} else {
				writeToDB(iMsgType, invest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		invest = null;
		prevInvest = null;
	}	

	/**
	 * Same flow as processInvest, for boards. Boards are created with both the exchange name and
	 * its code.
	 */
	private void processBoard(int iMsgType, String sSymbol, String sData,
			int decCorrFactor, String sMktCenter, int iInstrumentType) {

		Board board = null;
		Board prevBoard = null;
		try {
			if (sSymbol == null) {
				return;
			}
			board = boardList.get(sSymbol);
			if (board == null) {
				board = new Board(exchange, exchangeCode, sSymbol);
				boardList.put(sSymbol, board);
			} else {
				prevBoard = (Board) board.clone();
			}
			String[] sFrameArr = sData.split(Character.toString((char) 0x19));
			board.processFrame(sFrameArr);
			// write to DB if server9 else send to clients
			if (Settings.server != 9) {
				String sOutFrame = board.getFrame(prevBoard);
				if (sOutFrame != null) {
					if (prevBoard == null) {
						sendToClients(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, iInstrumentType);
					} else {
						addToClientsQueue(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, iInstrumentType);
					}
				}
			} else {
				writeToDB(iMsgType, board);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		board = null;
		prevBoard = null;			
	}	


    private void processFundamentalData(int iMsgType, String sSymbol, int iInstType, String sData, int decFactor) {
        FundamentalData fData = null;
        FundamentalData prevFD = null;
        String sOutFrame = null;
        try {
            if (sSymbol == null) {
                return;
            }
            // Fundamental data sits in its own cache and is sent to clients on every server
            // setting. This method has no database branch.
            fData = ((FundamentalData) fDataList.get(sSymbol));
            if(fData == null) {
	            fData	=	new	FundamentalData(exchange, exchangeCode, sSymbol, decFactor, iInstType);
	            fDataList.put(sSymbol, fData);	            
            }
            else {
            	prevFD	=	(FundamentalData)fData.clone();
            }                	
            String[] sFrameArr = sData.split(Character.toString((char)0x19));
            fData.processFrame(sFrameArr);
            sOutFrame = fData.getFrame(prevFD);
    		if (sOutFrame != null ) {
    			if (prevFD == null) {
    				sendToClients(iMsgType, exchange, sSymbol, sOutFrame, 0, null,iInstType);
    			} 
    			else {
    				addToClientsQueue(iMsgType, exchange, sSymbol, sOutFrame, 0, null,iInstType);
    			}
    		}
        } 
        catch (Exception e) {
        	e.printStackTrace();
            fData = null;
        }
        prevFD = null;
        sOutFrame = null;
    }

	/**
	 * A null market center returns at once, so nothing is stored without one.
	 */
	private void processRegionalQuote(int iMsgType, String sSymbol,	int sInstrumentType, String sData, int decCorrFactor, String sMktCenter) {
		
		Stock stock = null;
		String sOutFrame = null;
		Stock prevStock = null;
		Hashtable<String, Stock> regQuoteList = null;

		try {
			
			if (sMktCenter == null) {
				return;
			}			

			// Regional quotes are stored in two levels, symbol to market center to Stock. A null
			// symbol makes Hashtable.get throw, and the catch below drops the update silently.
			regQuoteList = regionalQuotesList.get(sSymbol);
			if (regQuoteList == null) {
				regQuoteList = new Hashtable<String, Stock>();
				regionalQuotesList.put(sSymbol, regQuoteList);
			}			

			stock = regQuoteList.get(sMktCenter);
			if (stock == null) {
				stock = new Stock(exchange, exchangeCode, sSymbol, decCorrFactor);
				regQuoteList.put(sMktCenter, stock);

			} 
			else {
				prevStock = (Stock) stock.clone();
			}

			// The cast to byte wraps instrument types above 127 to negative values.
			stock.instrumentType = (byte)sInstrumentType;
			stock.mktCenter = sMktCenter;
			String[] sFrameArr = sData.split(Character.toString((char) 0x19));
			stock.processFrame(iMsgType, sFrameArr);

        	sOutFrame = stock.getFrame(prevStock, iMsgType, Settings.forSattelite, false);
			if (sOutFrame != null) {
				if (prevStock == null) {
					sendToClients(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
				} 
				else {
					addToClientsQueue(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
				}
			}

        	sOutFrame = null;
        	// The same snapshot is diffed a second time as a type 3 frame, so a regional update
        	// yields both the requested message type and a plain quote frame. Both frames use one
        	// prevStock, so both hold the same change set.
        	sOutFrame = stock.getFrame(prevStock, 3, Settings.forSattelite, false);
			if (sOutFrame != null) {
				if (prevStock == null) {
					sendToClients(3, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
				} 
				else {
					addToClientsQueue(3, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
				}
			}
		} catch (Exception e) {
				stock = null;
		}
		sOutFrame = null;
		prevStock = null;
		stock = null;
	}
	

	/**
	 * Converts a market date and an HHmm time to minutes since the epoch, for OHLC bucketing.
	 */
	private long getOHLCTime(String mktDate, String sTime) {
		
    	Calendar	cal = Calendar.getInstance();
		
		// Starting from epoch zero leaves the seconds and milliseconds that set() does not touch
		// at zero, so only the date, hour and minute given here count.
		cal.setTimeInMillis((long) 0);

    	// mktDate must be at least yyyyMMdd and sTime at least HHmm. Shorter strings throw
    	// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. The month
    	// is reduced by one because Calendar months start at zero.
    	cal.set(Integer.parseInt(mktDate.substring(0, 4)),
				Integer.parseInt(mktDate.substring(4, 6)) - 1,
				Integer.parseInt(mktDate.substring(6, 8)),
				Integer.parseInt(sTime.substring(0, 2)),
				Integer.parseInt(sTime.substring(2, 4)));
		
		long time = cal.getTime().getTime();
		
		// Truncates to a whole minute and returns minutes since the epoch, in the default time
		// zone. For example, 90000 ms becomes 60000 and then 1.
		time -= (time % 60000);
		time /= 60000;

		cal = null;
		
		return time;
	}	

	private long getTradeTime(String mktDate, String mktTime) {
    	Calendar	cal = Calendar.getInstance();
		
		cal.setTimeInMillis((long) 0);		
		
		// If either argument is null the calendar stays at epoch zero, so 0 is returned. mktTime
		// must be at least HHmmss.
		if (mktDate != null && mktTime != null) {
        	cal.set(Integer.parseInt(mktDate.substring(0, 4)),
				Integer.parseInt(mktDate.substring(4, 6)) - 1,
				Integer.parseInt(mktDate.substring(6, 8)),
				Integer.parseInt(mktTime.substring(0, 2)),
				Integer.parseInt(mktTime.substring(2, 4)),
				Integer.parseInt(mktTime.substring(4, 6)));
		}
		
		long time = cal.getTime().getTime();
		
		cal = null;
		
		return time;
	}

	private long getInvestDateTime(String mktTime) {
    	Calendar	cal = Calendar.getInstance();
		
		cal.setTimeInMillis((long) 0);		
		
		// A null mktTime returns 0, the epoch.
		if (mktTime != null) {
        	cal.set(Integer.parseInt(mktTime.substring(0, 2)),
				Integer.parseInt(mktTime.substring(4, 6)) - 1,
				Integer.parseInt(mktTime.substring(6, 8)),
				Integer.parseInt(mktTime.substring(8, 10)),
				Integer.parseInt(mktTime.substring(10, 12)),
				Integer.parseInt(mktTime.substring(12, 14)));
		}
		
		long time = cal.getTime().getTime();
		
		cal = null;
		
		return time;
	}	

	private long getTradeTime(String mktDate) {
    	Calendar	cal = Calendar.getInstance();
		
		cal.setTimeInMillis((long) 0);		
		
		// A null mktDate returns 0, the epoch.
		if (mktDate != null) {
        	cal.set(Integer.parseInt(mktDate.substring(0, 4))	,
        			Integer.parseInt(mktDate.substring(4, 6))-1 ,
        			Integer.parseInt(mktDate.substring(6, 8)));
		}
		
		long time = cal.getTime().getTime();
		
		cal = null;
		
		return time;
	}	    
}
