/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.client.semanticrepository;

import com.zenvatra.kim.client.query.KIMQueryException;
import com.zenvatra.kim.client.query.SemanticQueryResultRow;

import java.util.ArrayList;
import java.util.List;

import org.openrdf.OpenRDFException;
import org.openrdf.model.Resource;
import org.openrdf.model.Value;
import org.openrdf.model.vocabulary.RDFS;
import org.openrdf.query.BindingSet;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;

/**
 * Taxonomy and SeRQL selects over the repository; subclasses are known through the RDFS
 * inferencer beneath it.
 */
public class SemanticRepositoryAPI implements TaxonomyAPI {

	private final Repository repository;

	public SemanticRepositoryAPI(Repository repository) {
		this.repository = repository;
	}

	public boolean isSubClass(Resource subClass, Resource superClass) throws SemanticRepositoryException {
		try {
			RepositoryConnection con = repository.getConnection();
			try {
				return con.hasStatement(subClass, RDFS.SUBCLASSOF, superClass, true);
			} finally {
				con.close();
			}
		} catch (RepositoryException ex) {
			throw new SemanticRepositoryException(ex.getMessage(), ex);
		}
	}

	/**
	 * Evaluates a SeRQL select; each row holds the values in the order of the select list. A
	 * malformed query throws with the SeRQL parser's message.
	 */
	public List<SemanticQueryResultRow> evaluateSelectSeRQL(String serql) throws KIMQueryException {
		List<SemanticQueryResultRow> rows = new ArrayList<SemanticQueryResultRow>();
		try {
			RepositoryConnection con = repository.getConnection();
			try {
				TupleQueryResult result = con.prepareTupleQuery(QueryLanguage.SERQL, serql).evaluate();
				List<String> names = result.getBindingNames();
				while (result.hasNext()) {
					BindingSet bindings = result.next();
					Value[] values = new Value[names.size()];
					for (int i = 0; i < values.length; i++) {
						values[i] = bindings.getValue(names.get(i));
					}
					rows.add(new SemanticQueryResultRow(values));
				}
				result.close();
			} finally {
				con.close();
			}
		} catch (OpenRDFException ex) {
			throw new KIMQueryException(ex.getMessage(), ex);
		}
		return rows;
	}
}
