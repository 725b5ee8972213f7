/*
 * Sorts BidAsk depth entries by price. The price result is multiplied by sortOrder, so -1 reverses
 * it. When prices are equal and priceOnly is false, the date decides, with the later entry first.
 * setSortOrder changes both settings for every later comparison.
 */
package com.pelrivo.regional.listener.sne;

import com.pelrivo.regional.data.BidAsk;

import java.util.Comparator;

public class DepthByOrderComparator implements Comparator {

    private int sortOrder = 1;
    private boolean priceOnly = false;

    public DepthByOrderComparator() {
    }

    public void setSortOrder(int sortOrder, boolean priceOnly) {
        this.sortOrder = sortOrder;
        this.priceOnly = priceOnly;
    }
    public int compare(Object o1, Object o2) {
        BidAsk order1 = (BidAsk) o1;
        BidAsk order2 = (BidAsk) o2;
        if (order1.price > order2.price) {
            return 1 * sortOrder;
        } else if (order1.price < order2.price) {
            return -1 * sortOrder;
        } else {
            if (priceOnly) {
                return 0;
            } else {
                // The date tie-break ignores sortOrder. An earlier date returns 1, so newer
                // entries sort ahead whichever way prices run.
                if (order1.date < order2.date) {
                    return 1;
                } else if (order1.date > order2.date) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
