package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.StringBuilder;
import com.pelrivo.regional.utils.DataDisintegrator;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Announcement implements Serializable  {

	private static final long serialVersionUID = 751362480002L;
	
	public String exchange = null;
	public int instrumentType = 0;
	public String symbol = null;
	public String announcementTime = null;
	public int announcementNo = -1;
	public String language = null;
	public String headLine = null;
	public String message = null;
	public String url = null;
	public String refCode = null;
	public String companyName = null;
	public String companyCode = null;
	public String attachUrl1 = null;
	public String attachUrl2 = null;

	public int isComapny = -1;
	public boolean isUpdatedAnnouncement = false;

	public static final char BATE_ANN_SYMBOL = 'A';
	public static final char BATE_ANN_TIME = 'B';
	public static final char BATE_ANN_NUMBER = 'C';
	public static final char BATE_ANN_LANGUAGE = 'D';
	public static final char BATE_ANN_HEADLINE = 'E';
	public static final char BATE_ANN_MESSAGE = 'F';
	public static final char BATE_ANN_URL = 'G';
	public static final char BATE_ANN_REF_CODE = 'H';
	public static final char BATE_ANN_COMPANY_NAME = 'I';
	public static final char BATE_ANN_COMPANY_CODE = 'J';
	public static final char BATE_ANN_ATTACH_URL_1 = 'K';
	public static final char BATE_ANN_ATTACH_URL_2 = 'L';
	public static final char BATE_ANN_IS_COMPANY = 'M';
	public static final char BATE_ANN_INSTRUMENT_TYPE = 'N';
	public static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");


	public Announcement(String sExchange){
		exchange = sExchange;

	}

	public void analyseFrame(String sFrame){
		String [] rsTokenizer = null;
		String [] fsTokenizer = null;
		String rs = null;
		String sValue = null;
		String sTag = null;
		DataDisintegrator dataDisintegrator = new DataDisintegrator("\u0002");
		try{
			rsTokenizer = sFrame.split("\u001e");
			for(int i = 0; i < rsTokenizer.length; i++){
				rs = null;
				fsTokenizer = null;
				rs = rsTokenizer[i];
				fsTokenizer = rs.split("\u001c");
				for(int j = 0; j < fsTokenizer.length; j++){
					sTag = null;
					sValue = null;
					dataDisintegrator.setData(fsTokenizer[j]);
					sTag = dataDisintegrator.getTag();
					if(sTag == null){
						continue;
					}

					int iTag = Integer.parseInt(sTag);

					sValue = dataDisintegrator.getData();
					switch(iTag){
						case 154:
							announcementNo =  Integer.parseInt(sValue);
							break;
						case 155:
							announcementTime = formatter.format(new Date(Long.parseLong(sValue)));
							break;
						case 156:
							headLine = UnicodeToNative.getUnicodeString(UnicodeToNative.getNativeString(sValue));
							break;
						case 157:
							message = UnicodeToNative.getUnicodeString(UnicodeToNative.getNativeString(sValue));
							break;
						case 158:
							language = sValue;
							if(language.equalsIgnoreCase("EN"))
								language = Settings.LANG_1_ID;
							else
								language = Settings.LANG_2_ID;
							break;
						case 160:
							url = sValue;
							break;
					}
				}
			}
		}catch(Exception e){
		}
		rsTokenizer = null;
		fsTokenizer = null;
		rs = null;
		sValue = null;
		sFrame = null;
		sTag = null;
		dataDisintegrator = null;
	}

	public void processFrame(String []data) throws Exception{

		if(data == null) return;
		for(int i = 0; i < data.length; i++){
			if(data[i] != null){
				if(data[i].length() <= 1)	continue;
				char tag = data[i].charAt(0);
				switch(tag){
					case BATE_ANN_SYMBOL:
						symbol = data[i].substring(1);
						break;
					case BATE_ANN_TIME:
						announcementTime = data[i].substring(1);
						break;
					case BATE_ANN_NUMBER:
						announcementNo = Integer.parseInt(data[i].substring(1));
						break;
					case BATE_ANN_LANGUAGE:
						language = data[i].substring(1);
						break;
					case BATE_ANN_HEADLINE:
						headLine = data[i].substring(1);
						break;
					case BATE_ANN_MESSAGE:
						message = data[i].substring(1);
						break;
					case BATE_ANN_URL:
						url = data[i].substring(1);
						break;
					case BATE_ANN_REF_CODE:
						refCode = data[i].substring(1);
						break;
					case BATE_ANN_COMPANY_NAME:
						companyName = data[i].substring(1);
						break;
					case BATE_ANN_COMPANY_CODE:
						companyCode = data[i].substring(1);
						break;
					case BATE_ANN_ATTACH_URL_1:
						attachUrl1 = data[i].substring(1);
						break;
					case BATE_ANN_ATTACH_URL_2:
						attachUrl2 = data[i].substring(1);
						break;
					case BATE_ANN_IS_COMPANY:
						isComapny = Integer.parseInt(data[i].substring(1));
						break;
					case BATE_ANN_INSTRUMENT_TYPE:
						instrumentType = Integer.parseInt(data[i].substring(1));
						break;

				}
			}
		}
	}

	public String getFrame(){
		StringBuilder rec = new StringBuilder();
		rec.append((short)2);
		rec.append("\u0002");
		rec.append((short)11);
		rec.append("\u001c");
		rec.append((short)5);
		rec.append("\u0002");
		rec.append(exchange);
		rec.append("\u001c");
		rec.append((short)3); // instrument group selector
		rec.append("\u0002");
		if(symbol != null){
			rec.append("\u0019");
			rec.append(BATE_ANN_SYMBOL);
			rec.append(symbol);
		}
		if(announcementTime != null){
			rec.append("\u0019");
			rec.append(BATE_ANN_TIME);
			rec.append(announcementTime);
		}
		if(announcementNo != -1){
			rec.append("\u0019");
			rec.append(BATE_ANN_NUMBER);
			rec.append(announcementNo);
		}
		if(language != null){
			rec.append("\u0019");
			rec.append(BATE_ANN_LANGUAGE);
			rec.append(language);
		}
		if(headLine != null){
			rec.append("\u0019");
			rec.append(BATE_ANN_HEADLINE);
			rec.append(headLine.trim());
		}
		if(message != null){
			rec.append("\u0019");
			rec.append(BATE_ANN_MESSAGE);
			rec.append(message.trim());
		}
		if(url != null){
			rec.append("\u0019");
			rec.append(BATE_ANN_URL);
			rec.append(url);
		}
		if(refCode != null){
			rec.append("\u0019");
			rec.append(BATE_ANN_REF_CODE);
			rec.append(refCode.trim());
		}
		if(companyName != null){
			rec.append("\u0019");
			rec.append(BATE_ANN_COMPANY_NAME);
			rec.append(companyName.trim());
		}
		if(companyCode != null){
			rec.append("\u0019");
			rec.append(BATE_ANN_COMPANY_CODE);
			rec.append(companyCode.trim());
		}
		if(attachUrl1 != null){
			rec.append("\u0019");
			rec.append(BATE_ANN_ATTACH_URL_1);
			rec.append(attachUrl1.trim());
		}
		if(attachUrl2 != null){
			rec.append("\u0019");
			rec.append(BATE_ANN_ATTACH_URL_2);
			rec.append(attachUrl2.trim());
		}
		if(isComapny != -1){
			rec.append("\u0019");
			rec.append(BATE_ANN_IS_COMPANY);
			rec.append(isComapny);
		}
		// append this for all the frames
		rec.append("\u0019");
		rec.append(BATE_ANN_INSTRUMENT_TYPE);
		rec.append(instrumentType);

		return rec.toString();
	}
}
