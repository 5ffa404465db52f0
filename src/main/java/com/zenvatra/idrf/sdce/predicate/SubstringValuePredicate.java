/*
 * Scores how much of one entity's labels appears inside another's, and builds a matching query.
 * eval keeps the best ratio of a contained source label's length to the target label's length, so
 * a found label scores between 0 and 1. prepareQuery turns the given description's labels into
 * wildcard LIKE tests on the attrURI value and joins them with OR.
 */
package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.api.querymodel.LikeCondition;
import com.zenvatra.idrf.sdce.api.querymodel.OrCondition;
import com.zenvatra.idrf.sdce.api.querymodel.PathPattern;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

import org.openrdf.model.Literal;
import org.openrdf.model.URI;
import org.openrdf.model.impl.URIImpl;

public class SubstringValuePredicate implements Predicate 
{
	URI attrURI;
	
	public SubstringValuePredicate (URIImpl attrURI)
	{
		this.attrURI = attrURI;
	}
	
	@Override
	public double eval (EvalContext context, EntityDescription sourceED, EntityDescription targetED) 
			throws KIMQueryException 
	{
		// Stays 0 when no source label occurs in any target label, or when either side has no
		// labels.
		double score = 0.0;
		for (Literal source_label : sourceED.getLabels())
		{
			for (Literal target_label : targetED.getLabels())
			{
				if (target_label.getLabel().contains(source_label.getLabel()))
				{
					// The cast comes before dividing to avoid integer division: "Paris" inside
					// "Paris, France" gives 5/13, about 0.38, while an exact match gives 1.
					double tempScore = (double) source_label.getLabel().length()/target_label.getLabel().length();
					if (tempScore > score)
						score = tempScore;
				}
			}
		}
		return score;
	}
	
	public Condition prepareQuery (EvalContext context, String targetVar, EntityDescription descr, boolean isImportant) 
			throws KIMQueryException 
	{
		Condition condition = null;
		// One pattern is shared by every label, and the OR lets an object value match by any one
		// label, as eval scores the best contained label. Without labels the result is null.
		PathPattern pattern = context.addPathPattern(targetVar, attrURI, null, !isImportant);
		for (Literal label : descr.getLabels() )
		{
			// Asterisks on both sides let the label sit anywhere in the value, like the contains
			// test in eval.
			LikeCondition like_condition = new LikeCondition (pattern.getObjectVar(), "*"+label.getLabel()+"*");
			if (condition == null)
			{
				condition = like_condition;
			}
			else
			{
				condition = new OrCondition(condition, like_condition);
			}
		}
		
		return condition;
	}
}
