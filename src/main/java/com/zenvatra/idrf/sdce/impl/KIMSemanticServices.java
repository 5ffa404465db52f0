/*
 * Implements the semantic services over a KIM service. performQuery turns path patterns and a
 * condition into SeRQL text, runs it through semRep and assembles the rows into
 * EntityDescriptionImpl objects, with contexts attached and relations between result entities
 * prefetched. sortByTaxonomy asks the taxonomy for subclass links, and the instance methods write
 * new or merged data through the entity API. contextProviders is a registry keyed by context URI
 * that buildEntityDescription reads, so every context named in requiredContexts must have a
 * provider registered before performQuery runs, or the query throws.
 */
package com.zenvatra.idrf.sdce.impl;

import com.zenvatra.idrf.sdce.api.ContextProvider;
import com.zenvatra.idrf.sdce.api.IdRFSemanticServices;
import com.zenvatra.idrf.sdce.api.querymodel.AndCondition;
import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.api.querymodel.EqCondition;
import com.zenvatra.idrf.sdce.api.querymodel.LikeCondition;
import com.zenvatra.idrf.sdce.api.querymodel.NotCondition;
import com.zenvatra.idrf.sdce.api.querymodel.OrCondition;
import com.zenvatra.idrf.sdce.api.querymodel.PathPattern;
import com.zenvatra.kim.client.KIMService;
import com.zenvatra.kim.client.entity.EntityAPI;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.entity.EntityDescriptionImpl;
import com.zenvatra.kim.client.query.KIMQueryException;
import com.zenvatra.kim.client.query.SemanticQueryResultRow;
import com.zenvatra.kim.client.semanticrepository.SemanticRepositoryAPI;
import com.zenvatra.kim.client.semanticrepository.SemanticRepositoryException;
import com.zenvatra.kim.client.semanticrepository.TaxonomyAPI;
import com.zenvatra.kim.query.CachingQueryRunner;
import com.zenvatra.kim.query.QueryRunner;
import com.zenvatra.kim.query.SimpleQueryRunner;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.model.vocabulary.RDFS;

public class KIMSemanticServices implements IdRFSemanticServices {
	/**
	 * Semantic repository API.
	 */
	private final TaxonomyAPI taxonomy;

        /**
         * Entity API.
         */
        private final EntityAPI entityAPI;

	/**
	 * Mapping between context uri and its provider object.
	 */
	private final Map<URI, ContextProvider> contextProviders = new HashMap<URI, ContextProvider>();

	/**
	 * Runs every SeRQL select issued by performQuery; the constructor builds it over the same
	 * repository object held in taxonomy.
	 */
	private final QueryRunner semRep;

	/**
	 * The taxonomy object is cast to SemanticRepositoryAPI for the query runner, so the object
	 * returned by getSemanticRepositoryAPI must be an instance of that type.
	 */
	public KIMSemanticServices(KIMService kim) throws RemoteException {
		this.taxonomy = kim.getSemanticRepositoryAPI();
		this.entityAPI = kim.getEntityAPI();
		this.semRep = new CachingQueryRunner(new SimpleQueryRunner((SemanticRepositoryAPI) this.taxonomy), 10000);
	}

	/**
	 * Example: patterns {entity1} <name> {V1} and {entity1} <locatedIn> {V2} with targetVar
	 * entity1 give "select V1,V2,entity1 from {entity1} <name> {V1}, {entity1} <locatedIn> {V2}".
	 * Each row then yields the entity1 description with one name and one locatedIn value added.
	 */
	@Override
        public Collection<EntityDescription> performQuery(String targetVar, List<PathPattern> path, Condition condition, Map<String, Set<URI>> requiredContexts) 
                throws KIMQueryException {

		//SELECT VARIABLE clause
		String[] variables = buildSelectVariablesList(path);
		String select = selectPrettyPrint(variables);
		//FROM clause
		String from = pathPrettyPrint(path);
		//WHERE clause
		String where = wherePrettyPrint(condition);

		// Without a condition the where keyword is left out entirely, so the null from
		// wherePrettyPrint is never concatenated.
		String serql;
		if (condition == null) {
			serql = "select " + select + "\nfrom\n" + from;
		} else {
			serql = "select " + select + "\nfrom\n" + from + "\nwhere\n  " + where;
		}
		// The limit counts rows, not entities, so a target spread over many rows can come back as
		// fewer than 40 distinct descriptions.
		serql += "\n limit 40\n";

		Set<EntityDescription> result = new HashSet<EntityDescription>();
		// Shared across all rows, so every row that binds the same resource adds its values to one
		// EntityDescriptionImpl instead of creating a new one.
		Map<Resource, EntityDescriptionImpl> entities = new HashMap<Resource, EntityDescriptionImpl> ();
		for (SemanticQueryResultRow row: semRep.evaluateSelectSeRQL(serql, -1, 0)) {
                    // Only the description bound to targetVar is added to the result; other
                    // subjects stay in the entities map for the relation pass below.
                    EntityDescriptionImpl entity = buildEntityDescription(entities, targetVar, variables, path, row, requiredContexts);
                    result.add(entity);
                }
                // pre-fetch relations
                for (EntityDescriptionImpl entity : entities.values()) {
                    // For every built entity, not only targets, each relation whose target
                    // resource was also built by this query gets that target's description
                    // attached, so callers can follow it without another query.
                    for (URI relURI : entity.getRelationTypes()) {
                        for (Resource target : entity.getRelations(relURI)) {
                            EntityDescriptionImpl target_entity = entities.get(target);
                            if (target_entity != null) {
                                entity.addPrefetchedRelation(relURI, target_entity);
                            }
                        }
                    }
                    System.out.println("URI: "+entity.getResource());
                }
		return result;
	}

