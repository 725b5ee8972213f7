package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Constants;

/**
 * data wrapper for FORX Quotes
 */


public class FORXQuote implements Cloneable,FORXBate{

    //String fields
    public String exchange;
    public String exchangeCode;
    public String currencyPair;
    public String currency;
    public String buyDate;
    public String sellDate;
    public String buysell;
    public String quoteId;
    public String brokerId;
    public String tradeTime;

    //Numeric fields
    public int decCorrFactor = 1;
    public int isBestQuote  = 0;
    public int isCheckBand = 0 ;
    public long blockSize = -1;

    public double buy = -1;
    public double sell = -1;
    public double tradePrice = -1;
    public double prevClose = -1;

    public double min = -1;
    public double max = -1;

    public FORXQuote(String exchange, String exchangeCode, String currencyPair, int decCorrFactor){
        this.exchange = exchange;
        this.exchangeCode = exchangeCode;
        this.currencyPair = currencyPair;
        this.decCorrFactor = decCorrFactor;
    }

    public FORXQuote(String exchange, String exchangeCode, String currencyPair, long blockSize, int decCorrFactor) {
        this(exchange, exchangeCode, currencyPair, decCorrFactor);
        this.blockSize = blockSize;
    }

    //Builds the update frame holding the fields that differ from the given previous quote
    public String getFrame(FORXQuote OldQuote,int iMsgType) {
        boolean isUpdated = false;

        StringBuffer rec = new StringBuffer();        

        rec.append((short)2).append("\u0002");
        rec.append(iMsgType).append("\u001c");

        rec.append((short)6).append("\u0002");
        rec.append(exchangeCode).append("\u001c");

        rec.append((short)5).append("\u0002");
        rec.append(exchange).append("\u001c");      

        rec.append((short)1).append("\u0002");
        rec.append(currencyPair).append("\u001c");

        rec.append((short)10).append("\u0002");
        rec.append((byte)14).append("\u001c");

        //decimal correction factor is sent only when it differs from the default
        if(decCorrFactor != 1){
             rec.append((short)11).append("\u0002");
             rec.append(decCorrFactor).append("\u001c");
        }

        rec.append((short)3).append("\u0002");
       
        if(OldQuote==null){
            OldQuote = new FORXQuote(exchange ,exchangeCode , currencyPair , decCorrFactor);
        }



        if(quoteId!=null){
            if(!quoteId.equals(OldQuote.quoteId)){
                isUpdated=true;
                rec.append("\u0019").append('f').append(quoteId);
            }
        }

        if(currency!=null){         
             if(!currency.equals(OldQuote.currency)){
                  isUpdated=true;
                  rec.append("\u0019").append('a').append(currency);
             }
        }

    
        if(buyDate!=null){
             if(!buyDate.equals(OldQuote.buyDate)){
                  isUpdated=true;
                  rec.append("\u0019").append('g').append(buyDate);
             }
        }

    
        if(sellDate!=null){        
             if(!sellDate.equals(OldQuote.sellDate)){
                  isUpdated=true;
                  rec.append("\u0019").append('h').append(sellDate);
             }
       }

        if(brokerId!=null){
             if(!brokerId.equals(OldQuote.brokerId)){
                  isUpdated=true;
                  rec.append("\u0019").append('l').append(brokerId);
             }
        }

        if(buy!=OldQuote.buy){        
                  isUpdated=true;
                  rec.append("\u0019").append('j').append(Constants.get128String(buy));
        }

        if(sell!=OldQuote.sell){
                  isUpdated=true;
                  rec.append("\u0019").append('k').append(Constants.get128String(sell));
        }

      
        if(tradePrice!=OldQuote.tradePrice){        
                  isUpdated=true;
                  rec.append("\u0019").append('F').append(Constants.get128String(tradePrice));
        }

        if(min!=OldQuote.min){
                  isUpdated=true;
                  rec.append("\u0019").append('V').append(Constants.get128String(min));
        }

        if(max!=OldQuote.max){
                  isUpdated=true;
                  rec.append("\u0019").append('U').append(Constants.get128String(max));
        }

        if(tradeTime!=null){                    
             if(!tradeTime.equals(OldQuote.tradeTime)){
                  isUpdated=true;
                  rec.append("\u0019").append('E').append(tradeTime);
             }
        }

        if(prevClose!=OldQuote.prevClose){
                  isUpdated=true;
                  rec.append("\u0019").append('P').append(Constants.get128String(prevClose));
        }

        if(isCheckBand!=OldQuote.isCheckBand){        
                  isUpdated=true;
                  rec.append("\u0019").append('m').append(isCheckBand);
        }

        if (isUpdated) {
            rec.append("\u0019").append('b').append(Constants.get128String(blockSize));
            rec.append("\u0019").append('i').append(isBestQuote);

            return rec.toString();
        }
        return null;
    }


