/*
 * Wraps a COM dispatch interface so Java can call three methods on it, each returning a string.
 * Every call packs its arguments into dispatch parameters and invokes a fixed dispatch id. The
 * call goes either directly on this interface or through the ActiveX container copied in from a
 * COMIDispatch. A failed result becomes a COMException; otherwise the host argument is freed and
 * the reply is returned as a Java string.
 */
package com.pelrivo.regional.netmon.wmi;

import com.neva.AXContainer;
import com.neva.COMDispParams;
import com.neva.COMExcepInfo;
import com.neva.COMException;
import com.neva.COMHResult;
import com.neva.COMIDispatch;
import com.neva.COMIUnknown;
import com.neva.COMVariant;
import com.neva.ExternalObject;
import com.neva.GUID;

public class IWMIQuery extends COMIDispatch {

  public float _J2C_WIZ_VER() { return (float)2.54; }
  /**
   * Returns quietly on success. Otherwise, the value the code treats as an IDispatch exception
   * carries the description from the exception info, and any other value is reported by its number
   * in base 16 without the info.
   */
  void __J2C_Exception_Handler(COMHResult res, COMExcepInfo ei) throws COMException {
    if (res.success()) return;
    COMException exc;
    
    if (res.getValue() == 0x80020009L) {
      exc = new COMException("COM IDispatch exception:" + ei.getDescription(), res, ei);
    }
    else {
      exc = new COMException("COM exception " + Integer.toString((int)(res.getValue() >= 0 ? 
                                                                 res.getValue() : (0x100000000L + res.getValue())), 16), res, null);
    }

    throw exc;
  }

  public IWMIQuery() { setIfPtr(0L); }
  public IWMIQuery(COMIUnknown unk) { setIfPtr(unk.ifPtr()); }
  /**
   * Copying the container makes later calls go through its Invoke instead of this interface's own.
   */
  public IWMIQuery(COMIDispatch dsp) { 
     setIfPtr(dsp.ifPtr()); 
     axcontainer = dsp.axcontainer;
  }
  /**
   * These return fixed identifiers for the type library, version 1.0, and for the interface,
   * offered as both static and instance methods.
   */
  public static GUID _TypeLibGUID() { return new GUID("{08B19836-5128-4F73-A820-5A5EFA134058}"); }
  public static int _TypeLibMajorVersion() { return 1; }
  public static int _TypeLibMinorVersion() { return 0; }
  public static GUID _TypeGUID() { return new GUID("{B5809AFF-1E22-4592-A79B-755286E2AE7D}"); }
  public GUID _TypeLibGUID2() { return new GUID("{08B19836-5128-4F73-A820-5A5EFA134058}"); }
  public GUID _TypeGUID2() { return new GUID("{B5809AFF-1E22-4592-A79B-755286E2AE7D}"); }
  private int _toInt(int value) { return value; }
  private int _toInt(COMIUnknown unk) { return (int)unk.ifPtr(); }

  /**
   * Sends the host and the request flag. HealthMon passes true only on its first poll, where it
   * reads name, total memory and CPU speeds from the reply.
   */
  public String GetComputerInfo(String _host, boolean _initialRequest) throws COMException {
    final COMDispParams dp = new COMDispParams();
    final COMVariant ret = new COMVariant(0);          // empty variant

    final COMVariant[] cleanup = new COMVariant[2];
    for (int ix=0;ix < 2; ++ix) cleanup[ix] = null;

    final ExternalObject[] pointers = new ExternalObject[2];
    for (int ix=0; ix < 2; ++ix) pointers[ix] = null;
    // A null host becomes the variant the code labels a null BSTR, built inline, so nothing is
    // kept for freeing.
    if (_host == null) {
         dp.addArg(new COMVariant(8, 0));              // null BSTR
        cleanup[0] = null;
    } else {
      // The string variant is kept in cleanup so it can be freed once the call returns.
      cleanup[0] = new COMVariant(_host);
      dp.addArg(cleanup[0]);
    }
    dp.addArg(new COMVariant(_initialRequest));

    final COMExcepInfo ei = new COMExcepInfo();
    final AXContainer axc = (AXContainer)axcontainer;
    // Uses the container's Invoke when one was attached, otherwise this interface's own. Both get
    // the same id, locale, method flag, arguments, result and exception info.
    final COMHResult res = axc == null ? Invoke(0x60030000, 
                                                  COMIDispatch.defaultLocale, COMIDispatch.DISPATCH_METHOD, dp, ret, ei) 
                                        : axc.Invoke(0x60030000, 
                                                  COMIDispatch.defaultLocale, COMIDispatch.DISPATCH_METHOD, dp, ret, ei);


    __J2C_Exception_Handler(res, ei);

    if (cleanup[0] != null) cleanup[0].free();

    return ret.freeOnGC().asBSTR();
  }

