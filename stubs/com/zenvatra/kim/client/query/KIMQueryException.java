/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.client.query;

/**
 * A query could not be run: it is malformed, or what it needs is missing.
 */
public class KIMQueryException extends Exception {

	public KIMQueryException(String message) {
		super(message);
	}

	public KIMQueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
