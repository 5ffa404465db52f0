/*
 * Scores 1 when the two entities share any value of one attribute, and 0 otherwise. prepareQuery
 * adds a pattern for the attribute on the target, optional unless important, and joins with OR one
 * equality per value of the described entity, each on that pattern's object variable.
 */
package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.api.querymodel.EqCondition;
import com.zenvatra.idrf.sdce.api.querymodel.OrCondition;
import com.zenvatra.idrf.sdce.api.querymodel.PathPattern;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

import org.openrdf.model.Literal;
import org.openrdf.model.URI;

/**
 * Checks if two entities share a value for a given attribute.
 * Returns 1 if any pair of values is equal, otherwise 0.
 */
public class SameAttributePredicate implements Predicate {
    URI attrURI;

    public SameAttributePredicate(URI attrURI) {
        this.attrURI = attrURI;
    }

    public double eval(EvalContext context, EntityDescription descr1, EntityDescription descr2) throws KIMQueryException {
        for (Literal value1 : descr1.getAttributes(attrURI)) {
            for (Literal value2 : descr2.getAttributes(attrURI)) {
                // The first equal pair ends the scan; an entity with no values scores 0.
                if (value1.equals(value2)) {
                    return 1;
                }
            }
        }
        
        return 0;
    }

    public Condition prepareQuery(EvalContext context, String targetVar, EntityDescription descr, boolean isImportant) throws KIMQueryException {
        Condition condition = null;
        PathPattern pattern = context.addPathPattern(targetVar, attrURI, null, ! isImportant);
        for (Literal value : descr.getAttributes(attrURI)) {
            EqCondition eq_condition = new EqCondition(pattern.getObjectVar(), value);
            if (condition == null) {
                condition = eq_condition;
            } else {
                condition = new OrCondition(condition, eq_condition);
            }
        }
        // Returns null when the entity has no value. A single value gives one equality on a
        // once-used variable, which the engine may fold into the pattern: (?t attr ?v) with ?v =
        // "a" becomes (?t attr "a").
        return condition;
    }
}
