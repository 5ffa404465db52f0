/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.query;

import com.zenvatra.kim.client.query.KIMQueryException;
import com.zenvatra.kim.client.query.SemanticQueryResultRow;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the rows of the most recently used distinct queries, up to capacity of them, and serves
 * a repeated query from memory.
 */
public class CachingQueryRunner implements QueryRunner {

	private final QueryRunner runner;

	private final Map<String, List<SemanticQueryResultRow>> cache;

	public CachingQueryRunner(QueryRunner runner, final int capacity) {
		this.runner = runner;
		this.cache = new LinkedHashMap<String, List<SemanticQueryResultRow>>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, List<SemanticQueryResultRow>> eldest) {
				return size() > capacity;
			}
		};
	}

	public List<SemanticQueryResultRow> evaluateSelectSeRQL(String serql, int limit, int offset) throws KIMQueryException {
		String key = limit + " " + offset + " " + serql;
		List<SemanticQueryResultRow> rows = cache.get(key);
		if (rows == null) {
			rows = runner.evaluateSelectSeRQL(serql, limit, offset);
			cache.put(key, rows);
		}
		return rows;
	}
}
