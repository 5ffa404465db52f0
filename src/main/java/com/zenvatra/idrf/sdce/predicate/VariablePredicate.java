/*
 * Binds a named variable for the span of a nested predicate. Each method first runs varMetric,
 * pushes its result under varName onto the context, runs subMetric, where a variable reference can
 * read that value, then pops it. eval binds a Double score and prepareQuery binds a Condition,
 * which match the casts a reference makes in each method.
 */
package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

public class VariablePredicate implements Predicate 
{
	String varName;
	Predicate varMetric;
	Predicate subMetric;
	
	public VariablePredicate (String varName, Predicate varMetric, Predicate subMetric)
	{
		this.varName = varName;
		this.varMetric = varMetric;
		this.subMetric = subMetric;
	}
	
	@Override
	public double eval (EvalContext context, EntityDescription descr1, EntityDescription descr2) throws KIMQueryException 
	{
		double varVal = varMetric.eval(context, descr1, descr2);
		context.pushVariableValue(varName, Double.valueOf(varVal));
		double dist = subMetric.eval(context, descr1, descr2);
		// The pop comes right after subMetric, so the binding lasts only for that evaluation.
		context.popVariableValue();
		return dist;
	}

	@Override
	public Condition prepareQuery (EvalContext context, String targetVar, EntityDescription descr1,
			boolean isImportant) throws KIMQueryException 
	{
		Condition varCondition = varMetric.prepareQuery (context, targetVar, descr1, isImportant);
		context.pushVariableValue(varName, varCondition);
		Condition condition = subMetric.prepareQuery (context, targetVar, descr1, isImportant);
		context.popVariableValue();
		return condition;
	}

}
