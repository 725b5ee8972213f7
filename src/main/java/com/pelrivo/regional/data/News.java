package com.pelrivo.regional.data;

import com.pelrivo.regional.system.StringBuilder;

import java.io.Serializable;

public class News implements Serializable, Cloneable {

	private static final long serialVersionUID = 751362480102L;

    public String newsProvider = null;
    public String symbol = null;
    public String sector = null;
    public String newsID = null;
    public String newsDate = null;
    public String language = null;
    public String headLine = null;
    public String body = null;
    public String keywords = null;
    public String source = null;
    public String exchange = null;
    public String caption = null;
    public long companyCode = 0;
    public String companyName = null;
    public String industryCode = null;
    public String industryName = null;
    public String serialNumber = null;
    public int date_numeric = 0;
    public String dateTime = null;
    public String accessionNo = null;
    public char retentionCode = ' ';
    public char tempOrPerIndicator = ' ';
    public String hotNewsIndicator = null;
    public String pageCitation = null;
    public String sectionName = null;
	public int messageType = 0;
	public String branding = null;
	public String productID = null;
	public String serviceID = null;
	public String msgDate = null;
	public String msgSequenceNo = null;
	public int groupID=0;
	public int instrumentType=0;
	public String categoriList=null;
    public final static char BATE_NEWS_PROVIDER = 'A'; //NewsProvider
    public final static char BATE_NEWS_SYMBOL = 'B'; //symbol
    public final static char BATE_NEWS_SECTOR = 'C'; //sector
    public final static char BATE_NEWS_ID     = 'D'; //  newsID
    public final static char BATE_NEWS_DATE   = 'E'; // NewsDate
    public final static char BATE_NEWS_LANG   = 'F'; // language
    public final static char BATE_NEWS_HDL    = 'G'; // Headline
    public final static char BATE_NEWS_BODY   = 'H'; // Body
    public final static char BATE_NEWS_KWRDS  = 'I'; // keyowrds
    public final static char BATE_NEWS_SOURCE  = 'J'; // source
    public final static char BATE_NEWS_EXCHANGE = 'K';
    public final static char BATE_NEWS_PROD_ID = 'N';
    public final static char BATE_NEWS_SERVICE_ID = 'O';
    public final static char BATE_NEWS_SEQ_NUM = 'P';
    public final static char BATE_NEWS_GROUP_ID = 'Q';
    public final static char BATE_NEWS_TEMP_PER_INDICATOR = 'R';
    public final static char BATE_NEWS_RETENSION_CODE = 'S';
    public final static char BATE_NEWS_HOTNEWS = 'T';
    public final static char BATE_NEWS_ACCESSION_NO = 'U';
    public final static char BATE_NEWS_CAPTION = 'a'; // news Caption
    public final static char BATE_NEWS_COMPANY_CODE = 'b';
    public final static char BATE_NEWS_COMPANY_NAME = 'c'; // news companyname
    public final static char BATE_NEWS_INDURSTRY_CODE = 'd';
    public final static char BATE_NEWS_INDUSTRY_NAME = 'e';
    public final static char BATE_NEWS_SECTION_NAME = 'f';
    public final static char BATE_NEWS_STATUS = 'g' ;
    public final static char BATE_INSTRUMENT_TYPE = 'h' ;
    public final static char BATE_NEWS_BRANDING = 'j' ;
    public final static char BATE_NEWS_CATEGORIES = 'o' ;
  

    public News() {
    }

