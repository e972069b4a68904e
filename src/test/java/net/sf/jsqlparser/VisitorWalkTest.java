/*
 * Parses a SELECT with a WITH clause through CCJSqlParserManager and walks it with one dynamic
 * proxy that implements four visitor interfaces. Every visit call lands in a single handler. The
 * handler records the node's simple class name, then recurses by calling accept on the node's
 * children with the same proxy. The recorded names are compared with the expected pre-order walk.
 */
package net.sf.jsqlparser;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitor;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.WithItem;

/** A statement parsed by CCJSqlParserManager and walked through the project's visitor interfaces. */
public class VisitorWalkTest {

	private final List<String> visited = new ArrayList<>();
	/**
	 * This is set in the test before parsing. The handler reads it to pass the same proxy to child
	 * nodes, so it must be set before any visit.
	 */
	private Object visitor;

	/**
	 * One handler serves every visit method: args[0] is the visited node, whatever the method is
	 * called.
	 */
	private final InvocationHandler walk = (proxy, method, args) -> {
		Object node = args[0];
		visited.add(node.getClass().getSimpleName());
		if (node instanceof Select) {
			// WITH items are recorded by name only, and their own SELECT is not walked, which is
			// why neither its table nor preco > 10 leaves an entry.
			for (Object with : ((Select) node).getWithItemsList()) visited.add("with " + ((WithItem) with).getName());
			// The body is cast to PlainSelect, and its FROM item and WHERE clause are dereferenced
			// directly, so a query without them would throw here.
			PlainSelect body = (PlainSelect) ((Select) node).getSelectBody();
			body.getFromItem().accept((FromItemVisitor) visitor);
			body.getWhere().accept((ExpressionVisitor) visitor);
		} else if (node instanceof BinaryExpression) {
			((BinaryExpression) node).getLeftExpression().accept((ExpressionVisitor) visitor);
			((BinaryExpression) node).getRightExpression().accept((ExpressionVisitor) visitor);
		} else if (node instanceof InExpression) {
			((InExpression) node).getLeftExpression().accept((ExpressionVisitor) visitor);
			((InExpression) node).getItemsList().accept((ItemsListVisitor) visitor);
		} else if (node instanceof ExpressionList) {
			// Each value in the IN list is visited, which gives the two LongValue entries.
			for (Object e : ((ExpressionList) node).getExpressions()) ((Expression) e).accept((ExpressionVisitor) visitor);
		}
		// JSqlParser's visit methods return void, so every call returns null.
		return null;
	};

	@Test
	public void selectIsWalkedThroughTheVisitors() throws Exception {
		visitor = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { StatementVisitor.class,
				FromItemVisitor.class, ExpressionVisitor.class, ItemsListVisitor.class }, walk);

		new CCJSqlParserManager().parse(new StringReader(
				"WITH caros AS (SELECT codigo FROM produto WHERE preco > 10) "
						+ "SELECT codigo FROM produto WHERE grupo = 'A' AND codigo IN (1, 2)"))
				.accept((StatementVisitor) visitor);

		// The expected order is the Select, its WITH name, and the FROM table. Then comes the
		// WHERE tree, left side first: AndExpression, then grupo = 'A' as EqualsTo with its Column
		// and StringValue, then the IN with its Column, its ExpressionList and the two numbers.
		assertEquals(Arrays.asList("Select", "with caros", "Table", "AndExpression", "EqualsTo", "Column",
				"StringValue", "InExpression", "Column", "ExpressionList", "LongValue", "LongValue"), visited);
	}
}
