/*
 * Declares one visit overload for each top-level SQL statement type: create, delete, drop, insert,
 * replace, select, truncate and update.
 */
package net.sf.jsqlparser.statement;

import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.replace.Replace;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;

/**
 * Navigate through a Statement
 */
public interface StatementVisitor {

    /**
     * An implementation must handle all eight statement types, since the interface defines no
     * defaults.
     */
    void visit(CreateTable createTable);

    void visit(Delete delete);

    void visit(Drop drop);

    void visit(Insert insert);

    void visit(Replace replace);

    void visit(Select select);

    void visit(Truncate truncate);

    void visit(Update update);
}
