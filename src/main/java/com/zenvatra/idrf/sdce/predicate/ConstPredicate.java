/*
 * Scores every pair with the same fixed value and adds no query constraint, so candidate search
 * relies on the other parts of the clause.
 */
package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

/**
 * Always returns a specified fixed value similarity measure
 * regardless of the way it has been parametrized.
 */
public class ConstPredicate implements Predicate {
    double value;
    
    public ConstPredicate(double value) {
        this.value = value;
    }
    
    public double eval(EvalContext context, EntityDescription descr1, EntityDescription descr2) {
        return value;
    }

    public String prepareSeRQL(EvalContext context, EntityDescription descr, boolean isImportant) throws KIMQueryException {
        return null;
    }

    /**
     * Null means no constraint; the engine's optimization drops it from an AND and turns an OR or
     * NOT that contains it into null.
     */
    public Condition prepareQuery(EvalContext context, String targetVar, EntityDescription descr, boolean isImportant) throws KIMQueryException {
        return null;
    }
}
