/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.query;

import com.zenvatra.kim.client.query.KIMQueryException;
import com.zenvatra.kim.client.query.SemanticQueryResultRow;
import com.zenvatra.kim.client.semanticrepository.SemanticRepositoryAPI;

import java.util.List;

/**
 * Hands each query to the repository and cuts the rows to the limit and offset.
 */
public class SimpleQueryRunner implements QueryRunner {

	private final SemanticRepositoryAPI repository;

	public SimpleQueryRunner(SemanticRepositoryAPI repository) {
		this.repository = repository;
	}

	public List<SemanticQueryResultRow> evaluateSelectSeRQL(String serql, int limit, int offset) throws KIMQueryException {
		List<SemanticQueryResultRow> rows = repository.evaluateSelectSeRQL(serql);
		int end = limit < 0 ? rows.size() : Math.min(rows.size(), offset + limit);
		return rows.subList(Math.min(offset, end), end);
	}
}
