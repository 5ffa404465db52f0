/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.client.semanticrepository;

/**
 * The store failed to read or write.
 */
public class SemanticRepositoryException extends Exception {

	public SemanticRepositoryException(String message) {
		super(message);
	}

	public SemanticRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
