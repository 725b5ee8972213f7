/*
 * Holds one DepthByOrderComparator and one DepthByPriceComparator, made in the constructor and
 * handed out by getters. getSharedInstance creates a single instance on its first call. Its
 * comparators are shared, so a setSortOrder call changes ordering for every caller.
 */
package com.pelrivo.regional.listener.sne;

public class SNEDepthAnalyzer {

    private static SNEDepthAnalyzer self = null;

    public static SNEDepthAnalyzer getSharedInstance(){
        if(self == null){
            self = new SNEDepthAnalyzer();
        }
        return self;
    }

    private DepthByOrderComparator byOrderComparator;
    private DepthByPriceComparator byPriceComparator;

    public SNEDepthAnalyzer(){
        byOrderComparator = new DepthByOrderComparator();
        byPriceComparator = new DepthByPriceComparator();
    }

    public DepthByOrderComparator getDepthByOrderComparator(){
        return byOrderComparator;
    }

    public DepthByPriceComparator getDepthByPriceComparator(){
        return byPriceComparator;
    }

}