    /**
     * Applies the fields of a frame to this quote.
     * The first character of each field identifies the field and the
     * value follows it.
     *  @param data 
     */
    public void processFrame(String[] data){       

        for (int i = 0; i < data.length; i++) {           

            if (data[i] != null && data[i].length() > 1) {
                switch (data[i].charAt(0)) {
                    case 'f':

                        //Quotation ID.
                        quoteId = data[i].substring(1);
                        break;

                    case 'a':

                        //Currency code.
                        currency = data[i].substring(1);
                        break;

                     case 'g':

                        //Buy Date
                        buyDate = data[i].substring(1);
                        break;

                    case 'h':

                        //Sell Date
                        sellDate = data[i].substring(1);
                        break;

                      case 'l':

                        //Broker Id
                        brokerId = data[i].substring(1);
                        break;                  


                    case 'j':

                        //Buy Price
                        buy = Constants.getDouble(data[i].substring(1));
                        break;

                    case 'k':

                        //Sell Price
                        sell = Constants.getDouble(data[i].substring(1));
                        break;                   

                    case 'b':

                       //Block Size
                       blockSize = Constants.getLong(data[i].substring(1));
                       break;

                     case 'i':
                       //best quote flag, 0 if it cannot be parsed
                        try {
                              isBestQuote     = Integer.parseInt(data[i].substring(1));
                           }
                        catch(Exception e) {
                              isBestQuote     = 0;
                           }
                        break;

                    case 'F':

                        //Last trade price
                         tradePrice = Constants.getDouble(data[i].substring(1));
                         break;

                     case 'E':

                        //Trade time of last trade
                        tradeTime = data[i].substring(1);
                        break;

                    case 'V':

                        //Min for that day.
                        min = Constants.getDouble(data[i].substring(1));
                        break;

                    case 'U':

                        //Max for that day.
                        max = Constants.getDouble(data[i].substring(1));
                        break;


                    case 'P':

                        //Previous close price.
                        prevClose = Constants.getDouble(data[i].substring(1));
                        break;

                    case 'm':
                    
                        try {
                           isCheckBand     = Integer.parseInt(data[i].substring(1));
                        }
                        catch(Exception e) {
                           isCheckBand     = 0;
                        }
                        break;

                }
            }
        }
    }

    /***
     * @see java.lang.Object#clone()
     */
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    public Object getClonedQuote() throws CloneNotSupportedException {
        return clone();
    }


    /**
     * overriden method from java.lang.Object to print all Quote values.
     *
     * @return java.lang.String
     */
    public String toString(){
        StringBuffer sb = new StringBuffer("Quote values : ");

        sb.append(currencyPair).append(":")
          .append(quoteId).append(":")
          .append(blockSize).append(":")
          .append(decCorrFactor).append(":");

        sb.append(buy).append(":")
          .append(sell).append(":")
          .append(tradePrice).append(":")
          .append(min).append(":")
          .append(max);
        sb.append(tradeTime).append(prevClose).append(isCheckBand);
        return sb.toString();
    }


}
