package com.pelrivo.regional.data;

import com.pelrivo.intl.common.Transaction;
import com.pelrivo.regional.system.Constants;

import java.io.Serializable;

/**
 * This class holds the data elements of an Index.
 */

public class Index implements Serializable , Cloneable{

    //For serializing and deserializing the object
    private static final long serialVersionUID = 751362480004L;

    //Fields
    public String symbol = null;
    public String exchange = null;
    public String exchangeCode = null;
    
    public String currency = null;
    public String description = null;
    public float indexValue = -1;
    public float indexOpen = -1;

    public float adjPrevClosed = -1;
    public float netChange = Float.POSITIVE_INFINITY;
    public float pcntChange = Float.POSITIVE_INFINITY;
    public float indexHigh = -1;
    public float indexLow = -1;
    public int volume = 0;
    public double turnover = -1;
    public String indexTime = null;
    public float weightedIndexValue = -1;
    public float indexClose = -1;

    public int decimalCorrFactor=1;

    //instrument (entitlement) type
    public int instrumentType = 1;
    public char transactionType = 'N';

    //Index Bates
    public final static char BATE_INDEX_VALUE = 'F';
    public final static char BATE_INDEX_TODAY_INITIAL = 'R';
    public final static char BATE_CURRENCY = 'B';
    public final static char BATE_INDEX_ADJ_PREV_CLOSED = 'P';
    public final static char BATE_INDEX_HIGH = 'L';
    public final static char BATE_INDEX_LOW = 'M';
    public final static char BATE_INDEX_PERCENT_CHANGE = 'O';
    public final static char BATE_INDEX_NET_CHANGE = 'N';
    public final static char BATE_INDEX_TURNOVER = 'C';
    public final static char BATE_INDEX_VOLUME = 'D';
    public final static char BATE_INDEX_TIME = 'E';
    public final static char BATE_INDEX_WEIGHTED = 'S';
    public final static char BATE_INDEX_CLOSE = 'Q';

    public final static char BATE_INDEX_DESCRIPTION = 'W';

    //Set when the object has been updated.
    public boolean isUpdated = false;
    //Flags to identify whether the object has an open value set or was populated
    public boolean isOpenValueSet = false;
    public boolean isUpdatedTemp = false;

    public Index(int decCorrFactor){
        decimalCorrFactor=decCorrFactor;
    }


    public Index() {
    }

    public Index( String sExchange   ,
                  String sExchangeCode ,
                  String sSymbol ,
                  int decCorrFactor ,
                  int iInstType) {
        this.exchange = sExchange;
        this.exchangeCode = sExchangeCode;
        this.symbol = sSymbol;
        this.decimalCorrFactor = decCorrFactor;        
        this.instrumentType = iInstType;        
    }



