package com.pelrivo.regional.data;

import com.pelrivo.regional.utils.DataDisintegrator;

public class Order {

	public String symbol = null;
	public long orderNo = -1;
	public String excgCode = null;
	public int marketCode = -1;
	public int orderAction = -1;
	public float orderPrice = -1;
	public int volumeTraded = -1;
	public long regTime = -1;
	public long execTime = -1;
	public int orderType = -1;
	public long recCount = -1;
	public boolean isUpdated = false;
	public long orderDate = -1;
	public int FILL_flags = -1;
	public int TIF_flags = -1;
	public long min_amount = 0;
	
	public int clientAction = 0;

	public Order(String sSymbol) {

		symbol = sSymbol;
	}

	public void setOrderData(String sFrame) {

		String sTag = null;
		String sValue = null;

		String[] fsTokenizer = null;

		DataDisintegrator dataDisintegrator = new DataDisintegrator(
				"\u0002");
		try {

			fsTokenizer = sFrame.split("\u001c");
			for (int i = 0; i < fsTokenizer.length; i++) {
				sTag = null;
				sValue = null;

				dataDisintegrator.setData(fsTokenizer[i]);
				sTag = dataDisintegrator.getTag();
				if (sTag == null) {
					continue;
				}

				int iTag = Integer.parseInt(sTag);
				sValue = dataDisintegrator.getData();

				// numeric field tags of the order frame
				switch (iTag) {

				case 85:
					orderNo = Long.parseLong(sValue);
					break;

				case 87:
					orderPrice = (float) Double.parseDouble(sValue);
					break;

				case 88:
					volumeTraded = (int) Long.parseLong(sValue);
					break;

				case 89:
					regTime = Long.parseLong(sValue);
					break;

				case 90:
					orderType = (byte) sValue.charAt(0);
					break;
				
				case 94:
					clientAction = Integer.parseInt(sValue);
					break;
				}
			}// for loop to break down 'fsTokenizer'

		} catch (Exception e) {

		}

		fsTokenizer = null;
		sValue = null;
		sFrame = null;
		sTag = null;

		dataDisintegrator = null;
	}

	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("Order : ");

		sb.append(clientAction);
		sb.append(" ");
		sb.append(orderNo);
		sb.append(" ");
		sb.append(orderPrice);
		sb.append(" ");
		sb.append(volumeTraded);		
		sb.append(" ");
		sb.append(orderType);
		sb.append(" ");
		sb.append(symbol);
		return sb.toString();
	}

	public void update(float price, int qty) {
		this.volumeTraded = qty;
		this.orderPrice = price;
		
	}

}
