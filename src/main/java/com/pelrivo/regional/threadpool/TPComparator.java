/*
 * Compares two TPClient threads by current population, ascending by default; a sortOrder of -1
 * reverses the order.
 */
package com.pelrivo.regional.threadpool;

import java.util.Comparator;

public class TPComparator implements Comparator {
    private int sortOrder = 1;

    public TPComparator() {

    }

    /**
     * The result is this value, its negation or 0; for populations 5 and 3 with sortOrder -1 the
     * result is -1.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }


    public int compare(Object object1, Object object2) {
        TPClient test1 = (TPClient) object1;
        TPClient test2 = (TPClient) object2;

        if (test1.getCurrentPopulation() > test2.getCurrentPopulation()) {
            return (1 * sortOrder);
        } else if (test1.getCurrentPopulation() < test2.getCurrentPopulation()) {
            return (-1 * sortOrder);
        } else {
            return (0);
        }


    }

    public boolean equals(Object object2) {
        return super.equals(object2);
    }

}
