package com.pelrivo.regional.data;

/**
 * A file the server offers for an exchange, as listed by the file registry.
 */
public class ExchangeFile {
    private String fileName;
    private String exchange;
    private int size;
    private double version;

    public ExchangeFile(String fileName, String exchange, int size) {
        this.fileName = fileName;
        this.exchange = exchange;
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExchange() {
        return exchange;
    }

    public int getSize() {
        return size;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public String toString() {
        return fileName + " [" + exchange + "] size=" + size + " version=" + version;
    }
}
