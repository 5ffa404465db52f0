package com.zenvatra.idrf.sdce.api;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.api.querymodel.PathPattern;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;
import com.zenvatra.kim.client.semanticrepository.SemanticRepositoryException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openrdf.model.Resource;
import org.openrdf.model.URI;

/**
 * An interface describing generally useful semantic services which should be
 * provided by the IdRF Semantic Storage. The interface is intended to be used
 * by the {@link SDComparisonEngine} when evaluating comparison predicates.
 *
 */
public interface IdRFSemanticServices {

	/**
	 * Executes a query against the semantic storage, described as a list of path
	 * graph path patterns and a condition to be satisfied. The result is the list
	 * of entity descriptions which satisfy the query. The list should be as
	 * complete as possible - all property values should be preloaded.
	 *
	 * @param targetVar
	 * @param path
	 * @param condition
	 * @return
	 * @throws KIMQueryException
	 */
	Collection<EntityDescription> performQuery(String targetVar, List<PathPattern> path, Condition condition, Map<String, Set<URI>> requiredContexts) throws KIMQueryException;

	/**
	 * Sorts an array of resources by their position in the semantic taxonomy.
         * More general resources have higher positions.
         * @param classes
	 */
	void sortByTaxonomy(Resource[] classes);

	/**
	 * Registers a new instance of some class to the semantic storage server.
	 *
	 * @param ed
	 * @throws SemanticRepositoryException 
	 */
	void addNewInstance(EntityDescription ed) throws SemanticRepositoryException;

        /**
         * 
         * @param instURI URI of the instance which already exists in the semantic repository
         * @param newEntity other data about the instance
         */
        void addToKnownInstance(EntityDescription newEntity, Resource instURI) throws KIMQueryException, SemanticRepositoryException;

	/**
	 * Adds a context provider for context with a URI contextURI and implemented
	 * by provider.
	 *
	 * @param contextURI the context's URI
	 * @param provider implementation of the context
	 */
	void addContextProvider(URI contextURI, ContextProvider provider);

	/**
	 * Removes a context provider which provides a context with a URI contextURI.
	 *
	 * @param contextURI
	 */
	void removeContextProvider(URI contextURI);

	/**
	 * @return ContextProvider which provides this context, or null if there is
	 * no such ContextProvider registered
	 */
	ContextProvider getContextProvider(URI contextURI);

}
