/*
 * Requires a query variable to match a text pattern, which KIMSemanticServices escapes and writes
 * after like.
 */
package com.zenvatra.idrf.sdce.api.querymodel;

public class LikeCondition implements Condition {

	private String variable;

	private String pattern;

	public LikeCondition(String variable, String pattern) {
		this.variable = variable;
		this.pattern = pattern;
	}

	public String getVariable() {
		return variable;
	}

	public String getPattern() {
		return pattern;
	}

}
