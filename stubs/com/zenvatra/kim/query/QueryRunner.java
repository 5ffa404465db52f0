/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.query;

import com.zenvatra.kim.client.query.KIMQueryException;
import com.zenvatra.kim.client.query.SemanticQueryResultRow;

import java.util.List;

/**
 * Runs SeRQL selects.
 */
public interface QueryRunner {

	/**
	 * Returns at most limit rows (-1 for no limit), after skipping offset rows.
	 */
	List<SemanticQueryResultRow> evaluateSelectSeRQL(String serql, int limit, int offset) throws KIMQueryException;
}
