/*
 * Holds the cash-in and cash-out order counts, volumes and turnover for one price level.
 * processFrame fills these fields from tagged strings, and getFrame writes a delta frame by
 * comparing them with an earlier copy, or with a blank instance when none is given. It returns
 * null when nothing differs. clone gives that earlier copy; every field is primitive, so the copy
 * does not change when this object is updated later.
 */
package com.pelrivo.regional.data;

import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.StringBuilder;

import java.io.Serializable;

/**
 * Description   : Updates the Cash In and Out Traded volumes and turnover for different price levels.
 */
public class CashInOut implements Serializable, Cloneable {

    // instance variables
    public double price = -1;
    public int cashInNoOfOrders = -1;
    public long cashInVolume = -1;
    public double cashInTurnover = -1;

    public int cashOutNoOfOrders = -1;
    public long cashOutVolume = -1;
    public double cashOutTurnover = -1;

    //Constants
    public static final char BATE_CASHIN_ORDERS = 'A';
    public static final char BATE_CASHIN_VOLUME = 'B';
    public static final char BATE_CASHIN_TURNOVER = 'C';
    public static final char BATE_CASHOUT_ORDERS = 'D';
    public static final char BATE_CASHOUT_VOLUME = 'E';
    public static final char BATE_CASHOUT_TURNOVER = 'F';

    /**
     * Set true by processFrame; getFrame uses its own local flag and never reads or resets this
     * field.
     */
    public boolean isUpdated = false;

    /**
     * Price goes back to -1 while the counters become 0, so a re-initialised level does not match
     * a fresh instance, whose fields all stay at -1.
     */
    public void init() {
        price = -1;
        cashInNoOfOrders = 0;
        cashInVolume = 0;
        cashInTurnover = 0;
        cashOutNoOfOrders = 0;
        cashOutVolume = 0;
        cashOutTurnover = 0;
    }

    /**
     * Each element is a one-character tag followed by its value; elements shorter than two
     * characters and unknown tags are skipped. Price is never set here.
     */
    public void processFrame(String[] data) throws Exception {
        if (data == null) return;
        long iVol = 0;
        double iVal = 0.0;
        long oVol = 0;
        double oVal = 0.0;
        for (int i = 0; i < data.length; i++) {
            if ((data[i] != null) && (data[i].length() > 1)) {
                char tag = data[i].charAt(0);
                switch (tag) {
                    case BATE_CASHIN_ORDERS:
                        // Order counts are always overwritten, even with zero, and are narrowed to
                        // int.
                        cashInNoOfOrders = (int) Constants.getLong(data[i].substring(1));
                        break;
                    case BATE_CASHIN_VOLUME:
                        iVol = Constants.getLong(data[i].substring(1));
                        // Only a positive volume replaces the stored one, so a value of 0 or less
                        // keeps the earlier value; the three other volume and turnover tags follow
                        // the same rule.
                        if (iVol > 0)
                            cashInVolume = iVol;
                        break;
                    case BATE_CASHIN_TURNOVER:
                        iVal = Constants.getDouble(data[i].substring(1));
                        if (iVal > 0)
                            cashInTurnover = iVal;
                        break;
                    case BATE_CASHOUT_ORDERS:
                        cashOutNoOfOrders = (int) Constants.getLong(data[i].substring(1));
                        break;
                    case BATE_CASHOUT_VOLUME:
                        oVol = Constants.getLong(data[i].substring(1));
                        if (oVol > 0)
                            cashOutVolume = oVol;
                        break;
                    case BATE_CASHOUT_TURNOVER:
                        oVal = Constants.getDouble(data[i].substring(1));
                        if (oVal > 0)
                            cashOutTurnover = oVal;
                        break;
                }

            }
        }

        isUpdated = true;
    }

    /**
     * The forSatellite flag does not change the output.
     */
    public String getFrame(CashInOut cashInOut, boolean forSatellite) {
        boolean isUpdated = false;

        StringBuilder rec = new StringBuilder();

        // A fresh instance has -1 in every field, so a snapshot sends every counter that is not
        // -1. For example, a cashInVolume of 0 differs from -1 and is sent.
        if (cashInOut == null) cashInOut = new CashInOut();

        // Price is always written first and is followed by the 0x18 separator, even when no
        // counter changed.
        rec.append(Constants.get128String(price));

        rec.append("\u0018");

        // Each changed counter is appended as 0x19, then its tag letter, then its encoded value.
        // Unchanged counters are left out, and the field order here fixes the order on the wire.
        if (cashInNoOfOrders != cashInOut.cashInNoOfOrders) {
            rec.append("\u0019");
            rec.append(BATE_CASHIN_ORDERS);
            rec.append(Constants.get128String(cashInNoOfOrders));
            isUpdated = true;
        }
        if (cashInVolume != cashInOut.cashInVolume) {
            rec.append("\u0019");
            rec.append(BATE_CASHIN_VOLUME);
            rec.append(Constants.get128String(cashInVolume));
            isUpdated = true;
        }
        if (cashInTurnover != cashInOut.cashInTurnover) {
            rec.append("\u0019");
            rec.append(BATE_CASHIN_TURNOVER);
            rec.append(Constants.get128String(cashInTurnover));
            isUpdated = true;
        }

        // OUT Related tags
        if (cashOutNoOfOrders != cashInOut.cashOutNoOfOrders) {
            rec.append("\u0019");
            rec.append(BATE_CASHOUT_ORDERS);
            rec.append(Constants.get128String(cashOutNoOfOrders));
            isUpdated = true;
        }
        if (cashOutVolume != cashInOut.cashOutVolume) {
            rec.append("\u0019");
            rec.append(BATE_CASHOUT_VOLUME);
            rec.append(Constants.get128String(cashOutVolume));
            isUpdated = true;
        }
        if (cashOutTurnover != cashInOut.cashOutTurnover) {
            rec.append("\u0019");
            rec.append(BATE_CASHOUT_TURNOVER);
            rec.append(Constants.get128String(cashOutTurnover));
            isUpdated = true;
        }

        // send only if status has been changed from previous status
        if (isUpdated)
            return rec.toString();
        else
            return null;
    }

    /**
     * A shallow copy is enough because every field is a primitive.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return price + "," + cashInNoOfOrders + "," + cashInVolume + "," + cashInTurnover + "," + cashOutNoOfOrders + "," + cashOutVolume + "," + cashOutTurnover;
    }
}
