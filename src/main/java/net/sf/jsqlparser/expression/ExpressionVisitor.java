/*
 * Declares one visit overload for each kind of SQL expression node: literals, functions, CASE
 * parts, parameters, arithmetic, bitwise and logical operators, comparisons, columns and
 * subselects. Java picks the overload from the argument's static type. A caller holding only a
 * general reference therefore can't choose the matching method itself and has to let the node pass
 * itself to the visitor. An implementation has to define every overload, even for node kinds it
 * ignores.
 */
package net.sf.jsqlparser.expression;

import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseAnd;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseOr;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseXor;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * A class to navigate through an expression.
 */
public interface ExpressionVisitor {

    /**
     * These overloads take node types from the same package, such as literal values, functions,
     * CASE and WHEN parts, parenthesised and inverse expressions, and JDBC parameters.
     */
    void visit(AllComparisonExpression allComparisonExpression);

    void visit(AnyComparisonExpression anyComparisonExpression);

    void visit(CaseExpression caseExpression);

    void visit(DateValue dateValue);

    void visit(DoubleValue doubleValue);

    void visit(Function function);

    void visit(InverseExpression inverseExpression);

    void visit(JdbcParameter jdbcParameter);

    void visit(LongValue longValue);

    void visit(NullValue nullValue);

    void visit(Parenthesis parenthesis);

    void visit(StringValue stringValue);

    void visit(TimeValue timeValue);

    void visit(TimestampValue timestampValue);

    void visit(WhenClause whenClause);

    /**
     * Arithmetic and bitwise operators, including string concatenation, come from the arithmetic
     * operators package.
     */
    void visit(Addition addition);

    void visit(BitwiseAnd bitwiseAnd);

    void visit(BitwiseOr bitwiseOr);

    void visit(BitwiseXor bitwiseXor);

    void visit(Concat concat);

    void visit(Division division);

    void visit(Multiplication multiplication);

    void visit(Subtraction subtraction);

    /**
     * AND and OR come from the conditional operators package.
     */
    void visit(AndExpression andExpression);

    void visit(OrExpression orExpression);

    /**
     * Comparison, range, membership, null-test, pattern and EXISTS operators come from the
     * relational operators package.
     */
    void visit(Between between);

    void visit(EqualsTo equalsTo);

    void visit(ExistsExpression existsExpression);

    void visit(GreaterThan greaterThan);

    void visit(GreaterThanEquals greaterThanEquals);

    void visit(InExpression inExpression);

    void visit(IsNullExpression isNullExpression);

    void visit(LikeExpression likeExpression);

    void visit(Matches matches);

    void visit(MinorThan minorThan);

    void visit(MinorThanEquals minorThanEquals);

    void visit(NotEqualsTo notEqualsTo);

    /**
     * Column is a schema type, so table references reached inside an expression arrive here.
     */
    void visit(Column tableColumn);

    /**
     * A subselect inside an expression comes through this overload, separate from the subselect
     * overloads of other visitors.
     */
    void visit(SubSelect subSelect);
}
