/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.client.entity;

import java.util.Set;

import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;

/**
 * What is known of one entity: attributes (literal values), relations (resources), relations
 * whose targets are described too, and contexts. A getter gives an empty set for a URI it does
 * not hold.
 */
public interface EntityDescription {

	Resource getResource();

	Set<Literal> getAttributes(URI attrURI);

	Set<URI> getAttributeTypes();

	Set<Resource> getRelations(URI relURI);

	Set<URI> getRelationTypes();

	Set<EntityDescription> getPrefetchedRelations(URI relURI);

	Set<URI> getPrefetchedRelationTypes();

	/**
	 * The rdfs:label attributes.
	 */
	Set<Literal> getLabels();

	/**
	 * What the context provider set for contextURI gives for this entity, or null when none is
	 * set.
	 */
	Object getContext(URI contextURI);
}
