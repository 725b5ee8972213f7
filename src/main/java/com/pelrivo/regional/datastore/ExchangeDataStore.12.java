package com.pelrivo.regional.datastore;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.BidAsk;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.OHLC;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.UnicodeToNative;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds one exchange's markets, stocks, indices, investors and boards. It turns them into client
 * frames queued on ToClients, or into rows written through stored procedures. The ClientMessage
 * type codes used in the send methods are the same codes writeToDB dispatches on.
 */
public class ExchangeDataStore implements Serializable {
	private boolean isFullOrderBookBasedExchange = false;
	private Hashtable<String, Stock> stockList;
	private Hashtable<String, Investor> investorlist;
	private Hashtable<String, Index> indexList;
	public Hashtable<String, Market> marketsList;
	private Hashtable<String, Board> boardList;
	public Market market = null;
	public String exchange = null;

	/**
	 * Sends the full snapshot of all markets, stocks, indices, investors and boards to the clients
	 */
	public void sendFullSnapshot() {
		String sOutFrame = null;
		Stock stock = null;
		Index index = null;
		Investor invest = null;
		Market marketObj = null;
		Board boardObj = null;
		Enumeration en = null;

		// A null main market is skipped here. Its isUpdated flag is cleared so the next update
		// pass does not send it again.
		if (market != null) {
			sOutFrame = market.getFrame(null, Settings.forSattelite);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(5, exchange, null, sOutFrame, 0));
			}

