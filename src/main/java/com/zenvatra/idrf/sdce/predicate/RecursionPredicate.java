/*
 * Scores every pair 0 and returns no query constraint, so it adds nothing to candidate search; the
 * engine's optimization treats that null as absent.
 */
package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

/**
 * A predicate that defines itself in a recursive way.
 */
public class RecursionPredicate implements Predicate {
    public RecursionPredicate() {
    }

    public double eval(EvalContext context, EntityDescription descr1, EntityDescription descr2) throws KIMQueryException {
        // A zero here also makes an enclosing AND score 0.
        return 0;
    }

    public Condition prepareQuery(EvalContext context, String targetVar, EntityDescription descr, boolean isImportant) throws KIMQueryException {
        return null;
    }
}