    /***
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


   //Applies a frame that uses its own field tags, together with the given currency
   public void setIndexData(String[] data,String currency) throws Exception{
        if (data == null)
            return;
        this.currency=currency;
        
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null && data[i].length() > 1) {
                switch (data[i].charAt(0)) {

                    case 'B':
                        indexValue = (float)Constants.getDouble(data[i].substring(1));

                        break;

                    case 'C':
                        indexOpen = (float)Constants.getDouble(data[i].substring(1));
                        break;

                    case 'E':
                        adjPrevClosed = (float)Constants.getDouble(data[i].substring(1));
                        break;

                    case 'F':
                        indexHigh = (float) Constants.getDouble(data[i].substring(1));
                        break;

                    case 'G':
                        indexLow = (float) Constants.getDouble(data[i].substring(1));

                        break;

                    case 'H':
                        pcntChange = (float)Constants.getDouble(data[i].substring(1));
                        break;

                    case 'I':
                        netChange = (float)Constants.getDouble(data[i].substring(1));                        
                        break;

                    case 'J':
                        turnover = Constants.getDouble(data[i].substring(1));
                        break;

                    case 'K':
                        volume = (int)Constants.getLong(data[i].substring(1));
                        break;

                    default:
                }
            }
        }
        isUpdated = true;
    }


    public void processFrame(String[] data) throws Exception{
        if (data == null)
            return;

        for (int i = 0; i < data.length; i++) {
            if (data[i] != null && data[i].length() > 1) {
                switch (data[i].charAt(0)) {

                    case Index.BATE_INDEX_VALUE:indexValue = (float) Constants.getDouble(data[i].substring(1));
                        break;

                    case Index.BATE_INDEX_TODAY_INITIAL:
                        float open = (float)Constants.getDouble(data[i].substring(1));

                        if(open > 0f) {
                              indexOpen = open;
                        } else if(adjPrevClosed > 0f) {
                              //fall back to the previous close when no open value is given
                              indexOpen = adjPrevClosed;
                        }

                        break;

                    case Index.BATE_INDEX_ADJ_PREV_CLOSED:
                        float prevClosed = (float)Constants.getDouble(data[i].substring(1));
                        if(prevClosed > 0f) {
                              adjPrevClosed = prevClosed;
                        }

                        break;

                    case Index.BATE_INDEX_HIGH:
                        float high = (float)Constants.getDouble(data[i].substring(1));
                         if(high > 0f) {
                               indexHigh = high;
                         }
                         break;

                    case Index.BATE_INDEX_LOW:
                        float low = (float)Constants.getDouble(data[i].substring(1));
                        if(low > 0f) {
                           indexLow = low;
                        }                        
                        break;

                    case Index.BATE_INDEX_PERCENT_CHANGE:
                        pcntChange =(float) Constants.getDouble(data[i].substring(1));
                        break;

                    case Index.BATE_INDEX_NET_CHANGE:
                        netChange = (float)Constants.getDouble(data[i].substring(1));

                        break;

                    case Index.BATE_INDEX_TURNOVER:
                        double value = Constants.getDouble(data[i].substring(1));
                        if(value > 0) {
                              turnover = value;
                        }
                        break;

                    case Index.BATE_INDEX_VOLUME:
                        int amt = (int)Constants.getLong(data[i].substring(1));
                        if(amt > 0) {
                           volume = amt;
                        }
                        break;

                    case Index.BATE_INDEX_TIME:
                        indexTime = data[i].substring(1);
                        
                        break;

                    case Index.BATE_INDEX_WEIGHTED:
                        weightedIndexValue = (float)Constants.getDouble(data[i].substring(1));
                        break;

                    case Index.BATE_INDEX_CLOSE:
                        float close = (float)Constants.getDouble(data[i].substring(1));
                         if(close > 0f) {
                               indexClose = close;
                         }
                         break;

                    case Index.BATE_INDEX_DESCRIPTION:
                        description = data[i].substring(1);
                        break;

                    default:
                        break;
                }
            }
        }
        isUpdated = true;
    }

    /**
     * Builds the frame for this index. When a previous index is given only the
     * fields that differ from it are added; without one a snapshot frame is built.
     */
    public String getFrame(int iMsgType, Index index,boolean forSatellite, boolean forZip){
        //isSnapShot: true if no previous index is given
        boolean isSnapShot = (index==null) ? true : false;
        //boolean isUpdated : to check if any values have changed compared to the previous update
        boolean isUpdated = false;

        com.pelrivo.regional.system.StringBuilder rec = new com.pelrivo.regional.system.StringBuilder();

        rec.append(Short.valueOf((short)2));
        rec.append("\u0002");
        rec.append(Integer.valueOf(iMsgType));
        rec.append("\u001c");

        if(forSatellite){
            rec.append(Short.valueOf((short)5));
            rec.append("\u0002");
            rec.append(exchange);
            rec.append("\u001c");

            rec.append(Short.valueOf((short)1));
            rec.append("\u0002");
            rec.append(symbol);
            rec.append("\u001c");

        }else{

            if(isSnapShot){
                if(exchangeCode!=null){
                    rec.append(Short.valueOf((short)6));
                    rec.append("\u0002");
                    rec.append(exchangeCode);
                    rec.append("\u001c");
                }

                rec.append(Short.valueOf((short)5));
                rec.append("\u0002");
                rec.append(exchange);
                rec.append("\u001c");

            }else{
                if(exchangeCode!=null){
                    rec.append(Short.valueOf((short)6));
                    rec.append("\u0002");
                    rec.append(exchangeCode);
                    rec.append("\u001c");
                }else{
                    rec.append(Short.valueOf((short)5));
                    rec.append("\u0002");
                    rec.append(exchange);
                    rec.append("\u001c");
                }
            }

            rec.append(Short.valueOf((short)1));
            rec.append("\u0002");
            rec.append(symbol);
            rec.append("\u001c");
        }


        //decimal correction factor is sent only when it differs from the default
        if (decimalCorrFactor != 1) {
            rec.append(Short.valueOf((short) 11));
            rec.append("\u0002");
            rec.append(Integer.valueOf(decimalCorrFactor));
            rec.append("\u001c");
        }

        rec.append(Short.valueOf((short)10));
        rec.append("\u0002");
        rec.append(Byte.valueOf((byte)7));
        rec.append("\u001c");

        rec.append(Short.valueOf((short)3));
        rec.append("\u0002");

        if(index==null){
            index = new Index(decimalCorrFactor);
        }

        //The index value is always put in the frame, even when it has not changed.
        if(forZip)
        {
           if(indexValue == -1)
           {
              rec.append("\u0019");
              rec.append(BATE_INDEX_VALUE);
              rec.append(Constants.get128String(0D));
           }
           else
           {
                rec.append("\u0019");
                rec.append(BATE_INDEX_VALUE);
                rec.append(Constants.get128String(indexValue));
           }
            isUpdated = true;
        }else{
            rec.append("\u0019");
            rec.append(BATE_INDEX_VALUE);
            rec.append(Constants.get128String(indexValue));
            isUpdated = true;
        }

        if(indexOpen!=index.indexOpen){
            rec.append("\u0019");
            rec.append(BATE_INDEX_TODAY_INITIAL);
            rec.append(Constants.get128String(indexOpen));
            isUpdated = true;
        }

        if(currency!=null){
            if(!currency.equals(index.currency)){
                isUpdated = true;
                rec.append("\u0019");
                rec.append(BATE_CURRENCY);
                rec.append(currency);
            }
        }

         if(adjPrevClosed!=index.adjPrevClosed){
                rec.append("\u0019");
                rec.append(BATE_INDEX_ADJ_PREV_CLOSED);
                rec.append(Constants.get128String(adjPrevClosed));
                isUpdated = true;
            }

        if(indexHigh!=index.indexHigh){
            rec.append("\u0019");
            rec.append(BATE_INDEX_HIGH);
            rec.append(Constants.get128String(indexHigh));
            isUpdated = true;
        }

        if(indexLow!=index.indexLow){
            rec.append("\u0019");
            rec.append(BATE_INDEX_LOW);
            rec.append(Constants.get128String(indexLow));
            isUpdated = true;
        }

        if(pcntChange!=index.pcntChange){
            rec.append("\u0019");
            rec.append(BATE_INDEX_PERCENT_CHANGE);
            rec.append(Constants.get128String(pcntChange));
            isUpdated = true;
        }

        if(netChange!=index.netChange){
            rec.append("\u0019");
            rec.append(BATE_INDEX_NET_CHANGE);
            rec.append(Constants.get128String(netChange));
            isUpdated = true;
        }

        if(turnover!=index.turnover){
            rec.append("\u0019");
            rec.append(BATE_INDEX_TURNOVER);
            rec.append(Constants.get128String(turnover));
            isUpdated = true;
        }

        if(volume!=index.volume){
            rec.append("\u0019");
            rec.append(BATE_INDEX_VOLUME);
            rec.append(Constants.get128String(volume));
            isUpdated = true;
        }

        if (indexTime !=null) {
            if(!indexTime.equals(index.indexTime)){
                        rec.append("\u0019");
                        rec.append(BATE_INDEX_TIME);
                        rec.append(indexTime);
            }
        }

        if(weightedIndexValue!=index.weightedIndexValue){
            rec.append("\u0019");
            rec.append(BATE_INDEX_WEIGHTED);
            rec.append(Constants.get128String(weightedIndexValue));
        }

        if(indexClose!=index.indexClose)
        {
            rec.append("\u0019");
            rec.append(BATE_INDEX_CLOSE);
            rec.append(Constants.get128String(indexClose));
            isUpdated = true;
        }


        if (isUpdated) {
        	return rec.toString();
    	}else{
	    	return null;
    	}
    }


