/*
 * Stand-in for the com.neva Windows COM bridge (Java2COM / Coroutine for Java), which is not
 * available here. Only the members the project calls; see COMIDispatch for how objects answer.
 */
package com.neva;

import java.util.ArrayList;
import java.util.List;

public class COMDispParams {
    private final List<COMVariant> args = new ArrayList<COMVariant>();

    public void addArg(COMVariant arg) {
        args.add(arg);
    }

    List<COMVariant> getArgs() {
        return args;
    }
}
