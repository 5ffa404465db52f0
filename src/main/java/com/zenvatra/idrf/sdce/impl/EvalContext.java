package com.zenvatra.idrf.sdce.impl;

import com.zenvatra.idrf.sdce.api.querymodel.PathPattern;
import com.zenvatra.idrf.sdce.impl.parser.Clause;
import com.zenvatra.idrf.sdce.predicate.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;

/**
 * A class which encapsulates information about currently evaluated
 * comparison mode
 * 
 */
public class EvalContext {

	//class clauses of the class part
	Map<Resource, Clause> clauses;
	//ordered strictly by subclass relationship
	Resource[] classes;
	/**
	 * Index into classes. It starts at the last entry, and incClassLevel and decClassLevel keep it
	 * within 0..length-1.
	 */
	int classLevel;

	/**
	 * Head of a linked stack of bindings; null when nothing is bound.
	 */
	VarBinding varBindings;

	//abstract model for execution
	List<PathPattern> pathPatterns;
	//mapping between variable name (?entity1/?entity2) and a set of contextURIs
	Map<String, Set<URI>> requiredContexts;

	/**
	 * classes must be non-empty; otherwise classLevel starts at -1 and getCurrentClass fails on
	 * the index.
	 */
	public EvalContext(Map<Resource, Clause> clauses, Resource[] classes) {
		this.clauses = clauses;
		this.classes = classes;
		//the first to be evaluated will be the most specific class
		this.classLevel = classes.length - 1;
		this.varBindings = null;
		this.varNameCount = 0;
		pathPatterns = new ArrayList<PathPattern>();
		requiredContexts = new HashMap<String, Set<URI>>();

	}

	/**
	 * Returns false and leaves the level unchanged when it is already at the last class.
	 */
	public boolean incClassLevel() {
		if (classLevel >= classes.length - 1) {
			return false;
		} else {
			classLevel++;
			return true;
		}
	}

	/**
	 * Returns false and leaves the level unchanged when it is already at index 0.
	 */
	public boolean decClassLevel() {
		if (classLevel <= 0) {
			return false;
		} else {
			classLevel--;
			return true;
		}
	}

	public Resource getCurrentClass() {
		return classes[classLevel];
	}

	/**
	 * Every entry of classes needs a clause in the map; otherwise the lookup returns null and this
	 * throws.
	 */
	public Predicate getCurrentPredicate() {
		return clauses.get(classes[classLevel]).getPredicate();
	}

	public Predicate getPredicate(Resource classURI) {
		return clauses.get(classURI).getPredicate();
	}

	public double getCurrentThreshold() {
		return clauses.get(classes[classLevel]).getThreshold();
	}

	/**
	 * A new binding shadows earlier ones with the same name until it is popped, so each push needs
	 * a matching pop.
	 */
	public void pushVariableValue(String name, Object val) {
		VarBinding vb = new VarBinding();
		vb.variable = name;
		vb.boundValue = val;
		vb.next = varBindings;
		varBindings = vb;
	}

	/**
	 * Returns the innermost binding for name, or null if the name is unbound or bound to null.
	 */
	public Object getVariable(String name) {
		VarBinding vb = varBindings;
		while (vb != null) {
			if (vb.variable.equals(name)) {
				return vb.boundValue;
			}
			vb = vb.next;
		}
		return null;
	}

	/**
	 * Throws NullPointerException if the stack is empty.
	 */
	public void popVariableValue() {
		varBindings = varBindings.next;
	}

	private int varNameCount;

	/**
	 * Gives V1, V2, V3, ...; the names are unique only within this context.
	 */
	public String newFreshVariableName() {
		varNameCount++;
		return "V" + varNameCount;
	}

	/**
	 * If value==null or isOptional, returns a PathPattern with an object variable,
	 * enforcing that only one such pattern exists for a given subjectVar and property.
	 * 
	 * @param subjectVar
	 * @param property
	 * @param value
	 * @param isOptional
	 * @return a PathPattern for a given subjectVar and property,
	 * which is in fact added to pathPatterns
	 */
	public PathPattern addPathPattern(String subjectVar, URI property, Value value, boolean isOptional) {
		PathPattern pattern = null;
		// Variable-object patterns are shared per subject and property, so repeated calls reuse
		// one variable. A fixed-value pattern is appended on every call, even when it repeats one
		// already there.
		if (value == null || isOptional) {
			for (PathPattern pat : pathPatterns) {
				if (pat.getSubjectVar().equals(subjectVar) && pat.getProperty().equals(property) && pat.getObjectVar() != null) {
					pattern = pat;
					break;
				}
			}
			if (pattern == null) { // no pattern with an object variable for such a subjectVar and property was found
				// A reused pattern keeps the optional flag it was created with, whatever flag
				// later calls pass.
				pattern = new PathPattern(subjectVar, property, newFreshVariableName(), isOptional);
				pathPatterns.add(pattern);
			}
			return pattern;
		} else {
			pattern = new PathPattern(subjectVar, property, value);
			pathPatterns.add(pattern);
			return pattern;
		}
	}

	/**
	 * Returns the live list, so callers also see patterns added later.
	 */
	public List<PathPattern> getPathPatterns() {
		return pathPatterns;
	}

	/**
	 * Registers an information that context with a uri contextURI is required
	 * for the entity with a source variable targetVar.
	 * 
	 * @param targetVar
	 * @param contextURI
	 */
	public void registerContext(String targetVar, URI contextURI) {
		// The set is created the first time a variable needs it; adding the same URI twice has no
		// further effect.
		Set<URI> contextsSet = requiredContexts.get(targetVar);
		if (contextsSet == null) {
			contextsSet = new HashSet<URI>();
			requiredContexts.put(targetVar, contextsSet);
		}
		contextsSet.add(contextURI);
	}

	Map<String, Set<URI>> getRequiredContexts() {
		return requiredContexts;
	}
}
