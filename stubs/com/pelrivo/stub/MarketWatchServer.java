/*
 * Stand-in for the Muscat market-watch web service (an outside HTTP service). It answers the two
 * calls MSMListener makes, GetAllCompanies and GetCurrentIndecies, with XML built from a data
 * file, and is reached as an HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort), so the listener's
 * URLs stay as they are.
 *
 * Usage: MarketWatchServer <port> <data file>. Data file lines, read on each request:
 *   STOCK,symbol,last closing,close price,high,low,executed,volume,volume price,bid,offer
 *   INDEX,name,value
 */
package com.pelrivo.stub;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MarketWatchServer {
    private static final String[] STOCK_ELEMENTS = {"SS_SYMBOL", "EB_LAST_CLOSING", "EB_CLOSE_PRICE", "EB_HIGH_PRICE",
            "EB_LOW_PRICE", "EB_EXECUTED", "EB_VOLUME", "EB_VOLUME_PRICE", "EB_BID", "EB_OFFER"};
    private static final String[] INDEX_ELEMENTS = {"INDEXNAME", "INDEX_VALUE"};

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean stocks = path.endsWith("GetAllCompanies");
            boolean indices = path.endsWith("GetCurrentIndecies");
            byte[] body = (stocks || indices ? xml(args[1], stocks ? "STOCK" : "INDEX",
                    stocks ? STOCK_ELEMENTS : INDEX_ELEMENTS) : "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(stocks || indices ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Market watch stand-in on port " + args[0]);
    }

    private static String xml(String dataFile, String kind, String[] elements) throws java.io.IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<DataSet>");
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] fields = line.split(",");
            if (fields[0].equals(kind)) {
                sb.append("<Table>");
                for (int i = 0; i < elements.length && i + 1 < fields.length; i++) {
                    sb.append('<').append(elements[i]).append('>').append(fields[i + 1].trim())
                            .append("</").append(elements[i]).append('>');
                }
                sb.append("</Table>");
            }
        }
        return sb.append("</DataSet>").toString();
    }
}
