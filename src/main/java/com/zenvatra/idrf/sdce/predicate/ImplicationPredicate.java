/*
 * Scores a fuzzy implication from the first measure to the second, and queries for the matching
 * form: not the first, or the second.
 */
package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.api.querymodel.NotCondition;
import com.zenvatra.idrf.sdce.api.querymodel.OrCondition;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

/**
 * Computes the Reichenbach implication operator.
 * Provides two separate functions to be applied to the two entities being compared.
 */
public class ImplicationPredicate implements Predicate {
    Predicate m1;
    Predicate m2;

    public ImplicationPredicate(Predicate m1, Predicate m2) {
        this.m1 = m1;
        this.m2 = m2;
    }

    public double eval(EvalContext context, EntityDescription descr1, EntityDescription descr2) throws KIMQueryException {
        double d1 = m1.eval(context, descr1, descr2);
        double d2 = m2.eval(context, descr1, descr2);

        // Example: d1 = 0.8 and d2 = 0.5 give 1 - 0.8 + 0.4 = 0.6; d1 = 0 gives 1 whatever d2 is.
        return 1 - d1 + d1 * d2;
    }

    public Condition prepareQuery(EvalContext context, String targetVar, EntityDescription descr, boolean isImportant) throws KIMQueryException {
        // Both operands get isImportant false, because a candidate may satisfy either side of the
        // disjunction alone, so neither side's patterns are required.
        Condition cond1 = m1.prepareQuery(context, targetVar, descr, false);
        Condition cond2 = m2.prepareQuery(context, targetVar, descr, false);
        return new OrCondition(new NotCondition(cond1), cond2);
    }
}
