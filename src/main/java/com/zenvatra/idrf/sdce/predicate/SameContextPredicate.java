package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

import org.openrdf.model.URI;

/**
 * When the two entities have the same named context of the given type.
 */
public class SameContextPredicate implements Predicate {
    URI contextURI;

    public SameContextPredicate(URI contextURI) {
        this.contextURI = contextURI;
    }

    public double eval(EvalContext context, EntityDescription entity1, EntityDescription entity2) throws KIMQueryException {
        Object context1 = entity1.getContext(contextURI);
        Object context2 = entity2.getContext(contextURI);

        // Scores 1 only when both contexts of the given type are equal, as judged by the first
        // entity's context object; without a first context it scores 0.
        return context1 != null && context1.equals(context2) ? 1 : 0;
    }

    public Condition prepareQuery(EvalContext context, String targetVar, EntityDescription descr, boolean isImportant) throws KIMQueryException {
        // Adds no filter. It only registers the target variable, so the query can supply this
        // context for eval.
        context.registerContext(targetVar, contextURI);
        return null;
    }
}
