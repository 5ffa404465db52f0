/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.client.semanticrepository;

import org.openrdf.model.Resource;

/**
 * The class hierarchy of the repository.
 */
public interface TaxonomyAPI {

	/**
	 * True when subClass is a subclass of superClass, directly or through others.
	 */
	boolean isSubClass(Resource subClass, Resource superClass) throws SemanticRepositoryException;
}
