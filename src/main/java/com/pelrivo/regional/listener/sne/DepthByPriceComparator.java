/*
 * Sorts BidAsk entries by price alone, ascending by default. Each nonzero result is multiplied by
 * sortOrder, so setSortOrder(-1) gives descending price. Equal prices always compare as 0.
 */
package com.pelrivo.regional.listener.sne;

import com.pelrivo.regional.data.BidAsk;

import java.util.Comparator;

public class DepthByPriceComparator implements Comparator {

    private int sortOrder = 1;

    public DepthByPriceComparator() {
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int compare(Object o1, Object o2) {
        BidAsk order1 = (BidAsk) o1;
        BidAsk order2 = (BidAsk) o2;
        if (order1.price > order2.price) {
            return 1 * sortOrder;
        } else if (order1.price < order2.price) {
            return -1 * sortOrder;
        } else {
            return 0;
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
