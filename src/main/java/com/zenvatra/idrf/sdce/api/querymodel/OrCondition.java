/*
 * Either argument may be null; whereOrPrettyPrint leaves a null side out and prints FALSE when
 * both are null.
 */
package com.zenvatra.idrf.sdce.api.querymodel;

public class OrCondition implements Condition {

	Condition arg1;

	Condition arg2;

	public OrCondition(Condition arg1, Condition arg2) {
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
