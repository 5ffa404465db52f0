/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.client.query;

import org.openrdf.model.Value;

/**
 * One row of a select, its values in the order of the query's select list.
 */
public class SemanticQueryResultRow {

	private final Value[] values;

	public SemanticQueryResultRow(Value[] values) {
		this.values = values;
	}

	/**
	 * The value of the i-th variable of the select list, or null when it is unbound.
	 */
	public Value get(int i) {
		return values[i];
	}
}
