package net.sf.jsqlparser.statement.select;

import net.sf.jsqlparser.schema.Table;

/**
 * To navigate through a from item.
 */
public interface FromItemVisitor {

    /**
     * Implementors must handle each of the three from-item kinds.
     */
    void visit(Table table);

    void visit(SubJoin subjoin);

    void visit(SubSelect subSelect);

}
