/*
 * Stand-in for the maxiPago card gateway, which can't be had: answers the XML that the app posts
 * to <backend.host>/UniversalAPI/postXML (transaction-request: sale with a card or a saved token)
 * and /UniversalAPI/postAPI (api-request: add-consumer, add-card-onfile, delete-card-onfile) in the
 * gateway's XML form, decided from the request and the "gateway" part of the stand-in's data.
 */
package backend;

import static backend.Json.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses the posted XML, rejects it unless merchantId and merchantKey match the "gateway" map of
 * the server's data, then sends a transaction-request to the sale logic and any other root to the
 * branch named by its command tag. Customers, saved cards and every answered sale, approved or
 * not, are kept as lists inside that same map. One counter, "sequencia", is advanced for each
 * customer id, card token and sale response, so each such call changes it. aprovada only finds
 * sales that handle has already answered and recorded under their orderID.
 */
class MaxiPago {
    private final BackendServer s;

    MaxiPago(BackendServer s) { this.s = s; }

    private Map<String, Object> g() { return obj(s.data.computeIfAbsent("gateway", k -> map())); }

    private List<Map<String, Object>> lista(String k) { return objs(g().computeIfAbsent(k, x -> new java.util.ArrayList<>())); }

    private static String t(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    private static String x(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static String erro(String msg) { return "<api-error><errorCode>1</errorCode><errorMsg>" + x(msg) + "</errorMsg></api-error>"; }

    private static String api(String command, String code, String msg, String result) {
        return "<api-response><errorCode>" + code + "</errorCode><errorMessage>" + x(msg) + "</errorMessage><command>" + command
                + "</command><time>" + System.currentTimeMillis() / 1000 + "</time><result>" + result + "</result></api-response>";
    }

    static boolean luhn(String n) {
        if (!n.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) { d *= 2; if (d > 9) d -= 9; }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static boolean vencido(String mes, String ano) {
        try {
            int a = Integer.parseInt(ano);
            return YearMonth.of(a < 100 ? 2000 + a : a, Integer.parseInt(mes)).isBefore(YearMonth.now());
        } catch (RuntimeException e) { return true; }
    }

    private long seq() { long n = lng(g(), "sequencia") + 1; g().put("sequencia", n); return n; }

    String handle(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        if (!t(root, "merchantId").equals(str(g(), "merchantId")) || !t(root, "merchantKey").equals(str(g(), "merchantKey")))
            return erro("Invalid merchant credentials");
        if ("transaction-request".equals(root.getTagName())) return transacao(root);
        String cmd = t(root, "command");
        switch (cmd) {
            case "add-consumer": {
                String id = String.valueOf(100000 + seq());
                lista("clientes").add(map("customerId", id, "customerIdExt", t(root, "customerIdExt"), "firstName", t(root, "firstName"),
                        "lastName", t(root, "lastName"), "email", t(root, "email")));
                return api(cmd, "0", "", "<customerId>" + id + "</customerId>");
            }
            case "add-card-onfile": {
                String cid = t(root, "customerId"), num = t(root, "creditCardNumber").replace(" ", "");
                if (BackendServer.find(lista("clientes"), "customerId", cid) == null) return api(cmd, "1", "Customer not found", "");
                if (!luhn(num)) return api(cmd, "1", "Invalid credit card number", "");
                if (vencido(t(root, "expirationMonth"), t(root, "expirationYear"))) return api(cmd, "1", "Card expired", "");
                String token = "TK" + Long.toHexString(num.hashCode() & 0xffffffffL).toUpperCase() + seq();
                lista("cartoes").add(map("customerId", cid, "token", token, "number", num, "expMonth", t(root, "expirationMonth"),
                        "expYear", t(root, "expirationYear"), "billingName", t(root, "billingName")));
                return api(cmd, "0", "", "<token>" + token + "</token>");
            }
            case "delete-card-onfile": {
                String cid = t(root, "customerId"), token = t(root, "token");
                boolean removido = lista("cartoes").removeIf(c -> str(c, "customerId").equals(cid) && str(c, "token").equals(token));
                return removido ? api(cmd, "0", "", "") : api(cmd, "1", "Card not found", "");
            }
            default: return erro("Unknown command " + cmd);
        }
    }

    /** A sale: 0 approved; 1 declined (expired, on the data's refused list, over the card limit); 1024 bad parameters.
     *  Only an approved sale carries a processor reference number. */
    private String transacao(Element root) {
        String ref = t(root, "referenceNum"), cvv = t(root, "cvvNumber"), numero, mes, ano;
        double total;
        try { total = Double.parseDouble(t(root, "chargeTotal")); } catch (NumberFormatException e) { total = 0; }
        if (root.getElementsByTagName("onFile").getLength() > 0) {
            Map<String, Object> c = null;
            for (Map<String, Object> k : lista("cartoes"))
                if (str(k, "customerId").equals(t(root, "customerId")) && str(k, "token").equals(t(root, "token"))) c = k;
            if (c == null) return resposta(ref, 1024, "Invalid token", total);
            numero = str(c, "number"); mes = str(c, "expMonth"); ano = str(c, "expYear");
        } else {
            numero = t(root, "number").replace(" ", ""); mes = t(root, "expMonth"); ano = t(root, "expYear");
        }
        if (!luhn(numero) || !cvv.matches("\\d{3,4}") || total <= 0 || ref.isEmpty())
            return resposta(ref, 1024, "Invalid parameters", total);
        if (vencido(mes, ano)) return resposta(ref, 1, "DECLINED: card expired", total);
        if (arr(g().get("recusados")).contains(numero)) return resposta(ref, 1, "DECLINED", total);
        double limite = num(g(), "limitePorTransacao");
        if (limite > 0 && total > limite) return resposta(ref, 1, "DECLINED: over limit", total);
        return resposta(ref, 0, "APPROVED", total);
    }

    private String resposta(String ref, int code, String msg, double total) {
        long n = seq();
        String orderId = String.format("C0A8%04X:%013X:%04X:01", n & 0xffff, System.currentTimeMillis(), n & 0xffff);
        String auth = code == 0 ? String.format("%06d", (n * 7919) % 1000000) : "";
        String referencia = code == 0 ? String.valueOf(500000 + n) : "";
        lista("transacoes").add(map("orderID", orderId, "referenceNum", ref, "responseCode", (long) code, "chargeTotal", total,
                "authCode", auth, "processorReferenceNumber", referencia));
        return "<transaction-response><authCode>" + auth + "</authCode><orderID>" + orderId + "</orderID><referenceNum>" + x(ref)
                + "</referenceNum><transactionID>" + (9000000 + n) + "</transactionID><transactionTimestamp>" + System.currentTimeMillis() / 1000
                + "</transactionTimestamp><responseCode>" + code + "</responseCode><responseMessage>" + x(msg) + "</responseMessage>"
                + "<processorCode>" + (code == 0 ? "A" : "D") + "</processorCode><processorMessage>" + x(msg) + "</processorMessage>"
                + "<processorReferenceNumber>" + referencia + "</processorReferenceNumber><errorMessage>" + (code == 1024 ? x(msg) : "")
                + "</errorMessage></transaction-response>";
    }

    /** Whether the gateway approved the sale whose orderID (the app's authorisation code) is given. */
    boolean aprovada(String orderId) {
        for (Map<String, Object> tr : lista("transacoes"))
            if (str(tr, "orderID").equals(orderId) && lng(tr, "responseCode") == 0) return true;
        return false;
    }
}