  /**
   * Same call pattern as GetComputerInfo, with only the host argument and a different dispatch id.
   * HealthMon splits the reply into lines of tab-separated disk fields.
   */
  public String GetDiskInfo(String _host) throws COMException {
    final COMDispParams dp = new COMDispParams();
    final COMVariant ret = new COMVariant(0);          // empty variant

    final COMVariant[] cleanup = new COMVariant[1];
    for (int ix=0;ix < 1; ++ix) cleanup[ix] = null;

    final ExternalObject[] pointers = new ExternalObject[1];
    for (int ix=0; ix < 1; ++ix) pointers[ix] = null;
    if (_host == null) {
         dp.addArg(new COMVariant(8, 0));              // null BSTR
        cleanup[0] = null;
    } else {
      cleanup[0] = new COMVariant(_host);
      dp.addArg(cleanup[0]);
    }

    final COMExcepInfo ei = new COMExcepInfo();
    final AXContainer axc = (AXContainer)axcontainer;
    final COMHResult res = axc == null ? Invoke(0x60030001, 
                                                  COMIDispatch.defaultLocale, COMIDispatch.DISPATCH_METHOD, dp, ret, ei) 
                                        : axc.Invoke(0x60030001, 
                                                  COMIDispatch.defaultLocale, COMIDispatch.DISPATCH_METHOD, dp, ret, ei);


    __J2C_Exception_Handler(res, ei);

    if (cleanup[0] != null) cleanup[0].free();

    return ret.freeOnGC().asBSTR();
  }

  /**
   * Same pattern, with the host as its only argument and the third dispatch id.
   */
  public String QueryEventLog(String _host) throws COMException {
    final COMDispParams dp = new COMDispParams();
    final COMVariant ret = new COMVariant(0);          // empty variant

    final COMVariant[] cleanup = new COMVariant[1];
    for (int ix=0;ix < 1; ++ix) cleanup[ix] = null;

    final ExternalObject[] pointers = new ExternalObject[1];
    for (int ix=0; ix < 1; ++ix) pointers[ix] = null;
    if (_host == null) {
         dp.addArg(new COMVariant(8, 0));              // null BSTR
        cleanup[0] = null;
    } else {
      cleanup[0] = new COMVariant(_host);
      dp.addArg(cleanup[0]);
    }

    final COMExcepInfo ei = new COMExcepInfo();
    final AXContainer axc = (AXContainer)axcontainer;
    final COMHResult res = axc == null ? Invoke(0x60030002, 
                                                  COMIDispatch.defaultLocale, COMIDispatch.DISPATCH_METHOD, dp, ret, ei) 
                                        : axc.Invoke(0x60030002, 
                                                  COMIDispatch.defaultLocale, COMIDispatch.DISPATCH_METHOD, dp, ret, ei);


    __J2C_Exception_Handler(res, ei);

    if (cleanup[0] != null) cleanup[0].free();

    return ret.freeOnGC().asBSTR();
  }

}