    public void init(){        
        indexValue = 0;
        indexOpen = 0;
        adjPrevClosed = 0;
        netChange = Float.POSITIVE_INFINITY;
        pcntChange = Float.POSITIVE_INFINITY;  
        indexHigh = 0;
        indexLow = 0;
        indexClose = 0;
        volume = 0;
        turnover = 0;
        indexTime = null;
        isUpdated = true;
    }


    public void intlInit(){               
        indexOpen = 0;       
        netChange = 0;
        pcntChange = 0;
        indexHigh = 0;
        indexLow = 0;
        volume = 0;
        turnover = 0;
        indexTime = null;
        isUpdated = true;
    }

    private char getFieldType(String field)throws Exception {
       if ( field == null ){
             throw new Exception();
        }
       return field.charAt(0);
    }
	
	//Reads the fields in their fixed order, starting at the fourth element; stops at the first missing field
	public void setIndex(String[] dataSet){
		int count = 3;
	    char type;
	    try{
	     	type = getFieldType(dataSet[count]);
	        if (type == 'A') {
	           count++;
	           type = getFieldType(dataSet[count]);
	      	}	   	    
	        if (type == 'B') {
	            count++;
		        type = getFieldType(dataSet[count]);
		    }
	        if (type == 'C') {
	       	    this.indexValue = Float.parseFloat(dataSet[count].substring(1));
		        count++;
		        type = getFieldType(dataSet[count]);
		    }
	        if (type == 'D') {
	        	this.indexHigh = Float.parseFloat(dataSet[count].substring(1));
		        count++;
		        type = getFieldType(dataSet[count]);
		    }
	        if (type == 'E') {
	        	this.indexLow = Float.parseFloat(dataSet[count].substring(1));
		        count++;
		        type = getFieldType(dataSet[count]);
		    }
	        if (type == 'F') {
	        	this.netChange = Float.parseFloat(dataSet[count].substring(1));
		        count++;
		        type = getFieldType(dataSet[count]);
		    }
	        if(type == 'G') {
                this.indexOpen = Float.parseFloat(dataSet[count].substring(1));
                count++;
                type = getFieldType(dataSet[count]);
            }
            if(type == 'H') {
                this.indexValue = Float.parseFloat(dataSet[count].substring(1));
                count++;
                type = getFieldType(dataSet[count]);
            }
            if(type == 'I') {
                this.adjPrevClosed = Float.parseFloat(dataSet[count].substring(1));
                count++;
                type = getFieldType(dataSet[count]);
            }
            if(type == 'J') {
                this.volume = (int)Transaction.getVolume(dataSet[count]);
                count++;
                type = getFieldType(dataSet[count]);
            }
            if(type == 'K') {
                indexTime = dataSet[count].substring(1);
                type = getFieldType(dataSet[count]);
            }
	        if (type == 'L') {
                count++;
		        type = getFieldType(dataSet[count]);
		    }
	        if (type == 'M') {
	       	    count++;
		        type = getFieldType(dataSet[count]);
		    }
	        if (type == 'N') {
	        	count++;
		        type = getFieldType(dataSet[count]);
		    }
	        if (type == 'O') {
	        	count++;
		        type = getFieldType(dataSet[count]);
		    }
	        if(type == 'P') {
	        	count++;
		        type = getFieldType(dataSet[count]);
		    }
	    }catch(Exception e){
	    }
        isUpdated = true;
	}
	
	//getters to be used if decimal correction is needed
    public float getDecimalCorrectedIndexValue(){
     return indexValue/decimalCorrFactor;
    }

    public float getDecimalCorrectedIndexOpen(){
        return indexOpen/decimalCorrFactor;
    }
    public float getDecimalCorrectedAdjPrevClosed(){
     return adjPrevClosed/decimalCorrFactor;
    }
    
    public float getDecimalCorrectedNetChange(){
        return netChange/decimalCorrFactor;
    }
    
    public float getDecimalCorrectedPcntChange(){
        return pcntChange/decimalCorrFactor;
    }
    
    public float getDecimalCorrectedIndexHigh(){
     return indexHigh/decimalCorrFactor;
    }
    
    public float getDecimalCorrectedIndexLow(){
     return indexLow/decimalCorrFactor;
    }
      
    public double getDecimalCorrectedTurnover(){
     return  turnover/decimalCorrFactor;
    }

    public float getDecimalCorrectedWeightedIndexValue() {
        return weightedIndexValue / decimalCorrFactor;
    }

    public float getDecimalCorrectedIndexClose() {
        return indexClose / decimalCorrFactor;
    }




}
