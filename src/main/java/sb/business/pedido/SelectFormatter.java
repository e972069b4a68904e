package sb.business.pedido;

import java.util.Map;

/**
 * Interface que define um formatador de selects
 */
public interface SelectFormatter {
    /**
     * Returns the select text with the given arguments applied; implementations may ignore the
     * map.
     */
    public String format(String select, Map<String, Object> args);
}
