/*
 * Takes the fields of one incoming alert message and has the shared MarketDataStore build
 * AlertData from them. Any result is handed to the shared AlertManager.
 */
package com.pelrivo.regional.alertmanager.alert;

import com.pelrivo.regional.alertmanager.AlertManager;
import com.pelrivo.regional.common.FrameAnalyser;
import com.pelrivo.regional.data.AlertData;
import com.pelrivo.regional.datastore.MarketDataStore;

public class AlertDataFrameAnalyser extends FrameAnalyser {


    public void setMessageData(int  iMsgType,
                                   String  sExchange,
                                   String  sExchangeCode,
                                   String  sSymbol,
                                   int iInstType,
                                   String sValue,
                                   int decCorrFactor,
                                   String marketCode) {
        // The store takes sValue before iInstType, the reverse of this method's parameter order.
        AlertData ad = MarketDataStore.getSharedInstance().alert(iMsgType, sExchange, sExchangeCode, sSymbol, sValue, iInstType, marketCode);
        // A null from the store means no alert data was built, so nothing is forwarded.
        if(ad != null)
        AlertManager.getSharedInstance().addAlertData(ad);
        ad = null;
    }

}
