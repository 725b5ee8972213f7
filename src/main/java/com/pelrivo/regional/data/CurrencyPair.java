/*
 * Keeps, for one currency pair, two lists of quotes: ordinary quotes and best quotes, each holding
 * at most one entry per block size and kept sorted by block size, ascending. processAndGetQuote
 * first parses an incoming frame into a throwaway quote, only to learn its block size and
 * best-quote flag. It then finds or creates the stored quote for that block size and clones it as
 * a before-image. Next it applies the frame to the stored quote and returns what getFrame builds
 * from the stored quote, the before-image and 3.
 */
package com.pelrivo.regional.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CurrencyPair {

    protected String  exchange;
    protected String  exchangeCode;
    protected String  currencyPair;
    /**
     * Passed into every quote this class creates, so all quotes of the pair share one correction
     * factor.
     */
    protected int decCorrFactor = 1;

    private List<FORXQuote> quotes;
    private List<BestFORXQuote> bestQuotes;

    public CurrencyPair(String exchange, String exchangecode, String currencyPair, int decCorrFactor) {
        this.exchange = exchange;
        this.exchangeCode = exchangecode;
        this.currencyPair = currencyPair;
        this.decCorrFactor = decCorrFactor;
        this.quotes = new ArrayList<FORXQuote>();
        this.bestQuotes = new ArrayList<BestFORXQuote>();
    }

    public String getCurrencyPair() {
        return currencyPair;
    }

    /**
     * Lookup-or-create: an unseen block size gets a new quote, which is appended and the list
     * re-sorted; repeated calls with the same size return the same stored object.
     */
    public FORXQuote getNotNullFORXQuote(long blockSize) {
        FORXQuote quote = getFORXQuote(blockSize);
        if (quote != null) return quote;
        quote = new FORXQuote(exchange, exchangeCode, currencyPair, blockSize, decCorrFactor);
        quotes.add(quote);
        sortQuoteList();
        return quote;
    }

    /**
     * Same lookup-or-create rule as getNotNullFORXQuote, applied to the best-quote list.
     */
    public BestFORXQuote getNotNullFBestORXQuote(long blockSize) {
        BestFORXQuote quote = getBestFORXQuote(blockSize);
        if (quote != null) return quote;
        quote = new BestFORXQuote(exchange, exchangeCode, currencyPair, blockSize, decCorrFactor);
        bestQuotes.add(quote);
        sortBestQuoteList();
        return quote;
    }

    /**
     * Linear scan that returns the first quote whose blockSize matches, or null on no match or an
     * empty list.
     */
    public FORXQuote getFORXQuote(long blockSize) {
        FORXQuote quote = null;
        for (int i = 0; i < quotes.size(); i++) {
            quote = (FORXQuote) quotes.get(i);
            if (quote.blockSize == blockSize) return quote;
            else quote = null;
        }
        return quote;
    }

    public BestFORXQuote getBestFORXQuote(long blockSize) {
        BestFORXQuote quote = null;
        for (int i = 0; i < bestQuotes.size(); i++) {
            quote = (BestFORXQuote) bestQuotes.get(i);
            if (quote.blockSize == blockSize) return quote;
            else quote = null;
        }
        return quote;
    }

    private void sortQuoteList() {
        // Orders by blockSize ascending, e.g. 1000 before 5000, by comparing the values instead of
        // subtracting them, so very large longs cannot overflow the sign.
        Comparator quoteComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                if (((FORXQuote) o1).blockSize == ((FORXQuote) o2).blockSize)
                    return 0;
                else if (((FORXQuote) o1).blockSize < ((FORXQuote) o2).blockSize)
                    return -1;
                else return 1;
            }
        };
        Collections.sort(quotes, quoteComparator);
    }

    private void sortBestQuoteList() {
        Comparator bestQuoteComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                if (((BestFORXQuote) o1).blockSize == ((BestFORXQuote) o2).blockSize)
                    return 0;
                else if (((BestFORXQuote) o1).blockSize < ((BestFORXQuote) o2).blockSize)
                    return -1;
                else return 1;
            }
        };
        Collections.sort(bestQuotes, bestQuoteComparator);
    }

    public String processAndGetQuote(String[] sData) {
        // Block size -1 is only a placeholder; this quote is never stored, it is read for
        // blockSize and isBestQuote after parsing.
        FORXQuote tmp = new FORXQuote(this.exchange, this.exchangeCode, this.currencyPair, -1L, decCorrFactor);
        tmp.processFrame(sData);

        // Only a flag of exactly 1 goes to the best-quote list; any other value goes to the
        // ordinary list.
        if (tmp.isBestQuote == 1) {
            BestFORXQuote quote = getNotNullFBestORXQuote(tmp.blockSize);

            BestFORXQuote oldQuote = null;
            // The copy must be taken before processFrame mutates the stored quote; if cloning
            // fails, oldQuote stays null and getFrame receives null.
            try {
                oldQuote = (BestFORXQuote) quote.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            quote.processFrame(sData);
            return quote.getFrame(oldQuote, 3);
        } else {
            FORXQuote quote = getNotNullFORXQuote(tmp.blockSize);

            FORXQuote oldQuote = null;
            try {
                oldQuote = (FORXQuote) quote.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            quote.processFrame(sData);
            return quote.getFrame(oldQuote, 3);
        }
    }

    /**
     * Returns the live list, so changes made by callers alter this object's state and skip the
     * sorting done on insert.
     */
    public List<FORXQuote> getAllFORXQuote() {
        return quotes;
    }

    public List<BestFORXQuote> getAllBestFORXQuote() {
        return bestQuotes;
    }
}
