/*
 * Holds the ask side and the bid side of an order book. Each side pairs a Hashtable, keyed by
 * order number as text, with an ArrayList that keeps arrival order; both contain the same Order
 * instances. add sends orderType 'A' to the ask side and every other type to the bid side. Client
 * action 3 deletes the order from both structures; any other action updates an existing order in
 * place or inserts a new one into both.
 */
package com.pelrivo.regional.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class DepthList implements Serializable {

    private Hashtable askList = new Hashtable();
    private ArrayList askAList = new ArrayList();

    private Hashtable bidList = new Hashtable();
    private ArrayList bidAList = new ArrayList();

    private final static long serialVersionUID = 733530391014L;

    public void add(Order order) {

        Object obb = null;

        if ((char) order.orderType == 'A') {
            // client action 3 removes the order
            if (order.clientAction == 3) {
                // The key is the number as a string, e.g. orderNo 42 becomes "42"; remove returns
                // the stored instance, which is then removed from the list.
                obb = askList.remove("" + order.orderNo);
                if (obb != null) {
                    askAList.remove(obb);
                }
            } else {
                obb = askList.get("" + order.orderNo);
                // The stored object is the same instance held in the list, so updating it keeps
                // both structures in step; the incoming order is discarded.
                if (obb != null) {
                    ((Order) obb).update(order.orderPrice, order.volumeTraded);
                } else {
                    askList.put("" + order.orderNo, order);
                    askAList.add((Order) order);
                }
            }
        } else {
            if (order.clientAction == 3) {
                obb = bidList.remove("" + order.orderNo);
                if (obb != null) {
                    bidAList.remove(obb);
                }
            } else {
                obb = bidList.get("" + order.orderNo);
                if (obb != null) {
                    ((Order) obb).update(order.orderPrice, order.volumeTraded);
                } else {
                    bidList.put("" + order.orderNo, order);
                    bidAList.add((Order) order);
                }
            }

        }

        obb = null;
    }

}
