package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.AndCondition;
import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

/**
 * Computes the product (i.e. triangular norm) of the logical conjunction.
 * Provides two separate functions to be applied to the two entities being compared.
 */
public class AndPredicate implements Predicate {
    Predicate m1;
    Predicate m2;

    public AndPredicate(Predicate m1, Predicate m2) {
        this.m1 = m1;
        this.m2 = m2;
    }

    /**
     * Product t-norm: 0.8 and 0.5 give 0.4, and a zero on either side gives zero.
     */
    public double eval(EvalContext context, EntityDescription descr1, EntityDescription descr2) throws KIMQueryException {
        return m1.eval(context, descr1, descr2) *
               m2.eval(context, descr1, descr2);
    }

    /**
     * A non-zero product needs both factors non-zero, so both sides keep the caller's isImportant.
     */
    public Condition prepareQuery(EvalContext context, String targetVar, EntityDescription descr, boolean isImportant) throws KIMQueryException {
        Condition cond1 = m1.prepareQuery(context, targetVar, descr, isImportant);
        Condition cond2 = m2.prepareQuery(context, targetVar, descr, isImportant);
        return new AndCondition(cond1, cond2);
    }
}
