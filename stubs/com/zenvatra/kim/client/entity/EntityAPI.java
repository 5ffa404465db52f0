/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.client.entity;

import com.zenvatra.kim.client.semanticrepository.SemanticRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openrdf.OpenRDFException;
import org.openrdf.model.Literal;
import org.openrdf.model.Model;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.Rio;

/**
 * Stores entity descriptions as statements and reads them back, and reads RDF files into
 * descriptions.
 */
public class EntityAPI {

	private final Repository repository;

	public EntityAPI(Repository repository) {
		this.repository = repository;
	}

	/**
	 * Stores the attributes and relations; a prefetched relation is stored as the relation and,
	 * recursively, the related description.
	 */
	public void addEntityDescription(EntityDescription ed) throws SemanticRepositoryException {
		try {
			RepositoryConnection con = repository.getConnection();
			try {
				con.begin();
				add(con, ed, new HashSet<EntityDescription>());
				con.commit();
			} finally {
				con.close();
			}
		} catch (RepositoryException ex) {
			throw new SemanticRepositoryException(ex.getMessage(), ex);
		}
	}

	private void add(RepositoryConnection con, EntityDescription ed, Set<EntityDescription> added) throws RepositoryException {
		if (!added.add(ed)) {
			return;
		}
		Resource resource = ed.getResource();
		for (URI attrURI : ed.getAttributeTypes()) {
			for (Literal value : ed.getAttributes(attrURI)) {
				con.add(resource, attrURI, value);
			}
		}
		for (URI relURI : ed.getRelationTypes()) {
			for (Resource target : ed.getRelations(relURI)) {
				con.add(resource, relURI, target);
			}
		}
		for (URI relURI : ed.getPrefetchedRelationTypes()) {
			for (EntityDescription target : ed.getPrefetchedRelations(relURI)) {
				con.add(resource, relURI, target.getResource());
				add(con, target, added);
			}
		}
	}

	/**
	 * The stored description of resource from its explicit statements, or null when the store
	 * holds none. Relation targets with statements of their own are attached as prefetched
	 * relations, one level deep.
	 */
	public EntityDescription getEntityDescription(Resource resource) throws SemanticRepositoryException {
		try {
			RepositoryConnection con = repository.getConnection();
			try {
				EntityDescriptionImpl ed = describe(con, resource);
				if (ed == null) {
					return null;
				}
				for (URI relURI : ed.getRelationTypes()) {
					for (Resource target : ed.getRelations(relURI)) {
						EntityDescriptionImpl target_entity = describe(con, target);
						if (target_entity != null) {
							ed.addPrefetchedRelation(relURI, target_entity);
						}
					}
				}
				return ed;
			} finally {
				con.close();
			}
		} catch (RepositoryException ex) {
			throw new SemanticRepositoryException(ex.getMessage(), ex);
		}
	}

	private static EntityDescriptionImpl describe(RepositoryConnection con, Resource resource) throws RepositoryException {
		List<Statement> statements = con.getStatements(resource, null, null, false).asList();
		if (statements.isEmpty()) {
			return null;
		}
		EntityDescriptionImpl ed = new EntityDescriptionImpl(resource);
		for (Statement st : statements) {
			add(ed, st);
		}
		return ed;
	}

	/**
	 * Reads an RDF file, in the format its name gives (RDF/XML otherwise), into one description
	 * per subject, without storing them. A relation to another subject of the file is also a
	 * prefetched relation.
	 */
	public Collection<EntityDescription> deserializeEntities(URL url, String baseURI) throws SemanticRepositoryException {
		Model model;
		try {
			InputStream in = url.openStream();
			try {
				model = Rio.parse(in, baseURI, Rio.getParserFormatForFileName(url.getPath(), RDFFormat.RDFXML));
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			throw new SemanticRepositoryException(ex.getMessage(), ex);
		} catch (OpenRDFException ex) {
			throw new SemanticRepositoryException(ex.getMessage(), ex);
		}
		Map<Resource, EntityDescriptionImpl> entities = new LinkedHashMap<Resource, EntityDescriptionImpl>();
		for (Statement st : model) {
			EntityDescriptionImpl ed = entities.get(st.getSubject());
			if (ed == null) {
				ed = new EntityDescriptionImpl(st.getSubject());
				entities.put(st.getSubject(), ed);
			}
			add(ed, st);
		}
		for (EntityDescriptionImpl ed : entities.values()) {
			prefetch(ed, entities);
		}
		return new ArrayList<EntityDescription>(entities.values());
	}

	private static void add(EntityDescriptionImpl ed, Statement st) {
		if (st.getObject() instanceof Literal) {
			ed.addAttribute(st.getPredicate(), (Literal) st.getObject());
		} else {
			ed.addRelation(st.getPredicate(), (Resource) st.getObject());
		}
	}

	/**
	 * Attaches each relation target found in known as a prefetched relation.
	 */
	private static void prefetch(EntityDescriptionImpl ed, Map<Resource, EntityDescriptionImpl> known) {
		for (URI relURI : ed.getRelationTypes()) {
			for (Resource target : ed.getRelations(relURI)) {
				EntityDescriptionImpl target_entity = known.get(target);
				if (target_entity != null) {
					ed.addPrefetchedRelation(relURI, target_entity);
				}
			}
		}
	}
}
