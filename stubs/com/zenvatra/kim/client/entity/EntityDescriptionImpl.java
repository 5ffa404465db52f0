/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.client.entity;

import com.zenvatra.idrf.sdce.api.ContextProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.vocabulary.RDFS;

/**
 * An entity description kept in memory; values keep the order in which they were added.
 */
public class EntityDescriptionImpl implements EntityDescription {

	private final Resource resource;

	private final Map<URI, Set<Literal>> attributes = new LinkedHashMap<URI, Set<Literal>>();

	private final Map<URI, Set<Resource>> relations = new LinkedHashMap<URI, Set<Resource>>();

	private final Map<URI, Set<EntityDescription>> prefetchedRelations = new LinkedHashMap<URI, Set<EntityDescription>>();

	private final Map<URI, ContextProvider> contexts = new HashMap<URI, ContextProvider>();

	public EntityDescriptionImpl(Resource resource) {
		this.resource = resource;
	}

	public Resource getResource() {
		return resource;
	}

	public void addAttribute(URI attrURI, Literal value) {
		add(attributes, attrURI, value);
	}

	public Set<Literal> getAttributes(URI attrURI) {
		return get(attributes, attrURI);
	}

	public Set<URI> getAttributeTypes() {
		return attributes.keySet();
	}

	public void addRelation(URI relURI, Resource target) {
		add(relations, relURI, target);
	}

	public Set<Resource> getRelations(URI relURI) {
		return get(relations, relURI);
	}

	public Set<URI> getRelationTypes() {
		return relations.keySet();
	}

	public void addPrefetchedRelation(URI relURI, EntityDescription target) {
		add(prefetchedRelations, relURI, target);
	}

	public Set<EntityDescription> getPrefetchedRelations(URI relURI) {
		return get(prefetchedRelations, relURI);
	}

	public Set<URI> getPrefetchedRelationTypes() {
		return prefetchedRelations.keySet();
	}

	public Set<Literal> getLabels() {
		return getAttributes(RDFS.LABEL);
	}

	public void setContext(URI contextURI, ContextProvider provider) {
		contexts.put(contextURI, provider);
	}

	public Object getContext(URI contextURI) {
		ContextProvider provider = contexts.get(contextURI);
		return provider == null ? null : provider.getContext(this);
	}

	private static <T> void add(Map<URI, Set<T>> map, URI key, T value) {
		Set<T> values = map.get(key);
		if (values == null) {
			values = new LinkedHashSet<T>();
			map.put(key, values);
		}
		values.add(value);
	}

	private static <T> Set<T> get(Map<URI, Set<T>> map, URI key) {
		Set<T> values = map.get(key);
		return values == null ? Collections.<T>emptySet() : values;
	}
}
