/*
 * One triple pattern of a query path: a subject variable and a property, with either a fixed
 * object value or an object variable.
 */
package com.zenvatra.idrf.sdce.api.querymodel;

import org.openrdf.model.URI;
import org.openrdf.model.Value;

public class PathPattern {

        private String subjectVar;

	private String objectVar;

	private Value object;

        private URI property;

	private boolean isOptional;

	/**
	 * Fixed-object form: objectVar stays null and the pattern is never optional.
	 */
	public PathPattern(String subjectVar, URI property, Value object) {
		this.subjectVar = subjectVar;
		this.objectVar = null;
		this.object = object;
		this.property = property;
		this.isOptional = false;
	}

	/**
	 * Variable form: object stays null, and the object is read from each result row under
	 * objectVar.
	 */
	public PathPattern(String subjectVar, URI property, String objectVar, boolean isOptional) {
		this.subjectVar = subjectVar;
		this.objectVar = objectVar;
		this.object = null;
		this.property = property;
		this.isOptional = isOptional;
	}

	public String getSubjectVar() {
		return subjectVar;
	}

	public String getObjectVar() {
		return objectVar;
	}

	public Value getObject() {
		return object;
	}

	public URI getProperty() {
		return property;
	}

	public boolean isOptional() {
		return isOptional;
	}

}
