/*
 * Makes one blocking HTTP call per request() from the public fields, which callers fill through
 * the setters beforehand. Host plus endpoint form the URL, headers are copied onto the connection,
 * and params becomes the UTF-8 body of a POST. The whole reply is buffered, parsed as a DOM
 * document and converted recursively by paraJson. Checked failures come out wrapped in
 * IllegalStateException, while runtime ones propagate as thrown.
 */
package sb.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Sends an XML body to the maxiPago host (Security.maxiPagoProductionHost / maxiPagoClientsProductionHost)
 * and returns the XML reply as JSON: [ { root tag: { child: text or object, repeated children as an array } } ],
 * e.g. [{"transaction-response":{"responseCode":"0","orderID":"..."}}]. Leaf values stay strings
 * (JSONObject.getInt still reads them). A failed connection, a status other than 2xx or a reply that is
 * not XML throws an unchecked exception, so the callers' completion handlers see the failure.
 */
public class MaxiPagoNetworkRequester {

    public String httpMethod;
    public String host;
    public String endpoint;
    public HashMap<String, String> headers;
    public String params;

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public JSONArray request() {
        try {
            // A null endpoint adds nothing, so host alone can hold the full address.
            HttpURLConnection connection = (HttpURLConnection) new URL(host + (endpoint != null ? endpoint : "")).openConnection();
            connection.setRequestMethod(httpMethod);
            // Allows ten seconds to connect and thirty to read the reply.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only a POST with params sends a body; other methods send none even when params is
            // set.
            if ("POST".equalsIgnoreCase(httpMethod) && params != null) {
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Any status outside 200–299 is turned into an exception before the body is read.
            if (status < 200 || status > 299) {
                throw new IOException("maxiPago " + host + endpoint + " HTTP " + status);
            }
            byte[] resposta;
            // The body is read whole, and the connection is closed even when reading fails.
            try (InputStream input = connection.getInputStream()) {
                resposta = lerTudo(input);
            } finally {
                connection.disconnect();
            }
            Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(resposta)).getDocumentElement();
            JSONObject json = new JSONObject();
            // The root element's tag becomes the only key of the object, which is then wrapped in
            // a one-element array.
            json.put(raiz.getTagName(), paraJson(raiz));
            return new JSONArray().put(json);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("maxiPago request failed: " + e.getMessage(), e);
        }
    }

    /** An element with child elements becomes an object (repeated names an array); any other its trimmed text. */
    private static Object paraJson(Element elemento) throws JSONException {
        JSONObject objeto = new JSONObject();
        NodeList filhos = elemento.getChildNodes();
        boolean temFilhos = false;
        for (int i = 0; i < filhos.getLength(); i++) {
            Node filho = filhos.item(i);
            // Text, whitespace and comment nodes between elements are skipped, so an element's
            // text is used only when it has no child elements.
            if (filho.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            temFilhos = true;
            String nome = ((Element) filho).getTagName();
            Object valor = paraJson((Element) filho);
            // For example, <r><b>1</b><b>2</b><b>3</b></r> first puts "1", then replaces it with
            // ["1","2"], then appends "3".
            Object existente = objeto.opt(nome);
            if (existente == null) {
                objeto.put(nome, valor);
            } else if (existente instanceof JSONArray) {
                ((JSONArray) existente).put(valor);
            } else {
                objeto.put(nome, new JSONArray().put(existente).put(valor));
            }
        }
        // An empty element such as <x/> gives the empty string.
        return temFilhos ? objeto : elemento.getTextContent().trim();
    }

    private static byte[] lerTudo(InputStream input) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int lidos;
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        while ((lidos = input.read(buffer)) != -1) {
            saida.write(buffer, 0, lidos);
        }
        return saida.toByteArray();
    }
}
