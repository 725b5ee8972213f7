/*
 * Stand-in for the com.neva Windows COM bridge (Java2COM / Coroutine for Java), which is not
 * available here. Only the members the project calls; see COMIDispatch for how objects answer.
 */
package com.neva;

/**
 * A dispatch interface. CoCreateInstance binds it to the Java object registered for the class id
 * (the only one is WMIInterface.WMIQuery, answered by WMIQueryObject from this machine's figures);
 * Invoke calls that object by dispatch id.
 */
public class COMIDispatch extends COMIUnknown {
    public static int defaultLocale = 0x0400;
    public static final int DISPATCH_METHOD = 1;
    public Object axcontainer;
    private WMIQueryObject object;

    public void CoCreateInstance(GUID clsid, int context) throws COMException {
        if (!"WMIInterface.WMIQuery".equals(clsid.toString())) {
            throw new COMException("Class not registered: " + clsid, new COMHResult(0x80040154L), null);
        }
        object = new WMIQueryObject();
        setIfPtr(1L);
    }

    public COMHResult Invoke(int dispId, int locale, int flags, COMDispParams params, COMVariant result, COMExcepInfo info) {
        if (object == null) {
            return new COMHResult(0x80004003L);
        }
        try {
            result.setValue(object.invoke(dispId, params.getArgs()));
            return new COMHResult(0);
        } catch (Exception e) {
            info.setDescription(String.valueOf(e.getMessage()));
            return new COMHResult(0x80020009L);
        }
    }

    public void Release() {
        object = null;
        setIfPtr(0L);
    }
}