			market.isUpdated = false;
		}
		sOutFrame = null;

        // Markets and boards each get their own try, so an exception there is printed and the
        // stock, index and investor frames still go out.
        try
        {
            en = marketsList.elements();
            while (en.hasMoreElements())
            {
                marketObj = (Market) en.nextElement();
                if (marketObj == null)
                {
                    continue;
                }

                sOutFrame = marketObj.getFrame(null, Settings.forSattelite);
                if (sOutFrame != null)
                {
                    ToClients.getSharedInstance().add(new ClientMessage(20, exchange, null, sOutFrame, 0));
                }

                marketObj = null;
                sOutFrame = null;
            }
            marketObj = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

		en = stockList.elements();
		while (en.hasMoreElements()) {
			stock = (Stock) en.nextElement();
			if (stock == null) {
				continue;
			}

			stock.setBidAskData(isFullOrderBookBasedExchange);

			// Stocks without any activity are skipped, except for DGCX
			if (!stock.exchange.equalsIgnoreCase("DGCX")) {
				// Skipped stocks keep their update flags set, so their changes go out on a later
				// pass once any bid, ask or trade count becomes non-zero.
				if (stock.noOfAsks == 0 && stock.noOfBids == 0 && stock.noOfTrades == 0) {
					continue;
				}
			}

			// Because && short-circuits, market is read only for ASE stocks. For those, market
			// status 3 fills the close fields before the equity frame is built.
			if (stock.exchange.equalsIgnoreCase("ASE") && (market.marketStatus == 3)) {
				stock.setTodaysCloseData();
			}

			// Each frame is followed by clearing its own flag, even when getFrame returns null, so
			// every stock sent here is left marked as up to date. The codes are 3 equity, 9 price
			// depth, 21 odd-lot price depth, 7 depth by order and 8 special order depth.
			sOutFrame = stock.getFrame(null, 3, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(3, exchange, stock.symbol, sOutFrame, 0));
			}
			stock.isUpdated = false;

			sOutFrame = stock.getFrame(null, 9, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(9, exchange, stock.symbol, sOutFrame, 0));
			}
			stock.isPriceDepthUpdated = false;

			sOutFrame = stock.getFrame(null, 21, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(21, exchange, stock.symbol, sOutFrame, 0));
			}
			stock.isPriceDepthOddLotUpdated = false;

			sOutFrame = stock.getFrame(null, 7, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(7, exchange, stock.symbol, sOutFrame, 0));
			}
			stock.isDepthUpdated = false;

			sOutFrame = stock.getFrame(null, 8, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(8, exchange, stock.symbol, sOutFrame, 0));
			}
			stock.isSpecialDepthUpdated = false;


			stock = null;
			sOutFrame = null;
		}
		stock = null;
		en = null;
		sOutFrame = null;

		en = indexList.elements();
		while (en.hasMoreElements()) {
			index = (Index) en.nextElement();
			if (index == null) {
				continue;
			}

			sOutFrame = index.getFrame(4, null, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(4, exchange, index.symbol, sOutFrame, 0));
			}
			index.isUpdated = false;

			index = null;
			sOutFrame = null;
		}
		index = null;
		en = null;
		sOutFrame = null;

		en = investorlist.elements();
		while (en.hasMoreElements()) {
			invest = (Investor) en.nextElement();
			if (invest == null) {
				continue;
			}

			sOutFrame = invest.getFrame(null);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(22, exchange, invest.investorType, sOutFrame, 0));
			}
			invest.isUpdated = false;

			invest = null;
			sOutFrame = null;
		}
		invest = null;
		en = null;
		sOutFrame = null;

        invest = null;
        index = null;
        en = null;
        sOutFrame = null;
        stock = null;

        try
        {
            en = boardList.elements();
            while (en.hasMoreElements())
            {
                boardObj = (Board) en.nextElement();
                if (boardObj == null)
                {
                    continue;
                }

                sOutFrame = boardObj.getFrame(null);
                if (sOutFrame != null)
                {
                    ToClients.getSharedInstance().add(new ClientMessage(135, exchange, null, sOutFrame, 0));
                }

                boardObj = null;
                sOutFrame = null;
            }
            boardObj = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

	}

	/**
	 * Sends only the updated markets, stocks, indices, investors and boards to the clients
	 */
	public void sendUpdatedSnapshot() {
		String sOutFrame = null;
		Stock stock = null;
		Index index = null;
		Investor invest = null;
		Board board = null;
		Market marketObj = null;
		Enumeration en = null;

		// Only a market flagged as updated is sent, and the flag is then cleared.
		if (market != null && market.isUpdated) {
			sOutFrame = market.getFrame(null, Settings.forSattelite);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(5, exchange, null, sOutFrame, 0));
			}

			market.isUpdated = false;
		}
		sOutFrame = null;

        try
        {
            // Unlike the other lists, every entry in marketsList is sent on each call; no update
            // flag is checked.
            en = marketsList.elements();
            while (en.hasMoreElements())
            {
                marketObj = (Market) en.nextElement();
                if (marketObj == null)
                {
                    continue;
                }

                sOutFrame = marketObj.getFrame(null, Settings.forSattelite);
                if (sOutFrame != null)
                {
                    ToClients.getSharedInstance().add(new ClientMessage(20, exchange, null, sOutFrame, 0));
                }

                marketObj = null;
                sOutFrame = null;
            }
            marketObj = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

		en = stockList.elements();
		while (en.hasMoreElements()) {
			stock = (Stock) en.nextElement();
			if (stock == null) {
				continue;
			}

			stock.setBidAskData(isFullOrderBookBasedExchange);

			// Stocks without any activity are skipped, except for DGCX
			if (!stock.exchange.equalsIgnoreCase("DGCX")) {
				if (stock.noOfAsks == 0 && stock.noOfBids == 0 && stock.noOfTrades == 0) {
					continue;
				}
			}

			// Each frame type is gated and cleared by its own flag, so a change to one book does
			// not resend the others.
			if (stock.isUpdated) {
				sOutFrame = stock.getFrame(null, 3, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(3, exchange, stock.symbol, sOutFrame, 0));
				}
				stock.isUpdated = false;
			}

			if (stock.isPriceDepthUpdated) {
				sOutFrame = stock.getFrame(null, 9, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(9, exchange, stock.symbol, sOutFrame, 0));
				}
				stock.isPriceDepthUpdated = false;
			}

			if (stock.isPriceDepthOddLotUpdated) {
				sOutFrame = stock.getFrame(null, 21, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(21, exchange, stock.symbol, sOutFrame, 0));
				}
				stock.isPriceDepthOddLotUpdated = false;
			}

			if (stock.isDepthUpdated) {
				sOutFrame = stock.getFrame(null, 7, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(7, exchange, stock.symbol, sOutFrame, 0));
				}
				stock.isDepthUpdated = false;
			}

			if (stock.isSpecialDepthUpdated) {
				sOutFrame = stock.getFrame(null, 8, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(8, exchange, stock.symbol, sOutFrame, 0));
				}
				stock.isSpecialDepthUpdated = false;
			}

			stock = null;
			sOutFrame = null;
		}
		stock = null;
		en = null;
		sOutFrame = null;

		en = indexList.elements();
		while (en.hasMoreElements()) {
			index = (Index) en.nextElement();
			if (index == null) {
				continue;
			}

			if (index.isUpdated) {
				sOutFrame = index.getFrame(4, null, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(4, exchange, index.symbol, sOutFrame, 0));
				}
				index.isUpdated = false;
			}

			index = null;
			sOutFrame = null;
		}

		en = investorlist.elements();
		while (en.hasMoreElements()) {
			invest = (Investor) en.nextElement();
			if (invest == null) {
				continue;
			}

			if (invest.isUpdated) {
				sOutFrame = invest.getFrame(null);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(22, exchange, invest.investorType, sOutFrame, 0));
				}
				invest.isUpdated = false;
			}
			invest = null;
			sOutFrame = null;
		}
		invest = null;
		en = null;
		sOutFrame = null;

        // This board loop has no try around it, unlike the one in sendFullSnapshot, so an
        // exception here reaches the caller. Boards are keyed by boardID here, while the full
        // snapshot sends them with a null key.
        en = boardList.elements();
        while (en.hasMoreElements())
        {
            board = (Board) en.nextElement();
            if (board == null)
            {
                continue;
            }

            if (board.isUpdated)
            {
                sOutFrame = board.getFrame(null);
                if (sOutFrame != null)
                {
                    ToClients.getSharedInstance().add(new ClientMessage(135, exchange, board.boardID, sOutFrame, 0));
                }
                board.isUpdated = false;
            }

            board = null;
            sOutFrame = null;
        }
		board = null;
		en = null;
		index = null;
		invest = null;
		en = null;
		sOutFrame = null;
		stock = null;
	}


	/**
	 * Writes an entry to data base based on the message received
	 * 
	 * @param iMsgType
	 * @param obj
	 */
	private void writeToDB(int iMsgType, Object obj) {
		// Unknown types fall through and do nothing. Any exception is discarded without a trace,
		// including a ClassCastException when obj does not match iMsgType.
		try {
			switch (iMsgType) {
			case 3: // Equity
				writeEquityToDB((Stock) obj);
				break;
			case 4: // Index
				writeIndexToDB((Index) obj);
				break;
			case 5: // Exchange details
				writeExchangeDetailsToDB((Market) obj);
				break;
			case 6: // OHLC
				writeOHLCToDB((OHLC) obj);
				break;
			case 7://market order
				writeDepthByOrderToDB((Stock) obj);
				break;
			case 8://market order special
				writeDepthBySpecialOrderToDB((Stock) obj);
				break;
			case 9://level 2
				writeDepthByPriceToDB((Stock) obj);
				break;
			case 10://trades
				writeTradeToDB((Trade) obj);
				break;
			case 2://combine trades
				writeCombinedTradeToDB((Trade) obj);
				break;
			case 20://market stats
				writeMarketToDB((Market) obj);
				break;
			case 22://investors
				writeInvestToDB((Investor) obj);
				break;
            case 135://Board
                writeBoardToDB((Board) obj);
                break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores a TDWL announcement that carries a URL
	 * 
	 * @param ann
	 */
	private void writeAnnouncementToDB(Announcement ann) {
        CallableStatement call = null;
        DBConnector dbConnector;

        // Announcements are written only at REMOTE_DBMGR_LEVEL_4, and only for TDWL announcements
        // that carry a URL. Anything else returns without touching the database.
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4) {
            return;
        }

		if (ann.exchange.equalsIgnoreCase("TDWL")) {
            if (ann.url != null) {
                dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
                try {
                    // This choice follows Settings.isOracleDriver, while the depth writers follow
                    // Settings.isOraclePriceDB. Both procedures take symbol, url, language and
                    // headline in that order.
                    if (Settings.isOracleDriver) {
                        call = dbConnector.getCallableStatement("{call SP_ANN_SAMA_INS_FROM_FEED(?,?,?,?)}");
                    } else {
                        call = dbConnector.getCallableStatement("{call ANN_SAMA_INSERT_FROM_FEED(?,?,?,?)}");
                    }

                    call.setString(1, ann.symbol);
                    call.setString(2, ann.url);
                    call.setString(3, ann.language);
                    call.setString(4, ann.headLine);
                    call.execute();
                    call.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (call != null) {
                            call.close();
                            call = null;
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    dbConnector = null;
                }
            }
		}
	}

	/**
	 * Stores an insider trade announcement
	 * 
	 * @param ann
	 */
	private void writeInsiderTradesToDB(Announcement ann) {
        CallableStatement  call;
        DBConnector dbConnector;

        // Unlike the depth and announcement writers, this one and writeInvestToDB run whatever
        // Settings.currentDBUpdateOption is.
        dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

		try {
			call = dbConnector.getCallableStatement("{call ESP_INSERT_INSIDER_TRADES(?,?,?,?,?,?,?)}");

			call.setString(1, ann.exchange);
			call.setString(2, ann.symbol);
			call.setString(3, ann.language);
			// Parameters 4 and 5 both receive the headline converted by UnicodeToNative.
			call.setString(4, UnicodeToNative.getNativeString(ann.headLine));
            call.setString(5, UnicodeToNative.getNativeString(ann.headLine));
			call.setString(6, ann.refCode);
            // The stored time is the moment of writing, not a time carried by the announcement.
            call.setTimestamp(7, new Timestamp(new Date().getTime()));

			call.execute();
            call.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        dbConnector = null;
        call = null;
	}

	/**
	 * Stores the top 5 price levels of bids and asks
	 * 
	 * @param stock
	 */
	private void writeDepthByPriceToDB(Stock stock) {
        DBConnector dbConnector;
        CallableStatement call = null;

        // Depth is stored only at REMOTE_DBMGR_LEVEL_4; otherwise nothing is written.
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4) {
            return;
        }

        dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

        int decimalCorrFactor = stock.decimalCorrFactor;
        Object[] depthArray;

        try {
            BidAsk dlInfo;

            if (Settings.isOraclePriceDB) {
                call = dbConnector.getCallableStatement("{call SP_INS_UPD_MKT_DEPTH_MBP(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            } else {
                call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_MARKET_DEPTH_MBP(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            }

            // Parameter layout is 1 exchange and 2 symbol, then bids in slots 3-17 and asks in
            // 18-32, with three slots per level for price, quantity and splits. For example, bid
            // level i=2 uses 9, 10 and 11, and ask level i=0 uses 18, 19 and 20, for 32
            // placeholders in total.
            call.setString(1, exchange);
            call.setString(2, stock.symbol);

            // For bids
            depthArray = stock.pricebids.toArray();
            // With fewer than five levels, depthArray[i] throws ArrayIndexOutOfBoundsException.
            // That is caught and the missing level is written as zeros, so every placeholder is
            // bound.
            for (int i = 0; i < 5; i++) {
                try {
                    dlInfo = (BidAsk) (depthArray[i]);
                } catch (Exception e) {
                    dlInfo = null;
                }

                if (dlInfo != null) {
                    call.setDouble((3 + (i * 3)), (double) ((dlInfo.price) / decimalCorrFactor));
                    call.setLong((3 + (i * 3) + 1), (long) (dlInfo.quantity));
                    call.setInt((3 + (i * 3) + 2), (int) (dlInfo.splits));
                } else {
                    call.setDouble((3 + (i * 3)), (double) (0.0));
                    call.setLong((3 + (i * 3) + 1), (long) (0L));
                    call.setInt((3 + (i * 3) + 2), (int) (0));
                }
            }

            // For asks
            depthArray = stock.priceasks.toArray();
            for (int i = 0; i < 5; i++) {
                try {
                    dlInfo = (BidAsk) (depthArray[i]);
                } catch (Exception e) {
                    dlInfo = null;
                }

                if (dlInfo != null) {
                    call.setDouble((18 + (i * 3)), (double) ((dlInfo.price) / decimalCorrFactor));
                    call.setLong((18 + (i * 3) + 1), (long) (dlInfo.quantity));
                    call.setInt((18 + (i * 3) + 2), (int) (dlInfo.splits));
                } else {
                    call.setDouble((18 + (i * 3)), (double) (0.0));
                    call.setLong((18 + (i * 3) + 1), (long) (0L));
                    call.setInt((18 + (i * 3) + 2), (int) (0));
                }
            }

            call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors on close are ignored; errors from execute are printed above.
            try {
                if (call != null) {
                    call.close();
                }
            } catch (SQLException se) {
            }
            dbConnector = null;
            call = null;
        }
        BidAsk dlInfo = null;
        depthArray = null;
    }

	/**
	 * Stores the top 10 orders of bids and asks
	 * 
	 * @param stock
	 */
	private void writeDepthByOrderToDB(Stock stock) {
        DBConnector dbConnector;
        CallableStatement call = null;

        // Depth is stored only at REMOTE_DBMGR_LEVEL_4; otherwise nothing is written.
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4) {
            return;
        }

        dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

        Object[] depthArray;

        try {
            BidAsk dlInfo;

            int decimalCorrFactor = stock.decimalCorrFactor;

            if (Settings.isOraclePriceDB) {
                call = dbConnector.getCallableStatement("{call SP_INS_UPD_MKT_DEPTH_MBO(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            } else {
                call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_MARKET_DEPTH_MBO(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            }

            // Parameter layout is 1 exchange and 2 symbol, then bids in slots 3-22 and asks in
            // 23-42, with two slots per order for price and quantity. For example, bid i=9 uses 21
            // and 22, and ask i=0 uses 23 and 24, for 42 placeholders in total.
            call.setString(1, exchange);
            call.setString(2, stock.symbol);

            // For bids
            depthArray = stock.bids.toArray();
            // With fewer than ten orders, the out-of-range index is caught and the missing orders
            // are written as zeros.
            for (int i = 0; i < 10; i++) {
                try {
                    dlInfo = (BidAsk) (depthArray[i]);
                } catch (Exception e) {
                    dlInfo = null;
                }

                if (dlInfo != null) {
                    call.setDouble((3 + (i * 2)), (double) ((dlInfo.price) / decimalCorrFactor));
                    call.setLong((3 + (i * 2) + 1), (long) (dlInfo.quantity));
                } else {
                    call.setDouble((3 + (i * 2)), (double) (0.0));
                    call.setLong((3 + (i * 2) + 1), (long) (0L));
                }
            }

            // For asks
            depthArray = stock.asks.toArray();
            for (int i = 0; i < 10; i++) {
                try {
                    dlInfo = (BidAsk) (depthArray[i]);
                } catch (Exception e) {
                    dlInfo = null;
                }

                if (dlInfo != null) {
                    call.setDouble((23 + (i * 2)), (double) ((dlInfo.price) / decimalCorrFactor));
                    call.setLong((23 + (i * 2) + 1), (long) (dlInfo.quantity));
                } else {
                    call.setDouble((23 + (i * 2)), (double) (0.0));
                    call.setLong((23 + (i * 2) + 1), (long) (0L));
                }
            }

            call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (call != null) {
                    call.close();
                }
            } catch (SQLException se) {
            }
            dbConnector = null;
            call = null;
        }
        BidAsk dlInfo = null;
        depthArray = null;
    }

	/**
	 * Stores investor statistics, negative values are written as zero
	 * 
	 * @param invest
	 */
	private void writeInvestToDB(Investor invest) {
        CallableStatement call;
        DBConnector dbConnector;

        dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

		try {
			call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_INVESTORS(?,?,?,?,?,?,?,?,?)}");

			call.setString(1, invest.exchange);
			call.setString(2, invest.investorType);
			// Buy and sell values and the three percentages are stored as 0 when negative, but
			// netValue is passed as it is and may be below zero.
			if (invest.buyValue < 0) {
				call.setDouble(3, 0);
			} else {
				call.setDouble(3, invest.buyValue);
			}
			if (invest.sellValue < 0) {
				call.setDouble(4, 0);
			} else {
				call.setDouble(4, invest.sellValue);
			}
			call.setDouble(5, invest.netValue);
			if (invest.buyPerc < 0) {
				call.setDouble(6, 0);
			} else {
				call.setDouble(6, invest.buyPerc);
			}
            if (invest.sellPerc < 0) {
				call.setDouble(7, 0);
			} else {
				call.setDouble(7, invest.sellPerc);
			}
            if (invest.totPerc < 0) {
				call.setDouble(8, 0);
			} else {
				call.setDouble(8, invest.totPerc);
			}
            // The time comes from getTradeTime, combining market.marketDate with the investor's
            // updateDateTime. If market is null, the NullPointerException is printed and no row is
            // written.
            call.setTimestamp(9, new Timestamp(getTradeTime(market.marketDate, invest.updateDateTime)));

			call.execute();
            call.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

        dbConnector = null;
        call = null;
	}

}
