package com.zenvatra.idrf.sdce.api.querymodel;

import org.openrdf.model.Value;

/**
 * Matches a variable against one value; a literal is compared by its lexical form in SeRQL.
 */
public class EqCondition implements Condition {

	private String variable;

	private Value value;

	public EqCondition(String variable, Value value) {
		this.variable = variable;
		this.value = value;
	}

	public String getVariable() {
		return variable;
	}

	public Value getValue() {
		return value;
	}

}
