/*
 * Lets a predicate reuse the predicate defined one class level up. Both methods step the context
 * down a level, run whatever predicate is current there, and step back up, so the shared level is
 * the same on return. If either step fails, eval returns 0 and prepareQuery returns null.
 */
package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

public class SuperPredicate implements Predicate {

	@Override
	public double eval (EvalContext ctx, EntityDescription descr1, EntityDescription descr2) throws KIMQueryException 
	{
		// delegate to the predicate of the parent class level, then restore the level
		if (!ctx.decClassLevel())
		{
			return 0;
		}
		double dist = ctx.getCurrentPredicate().eval(ctx, descr1, descr2);
		if (!ctx.incClassLevel())
		{
			return 0;
		}
		return dist;
	}

	@Override
	public Condition prepareQuery (EvalContext context, String targetVar,
			EntityDescription descr, boolean isImportant) throws KIMQueryException 
	{
		if (!context.decClassLevel())
		{
			return null;
		}
		Condition condition =  context.getCurrentPredicate().prepareQuery(context, targetVar, descr, isImportant);
		if (!context.incClassLevel())
		{
			return null;
		}
		return condition;
	}

}
