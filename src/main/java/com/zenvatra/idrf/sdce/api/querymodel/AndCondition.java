/*
 * Joins two conditions; KIMSemanticServices prints both operands in parentheses, linked by and.
 */
package com.zenvatra.idrf.sdce.api.querymodel;

public class AndCondition implements Condition {

	Condition arg1;

	Condition arg2;

	public AndCondition(Condition arg1, Condition arg2) {
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	public Condition getArg1() {
		return arg1;
	}

	public Condition getArg2() {
		return arg2;
	}
}
