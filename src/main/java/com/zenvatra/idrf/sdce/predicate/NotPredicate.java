package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.api.querymodel.NotCondition;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

/**
 * Computes the negation of the input predicate.
 * Provides two separate functions to be applied to the two entities being compared.
 */
public class NotPredicate implements Predicate {
    Predicate m;

    public NotPredicate(Predicate m) {
        this.m = m;
    }

    public double eval(EvalContext context, EntityDescription descr1, EntityDescription descr2) throws KIMQueryException {
        // Complement: 0.3 becomes 0.7.
        return 1 - m.eval(context, descr1, descr2);
    }

    public Condition prepareQuery(EvalContext context, String targetVar, EntityDescription descr1, boolean isImportant) throws KIMQueryException {
        // The inner predicate is queried with isImportant false, since a negation cannot require
        // the inner condition to hold.
        Condition condition = m.prepareQuery(context, targetVar, descr1, false);
        return new NotCondition(condition);
    }
}
