package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Constants;

public class VasEvent implements Cloneable {

	public String symbol = null;

	public String exchange = null;

	public String exchangeCode = null;

	public int eventId = -1;

	public int refCode = -1;
	public int eventType = -1;

	public long fromDate = -1;
	public long toDate = -1;
	public long lastUpdatedDate = -1;

	public String eventNameEn = null;
	public String eventNameAr = null;

	public String descriptionEn = null;
	public String descriptionAr = null;

	public String url = null;

	public static final char BATE_EVENT_ID = 'A';
	public static final char BATE_SYMBOL = 'B';
	public static final char BATE_EVENT_REF_CODE = 'C';
	public static final char BATE_EVENT_TYPE = 'D';
	public static final char BATE_EVENT_NAME_EN = 'E';
	public static final char BATE_EVENT_NAME_AR = 'F';
	public static final char BATE_FROM_DATE = 'G';
	public static final char BATE_TO_DATE = 'H';
	public static final char BATE_DESCRIPTION_EN = 'I';
	public static final char BATE_DESCRIPTION_AR = 'J';
	public static final char BATE_URL = 'K';
	public static final char BATE_LAST_UPDATED_DATE = 'L';

	public VasEvent(String exchange) {
		this.exchange = exchange;
	}

	public VasEvent(String exchange, int eventId) {
		this.exchange = exchange;
		this.eventId = eventId;
	}

	public void processFrame(String data[]) throws Exception {
		char tag;
		if (data == null)
			return;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == null || data[i].length() <= 1)
				continue;

			tag = data[i].charAt(0);
			switch (tag) {
			case BATE_EVENT_ID:
				eventId = Integer.parseInt(data[i].substring(1));
				break;
			case BATE_SYMBOL:
				symbol = data[i].substring(1);
				break;
			case BATE_EVENT_REF_CODE:
				refCode = Integer.parseInt(data[i].substring(1));
				break;
			case BATE_EVENT_TYPE:
				eventType = Integer.parseInt(data[i].substring(1));
				break;
			case BATE_EVENT_NAME_EN:
				eventNameEn = data[i].substring(1);
				break;
			case BATE_EVENT_NAME_AR:
				eventNameAr = data[i].substring(1);
				break;
			case BATE_FROM_DATE:
				fromDate = Constants.getLong(data[i].substring(1));
				break;
			case BATE_TO_DATE:
				toDate = Constants.getLong(data[i].substring(1));
				break;
			case BATE_DESCRIPTION_EN:
				descriptionEn = data[i].substring(1);
				break;
			case BATE_DESCRIPTION_AR:
				descriptionAr = data[i].substring(1);
				break;
			case BATE_URL:
				url = data[i].substring(1);
				break;
			case BATE_LAST_UPDATED_DATE:
				lastUpdatedDate = Constants.getLong(data[i].substring(1));
				break;
			}
		}
	}

	/**
	 * Builds a frame holding only the fields that differ from the given previous event.
	 * @return the frame, or null if nothing changed
	 */
	public String getFrame(VasEvent oldVasEvent) {
		com.pelrivo.regional.system.StringBuilder rec = new com.pelrivo.regional.system.StringBuilder();
		boolean isUpdated = false;

		rec.append(Short.valueOf((short)2));
		rec.append("\u0002");
		rec.append(Short.valueOf((short)107));
		rec.append("\u001c");

		rec.append(Short.valueOf((short)5));
		rec.append("\u0002");
		rec.append(exchange);
		rec.append("\u001c");

		if (oldVasEvent == null) {
			oldVasEvent = new VasEvent(exchange);
		}

		rec.append(Short.valueOf((short)3));
		rec.append("\u0002");
		rec.append("\u0019");
		rec.append(BATE_EVENT_ID);
		rec.append(Integer.valueOf(eventId));

		if (symbol != null && !symbol.equals(oldVasEvent.symbol)) {
			rec.append("\u0019");
			rec.append(BATE_SYMBOL);
			rec.append(symbol);
			isUpdated = true;
		}
		if (refCode != oldVasEvent.refCode) {
			rec.append("\u0019");
			rec.append(BATE_EVENT_REF_CODE);
			rec.append(Integer.valueOf(refCode));
			isUpdated = true;
		}
		if (eventType != oldVasEvent.eventType) {
			rec.append("\u0019");
			rec.append(BATE_EVENT_TYPE);
			rec.append(Integer.valueOf(eventType));
			isUpdated = true;
		}
		
		if (eventNameEn != null && !eventNameEn.equals(oldVasEvent.eventNameEn)) {
			rec.append("\u0019");
			rec.append(BATE_EVENT_NAME_EN);
			rec.append(eventNameEn);
			isUpdated = true;
		}
		
		if (eventNameAr != null && !eventNameAr.equals(oldVasEvent.eventNameAr)) {
			rec.append("\u0019");
			rec.append(BATE_EVENT_NAME_AR);
			rec.append(eventNameAr);
			isUpdated = true;
		}
		
		if (fromDate != oldVasEvent.fromDate) {
			rec.append("\u0019");
			rec.append(BATE_FROM_DATE);
			rec.append(Constants.get128String(fromDate));
			isUpdated = true;
		}
		if (toDate != oldVasEvent.toDate) {
			rec.append("\u0019");
			rec.append(BATE_TO_DATE);
			rec.append(Constants.get128String(toDate));
			isUpdated = true;
		}
		
		if (descriptionEn != null && !descriptionEn.equals(oldVasEvent.descriptionEn)) {
			rec.append("\u0019");
			rec.append(BATE_DESCRIPTION_EN);
			rec.append(descriptionEn);
			isUpdated = true;
		}
		
		if (descriptionAr != null && !descriptionAr.equals(oldVasEvent.descriptionAr)) {
			rec.append("\u0019");
			rec.append(BATE_DESCRIPTION_AR);
			rec.append(descriptionAr);
			isUpdated = true;
		}
		
		if (url != null && !url.equals(oldVasEvent.url)) {
			rec.append("\u0019");
			rec.append(BATE_URL);
			rec.append(url);
			isUpdated = true;
		}
		if (lastUpdatedDate != oldVasEvent.lastUpdatedDate) {
			rec.append("\u0019");
			rec.append(BATE_LAST_UPDATED_DATE);
			rec.append(Constants.get128String(lastUpdatedDate));
			isUpdated = true;
		}

		if (isUpdated) {
			return rec.toString();
		} else {
			return null;
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("Vas Event : ");
		sb.append(symbol).append(",").append(exchange).append(",");
		sb.append(eventId).append(",").append(refCode).append(",");
		sb.append(eventType).append(",").append(eventNameEn).append(",").append(eventNameAr).append(",");
		sb.append(fromDate).append(",").append(toDate).append(",");
		sb.append(descriptionEn).append(",").append(descriptionAr).append(",").append(url);
		return sb.toString();
	}
}
