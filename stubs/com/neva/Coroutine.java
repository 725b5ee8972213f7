/*
 * Stand-in for the com.neva Windows COM bridge (Java2COM / Coroutine for Java), which is not
 * available here. Only the members the project calls; see COMIDispatch for how objects answer.
 */
package com.neva;

/**
 * Calls into Windows DLLs (Kernel32, SysApi) can't be made here: invoke throws, as a missing DLL
 * would. The project calls it only on its Windows paths, which catch the failure.
 */
public class Coroutine {
    private final String function;

    public Coroutine(String dll, String function) {
        this.function = dll + "." + function;
    }

    public void addArg(int arg) {
    }

    public void addArg(int[] arg) {
    }

    public void addArg(byte[] arg) {
    }

    public void addArg(String arg) {
    }

    public void invoke() {
        throw new UnsupportedOperationException("no Windows DLL for " + function);
    }

    public int answerAsInteger() {
        return 0;
    }

    public int[] intArrayFromParameterAt(int index, int count) {
        return new int[count];
    }

    public long longFromParameterAt(int index) {
        return 0;
    }
}
