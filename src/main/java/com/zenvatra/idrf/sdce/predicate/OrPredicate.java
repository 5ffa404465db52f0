/*
 * Scores the probabilistic sum of two measures, and queries for entities that satisfy either
 * operand's condition.
 */
package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.api.querymodel.OrCondition;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

/**
 * Computes the probabilistic sum of the input predicates.
 * Provides two separate functions to be applied to the two entities being compared.
 */
public class OrPredicate implements Predicate {
    Predicate m1;
    Predicate m2;

    public OrPredicate(Predicate m1, Predicate m2) {
        this.m1 = m1;
        this.m2 = m2;
    }

    public double eval(EvalContext context, EntityDescription descr1, EntityDescription descr2) throws KIMQueryException {
        double d1 = m1.eval(context, descr1, descr2);
        double d2 = m2.eval(context, descr1, descr2);

        // Example: d1 = 0.5 and d2 = 0.5 give 0.75; with either one at 1 the result is 1.
        return d1 + d2 - d1 * d2;
    }

    public Condition prepareQuery(EvalContext context, String targetVar, EntityDescription descr, boolean isImportant) throws KIMQueryException {
        // Operands are prepared with isImportant false, since neither branch alone is required of
        // a candidate, and their patterns may be missing.
        Condition cond1 = m1.prepareQuery(context, targetVar, descr, false);
        Condition cond2 = m2.prepareQuery(context, targetVar, descr, false);
        return new OrCondition(cond1, cond2);
    }
}
