/*
 * Negates one condition, printed as not around its argument.
 */
package com.zenvatra.idrf.sdce.api.querymodel;

public class NotCondition implements Condition {

	Condition arg;

	public NotCondition(Condition arg) {
		this.arg = arg;
	}

	public Condition getArg() {
		return arg;
	}

}
