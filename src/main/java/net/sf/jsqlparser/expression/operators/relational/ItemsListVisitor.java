package net.sf.jsqlparser.expression.operators.relational;

import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * Visits an items list (from an IN statement for example). This list can be
 * either an {@link net.sf.jsqlparser.expression.operators.relational.ExpressionList} or a sub select
 * {@link net.sf.jsqlparser.statement.select.SubSelect}.
 */
public interface ItemsListVisitor {

    /**
     * The two kinds an items list can be. Implementors must handle both.
     */
    void visit(ExpressionList expressionList);

    void visit(SubSelect subSelect);
}