    public void processFrame(String[] data) throws Exception {
        char tag = 0;
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            if (data[i] == null || data[i].length() <= 1) {
                continue;
            }
            tag = data[i].charAt(0);
            switch (tag) {
                case BATE_NEWS_PROVIDER:
                    newsProvider = data[i].substring(1).toUpperCase();
                    break;
                case BATE_NEWS_SYMBOL:
                    symbol = data[i].substring(1);
                    break;
                case BATE_NEWS_SECTOR:
                    sector = data[i].substring(1);
                    break;
                case BATE_NEWS_ID:
                    newsID = data[i].substring(1);
                    break;
                case BATE_NEWS_DATE:
                    newsDate = data[i].substring(1);
                    break;
                case BATE_NEWS_LANG:
                    language = data[i].substring(1);
                    break;
                case BATE_NEWS_HDL:
                    headLine = data[i].substring(1);
                    break;
                case BATE_NEWS_BODY:
                    body = data[i].substring(1);
                    break;
                case BATE_NEWS_KWRDS:
                    keywords = data[i].substring(1);
                    break;
                case BATE_NEWS_SOURCE:
                    source = data[i].substring(1);
                    break;
                case BATE_NEWS_EXCHANGE:
                    exchange = data[i].substring(1);
                    break;
                case BATE_NEWS_PROD_ID:
                	productID = data[i].substring(1);
                	break;
                	
                case BATE_NEWS_SERVICE_ID:
                	serviceID = data[i].substring(1);
                	break;
                case BATE_NEWS_SEQ_NUM:
                	msgSequenceNo =  data[i].substring(1);
                	break;
                case BATE_NEWS_GROUP_ID:
                	groupID = Integer.parseInt(data[i].substring(1));
                	break;
                case BATE_NEWS_TEMP_PER_INDICATOR:
                	tempOrPerIndicator = data[i].substring(1).charAt(0);
                	break;
                case BATE_NEWS_HOTNEWS:
                	hotNewsIndicator = data[i].substring(1);
                	break;
                case BATE_NEWS_ACCESSION_NO:
                	accessionNo = data[i].substring(1);
                	break;
                case BATE_NEWS_CAPTION:
                	caption = data[i].substring(1);
                	break;
                case BATE_NEWS_COMPANY_CODE:
                	companyCode = Long.parseLong(data[i].substring(1));
                	break;
                case BATE_NEWS_COMPANY_NAME:
                	companyName = data[i].substring(1);
                	break;
                case BATE_NEWS_INDURSTRY_CODE:
                	industryCode = data[i].substring(1);
                	break;
                case BATE_NEWS_INDUSTRY_NAME:
                	industryName = data[i].substring(1);
                	break;
                case BATE_NEWS_SECTION_NAME:
                	sectionName = data[i].substring(1);
                	break;
                case BATE_NEWS_STATUS:
                	messageType = Integer.parseInt(data[i].substring(1));
                	break;
                case BATE_INSTRUMENT_TYPE:
                	instrumentType = Integer.parseInt(data[i].substring(1));
                	break;
                case BATE_NEWS_BRANDING:
                	branding = data[i].substring(1);
                	break;
                case BATE_NEWS_CATEGORIES:
                	categoriList = data[i].substring(1);
                	break;
                }

        }//for
    }

    public String getFrame() {       
        StringBuilder rec = new StringBuilder("77\u0002");
        rec.append(BATE_NEWS_PROVIDER + newsProvider.toUpperCase());
        rec.append("\u0019D" + newsID.trim());
        rec.append("\u0019g" + messageType);
        if (exchange != null) {
            rec.append("\u0019K" + exchange.trim());
        }
        if (symbol != null) {
            rec.append("\u0019B" + symbol.trim());
        }
        if (headLine != null) {
            rec.append("\u0019G"+headLine.trim());
        }
        if (source != null){
            rec.append("\u0019J"+source.trim());
        }
        if (branding != null) {
        	rec.append("\u0019j"+branding.trim());
		}
        if (newsDate != null) {
            rec.append("\u0019E"+newsDate.trim());
        }
        
        if (productID != null) {
        	rec.append("\u0019N"+productID.trim());
		}
        if (serviceID != null) {
        	rec.append("\u0019O"+serviceID.trim());
        }
        
        if (msgSequenceNo != null) {
        	rec.append("\u0019P"+msgSequenceNo);
        }

        if (groupID != 0) {
        	rec.append("\u0019Q"+groupID);
        }
        if (tempOrPerIndicator != ' ') {
        	rec.append("\u0019R"+tempOrPerIndicator);
        }
        
        rec.append("\u0019F"+language);
        
        if (hotNewsIndicator != null) {
        	rec.append("\u0019T"+hotNewsIndicator.trim());
        }
        
        if (accessionNo != null) {
        	rec.append("\u0019U"+accessionNo.trim());
        }

        if (caption != null) {
        	rec.append("\u0019a"+caption.trim());
        }
        
        if (sectionName != null) {
        	rec.append("\u0019f"+sectionName.trim());
        }
        
        if(companyCode != 32) {
        	rec.append("\u0019b"+companyCode);
        }
        
        if (companyName != null) {
        	rec.append("\u0019c"+companyName.trim());
        }
        

        if (industryCode != null) {
        	rec.append("\u0019d"+industryCode);
        }
        
        if (industryName != null) {
        	rec.append("\u0019e"+industryName.trim());
        }
        
        
        rec.append("\u0019h"+instrumentType);
        
        if (categoriList != null) {
        	rec.append("\u0019o"+categoriList);
        }
        
        return rec.toString();
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
