/*
 * Scores and queries entities by the shared targets of one relation. eval compares the two
 * descriptions' targets of relURI and yields 1 on the first common one, else 0; prepareQuery turns
 * each target of the given description into an equality test, and ORs the tests so the query finds
 * candidates that eval would score 1.
 */
package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.api.querymodel.EqCondition;
import com.zenvatra.idrf.sdce.api.querymodel.OrCondition;
import com.zenvatra.idrf.sdce.api.querymodel.PathPattern;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

import org.openrdf.model.Resource;
import org.openrdf.model.URI;

public class SameRelationPredicate implements Predicate 
{
	URI relURI;
	
	public SameRelationPredicate (URI relURI)
	{
		this.relURI = relURI;
	}
	
	@Override
	public double eval (EvalContext context, EntityDescription descr1, EntityDescription descr2)
			throws KIMQueryException 
	{
		// The nested scan stops at the first match: targets {A, B} and {B, C} give 1 at B, and
		// either side without targets gives 0.
		for (Resource rel1 : descr1.getRelations(relURI))
		{
			for (Resource rel2 : descr2.getRelations(relURI))
			{
				if (rel1.equals(rel2))
				{
					return 1;
				}
			}
		}
		return 0;
	}
	
	public Condition prepareQuery (EvalContext context, String targetVar, EntityDescription descr, boolean isImportant) 
			throws KIMQueryException 
	{
		Condition condition = null;
		for (Resource target : descr.getRelations(relURI) )
		{
			
			// Each target gets its own path pattern and object variable; with no targets the loop
			// never runs and null is returned.
			PathPattern pattern = context.addPathPattern(targetVar, relURI, null, !isImportant);
			EqCondition eq_condition = new EqCondition (pattern.getObjectVar(), target);

			if (condition == null)
			{
				condition = eq_condition;
			}
			else
			{
				condition = new OrCondition(condition, eq_condition);
			}
		}
		return condition;
	}
}