	/**
	 * EvalContext starts at the last index as the most specific class, so this order decides which
	 * class clause is evaluated first.
	 */
	@Override
        public void sortByTaxonomy(Resource[] classes) {
		// A superclass sorts before its subclass; the same class, or two unrelated ones, are equal.
		// A repository error is printed and the two classes are treated as equal.
		Comparator<Resource> comparator = new Comparator<Resource>() {
			@Override
			public int compare(Resource classURI1, Resource classURI2) {
				try {
					// Checking equality first avoids asking the repository whether a class is a
					// subclass of itself.
					if (classURI1.equals(classURI2)) {
						return 0;
					} else if (taxonomy.isSubClass(classURI1, classURI2)) {
						return 1;
					} else if (taxonomy.isSubClass(classURI2, classURI1)) {
						return -1;
					} else {
						return 0;
					}
				} catch (SemanticRepositoryException ex) {
					System.out.println("class comparator: " + ex.getMessage());
					return 0;
				}
			}
		};
		Arrays.sort(classes, comparator);
	}

	/**
	 * Builds a sorted list of variables occurring in the path.
	 * 
	 * @param path
	 * @return variables list
         */
	private String[] buildSelectVariablesList(List<PathPattern> path) {
		// The TreeSet removes duplicates and sorts by string order, where uppercase comes before
		// lowercase: {entity1, V2, V1} becomes [V1, V2, entity1]. This array fixes the select
		// column order that buildEntityDescription uses to find values by index.
		Set<String> variables = new TreeSet<String>();
		for (PathPattern pattern : path) {
			variables.add(pattern.getSubjectVar());
			// A fixed-object pattern contributes only its subject variable.
			if (pattern.getObjectVar() != null) {
				variables.add(pattern.getObjectVar());
			}
		}
		return variables.toArray(new String[variables.size()]);
	}

	/**
	 * Example: [V1, V2] gives "V1,V2"; an empty array returns null.
	 */
	private String selectPrettyPrint(String[] variables) {
		String res = null;
		for (String var : variables) {
			if (res == null) {
				res = var;
			} else {
				res += "," + var;
			}
		}
		return res;
	}

	/**
	 * Elements are joined by a comma and a newline; an empty path returns null.
	 */
	private String pathPrettyPrint(List<PathPattern> path) {
		String res = null;
		for (PathPattern pattern : path) {
			res = (res == null ? "" : res + ",\n") + pathElementPrettyPrint(pattern);
		}
		return res;
	}

	private String pathElementPrettyPrint(PathPattern pattern) {
		String s;
		// Example: "{entity1} <p> {V1}", or "[{entity1} <p> {V1}]" when the pattern is optional.
		if (pattern.getObjectVar() != null) {
			s = "{" + pattern.getSubjectVar() + "} <" + pattern.getProperty() + "> {" + pattern.getObjectVar() + "}";
		} else {
			s = "{" + pattern.getSubjectVar() + "} <" + pattern.getProperty() + "> {" + valuePrettyPrint(pattern.getObject()) + "}";
                }
		if (pattern.isOptional()) {
			s = "[" + s + "]";
		}
		return s;
	}

