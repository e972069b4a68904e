/*
 * Pairs a double sum, read with val(), with a map of grouped column values that getColumnValue
 * reads by key.
 */
package sb.core.bean;

import java.util.Map;

public class SumResult {

	private double sum;
	private Map<String, Object> groupedColumnsValues;

	public SumResult(double sum, Map<String, Object> groupedColumnsValues) {
		this.sum = sum;
		this.groupedColumnsValues = groupedColumnsValues;
	}

	public double val() {
		return sum;
	}

	public Object getColumnValue(String columnMarker) {
		return groupedColumnsValues.get(columnMarker);
	}
}
