/*
 * Reads a variable bound by an enclosing variable predicate: eval returns the bound score and
 * prepareQuery returns the bound condition.
 */
package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

public class VariableRefPredicate implements Predicate 
{
	String varName;
	
	
	public VariableRefPredicate (String varName)
	{
		this.varName = varName;
	}
	
	
	@Override
	public double eval (EvalContext context, EntityDescription descr1, EntityDescription descr2) throws KIMQueryException 
	{
		// A value bound by the query path, a Condition, fails this cast.
		Double d = (Double) context.getVariable(varName);
		// An unbound name is an error here, whereas prepareQuery returns a null binding as it is.
		if (d == null)
		{
			throw new KIMQueryException ("Undefined variable "+varName);
		}
		return d.doubleValue();
	}


	@Override
	public Condition prepareQuery (EvalContext context,
			String targetVar, EntityDescription descr, boolean isImportant) throws KIMQueryException 
	{ 
		return (Condition)context.getVariable(varName);
	}

}