	/**
	 * Escapes backslashes and double quotes for use inside a SeRQL string literal.
	 */
	private static String escapeString(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private String valuePrettyPrint(Value val) {
		if (val instanceof Literal) {
			String res = "\"" + escapeString(val.stringValue()) + "\"";
			Literal lit = (Literal) val;
			if (lit.getLanguage() != null) {
				res += "@" + lit.getLanguage();
			}
			if (lit.getDatatype() != null) {
				res += "^^<" + lit.getDatatype().toString() + ">";
                        }
			return res;
                }
		else if (val instanceof URI) {
			return "<" + val + ">";
		}
		else {
			// Values that are neither literals nor URIs, such as blank nodes, use their own
			// toString.
			return val.toString();
		}
	}

	/**
	 * Builds the WHERE condition of the query in SeRQL form.
	 * 
	 * @param cond
	 * @return a string representation of condition in SeRQL
	 */
	private String wherePrettyPrint(Condition cond) {
		// Returns null for a null condition or for any Condition type not matched below. Example:
		// And(Eq(V1, "Paris"), Like(V2, "*x*")) gives (V1 = "Paris") and (V2 like "*x*").
		if (cond == null) {
			return null;
		} else if (cond instanceof AndCondition) {
			AndCondition temp = (AndCondition) cond;
			return "(" + wherePrettyPrint(temp.getArg1()) + ") and (" + wherePrettyPrint(temp.getArg2()) + ")";
		} else if (cond instanceof OrCondition) {
			OrCondition temp = (OrCondition) cond;
			return whereOrPrettyPrint(temp);
		} else if (cond instanceof NotCondition) {
			NotCondition temp = (NotCondition) cond;
			return "not (" + wherePrettyPrint(temp.getArg()) + ")";
		} else if (cond instanceof EqCondition) {
			EqCondition temp = (EqCondition) cond;
			// Only the literal's string value is written; language and datatype are dropped here,
			// unlike in valuePrettyPrint.
			if (temp.getValue() instanceof Literal) {
				return temp.getVariable() + " = \"" + escapeString(((Literal) temp.getValue()).stringValue()) + "\"";
			} else {
				return temp.getVariable() + " = <" + temp.getValue() + ">";
                        }
                }
		else if (cond instanceof LikeCondition) {
			LikeCondition temp = (LikeCondition) cond;
			return temp.getVariable() + " like \"" + escapeString(temp.getPattern()) + "\"";
		}
		return null;
	}

	/**
	 * Example: Or(a, null) prints "(a)", Or(a, b) prints "(a) or (b)", and Or(null, null) prints
	 * FALSE.
	 */
	private String whereOrPrettyPrint(OrCondition orCondition) {
		StringBuilder sb = new StringBuilder();
		if (orCondition.getArg1() != null) {
			sb.append("(");
			sb.append(wherePrettyPrint(orCondition.getArg1()));
			sb.append(")");
			if (orCondition.getArg2() != null) {
				sb.append(" or ");
				sb.append("(");
				sb.append(wherePrettyPrint(orCondition.getArg2()));
				sb.append(")");
			}
		} else if (orCondition.getArg2() != null) {
			sb.append("(");
			sb.append(wherePrettyPrint(orCondition.getArg2()));
			sb.append(")");
		}
		if (sb.length() == 0) {
			return "FALSE";
		} else {
			return sb.toString();
		}
	}

	/**
	 * Maps one result row onto descriptions: the subject of each pattern becomes or reuses an
	 * entity, and the pattern's object is added to it as an attribute when it is a literal, or as
	 * a relation otherwise. Returns the entity bound to targetVar, or null if no pattern has
	 * targetVar as its subject.
	 */
	private EntityDescriptionImpl buildEntityDescription(Map<Resource, EntityDescriptionImpl> entities, String targetVar, String[] variables, List<PathPattern> path,
		SemanticQueryResultRow row, Map<String, Set<URI>> requiredContexts) throws KIMQueryException {
		EntityDescriptionImpl res_entity = null;
		for (PathPattern pattern : path) {
			Resource resource = null;
			// Column i of the row holds variables[i], because the select list was printed from
			// this same array in the same order.
			for (int i = 0; i < variables.length; i++) {
				if (variables[i].equals(pattern.getSubjectVar())) {
					// The subject binding is cast to Resource, so a subject variable must be bound
					// to a URI or blank node.
					resource = (Resource)row.get(i);
					break;
				}
			}
			EntityDescriptionImpl entity = entities.get(resource);
			// A new entity is created once per resource for the whole query, and its contexts are
			// attached only at that point.
			if (entity == null) {
				entity = new EntityDescriptionImpl(resource);
				Set<URI> contexts = requiredContexts.get(pattern.getSubjectVar());
				if (contexts != null) {
					ContextProvider provider;
					for(URI contextURI: contexts) {
						provider = getContextProvider(contextURI);
						if (provider == null) {
							// A required context with no registered provider stops the whole
							// query.
							throw new KIMQueryException("Provider for context <" + contextURI + "> is required");
						}
						entity.setContext(contextURI, provider);
					}
				}
				entities.put(resource, entity);
			}
			// Within one row every pattern with subject targetVar resolves to the same resource,
			// so each of them assigns the same entity.
			if (pattern.getSubjectVar().equals(targetVar)) {
				res_entity = entity;
			}
			// A fixed object is added on every row, not only the first one that binds the subject.
			if (pattern.getObjectVar() == null) {
				if (pattern.getObject() instanceof Literal) {
					entity.addAttribute(pattern.getProperty(), (Literal)pattern.getObject());
				} else {
					entity.addRelation(pattern.getProperty(), (Resource)pattern.getObject());
				}
			} else {
				Value value = null;
				for (int i = 0; i < variables.length; i++) {
					if (variables[i].equals(pattern.getObjectVar())) {
						value = row.get(i);
						break;
					}
				}
				// A null value, as for an optional pattern with no match, adds nothing.
				if (value != null) {
					if (value instanceof Literal) {
						entity.addAttribute(pattern.getProperty(), (Literal)value);
					} else {
						entity.addRelation(pattern.getProperty(), (Resource)value);
					}
				}
			}
		}
		return res_entity;
	}

        /**
         * Passes the description straight to the entity API.
         */
        @Override
        public void addNewInstance(EntityDescription ed) throws SemanticRepositoryException {
            this.entityAPI.addEntityDescription(ed);
        }
        
        /**
         * Loads the stored description, throwing if none exists, and builds a new description on
         * the same resource holding only the parts of newEntity not already stored. It then hands
         * that difference to addEntityDescription. Rdf:type relations are never carried over.
         */
        @Override
        public void addToKnownInstance(EntityDescription new_entity, Resource instURI) 
            throws KIMQueryException, SemanticRepositoryException {
            EntityDescription old_entity = this.entityAPI.getEntityDescription(instURI);
            if (old_entity == null) {
                throw new KIMQueryException("no such instance URI: "+instURI);
            }
            // Starts empty, so anything not added below is left out of the update.
            EntityDescriptionImpl entity = new EntityDescriptionImpl(old_entity.getResource());
            
            // prefetched relations
            for (URI relURI : new_entity.getPrefetchedRelationTypes()) {
                // A new related entity counts as known when it shares at least one rdfs:label with
                // an old entity under the same relation; an entity without labels never matches.
                for (EntityDescription new_alias : new_entity.getPrefetchedRelations(relURI)) {
                    boolean bFound = false;
                    // The labelled break leaves all three nested loops once a shared label is
                    // found.
                    l1:
                    for (EntityDescription old_alias : old_entity.getPrefetchedRelations(relURI)) {
                        for (Literal new_label : new_alias.getAttributes(RDFS.LABEL)) {
                            for (Literal old_label : old_alias.getAttributes(RDFS.LABEL)) {
                                if (new_label.equals(old_label)) {
                                    bFound = true;
                                    break l1;
                                }
                            }
                        }
                    } // l1
                    if (!bFound) {
                       // Unmatched entities are added under the hasAlias property, whatever
                       // relation they came from.
                       entity.addPrefetchedRelation(new URIImpl("http://proton.semanticweb.org/2006/05/protons#hasAlias"), new_alias);
                    }
                }
            }
            
            // attributes
            for (URI attrURI : new_entity.getAttributeTypes()) {
                // Example: stored labels {Sofia} and new labels {Sofia, Sofiya} add only Sofiya.
                for (Literal new_value : new_entity.getAttributes(attrURI)) {
                    boolean bFound = false;
                    for (Literal old_value : old_entity.getAttributes(attrURI)) {
                        if (new_value.equals(old_value)) {
                            bFound = true;
                            break;
                        }
                    }
                    if (!bFound) {
                        entity.addAttribute(attrURI, new_value);
                    }
                }
            }
            
            // relations
            for (URI relURI : new_entity.getRelationTypes()) {
                // Type assertions are not copied, so the instance keeps its stored classes.
                if (relURI.equals(RDF.TYPE)) {
                    continue;
                }
                for (Resource new_target : new_entity.getRelations(relURI)) {
                    boolean bFound = false;
                    for (Resource old_target : old_entity.getRelations(relURI)) {
                        if (new_target.equals(old_target)) {
                            bFound = true;
                            break;
                        }
                    }
                    if (!bFound) {
                        entity.addRelation(relURI, new_target);
                    }
                }
            }

            // and finally update the repository
            this.entityAPI.addEntityDescription(entity);
        }
        
        /**
         * Delegates to the entity API; this method is not part of IdRFSemanticServices.
         */
        public Collection<EntityDescription> importRDF(URL rdfURL, String namespace) throws SemanticRepositoryException {
            return entityAPI.deserializeEntities(rdfURL, namespace);
        }
        
	@Override
        public void addContextProvider(URI contextURI, ContextProvider provider) {
		// Registering a second provider for the same URI replaces the first.
		contextProviders.put(contextURI, provider);
	}

	@Override
        public void removeContextProvider(URI contextURI) {
		contextProviders.remove(contextURI);
	}

        /**
         * Returns null when no provider is registered, which buildEntityDescription turns into a
         * KIMQueryException.
         */
        public ContextProvider getContextProvider(URI contextURI) {
		return contextProviders.get(contextURI);
	}


}
