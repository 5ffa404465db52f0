/*
 * Compares two entities through the entities each one reaches over a single relation, and scores
 * the best pair. eval takes the maximum of the inner predicate over every pair of prefetched
 * related entities. prepareQuery adds one pattern along the relation, optional unless important,
 * and joins with OR the inner conditions for each of the described entity's related entities, all
 * on that pattern's object variable.
 */
package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.api.querymodel.OrCondition;
import com.zenvatra.idrf.sdce.api.querymodel.PathPattern;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

import org.openrdf.model.URI;

/**
 * A condition over objects of a specified relation.
 * The provided conditions are lifted over the final maximum of all pairs of related entities.
 */
public class LiftPredicate implements Predicate {
    private URI relURI;
    private Predicate predicate;

    public LiftPredicate(URI relURI, Predicate predicate) {
        this.relURI = relURI;
        this.predicate = predicate;
    }

    public double eval(EvalContext context, EntityDescription entity1, EntityDescription entity2) throws KIMQueryException {
        // Because the maximum starts at 0, an entity on either side with no related entity scores
        // 0.
        double total_measure = 0;

        for (EntityDescription sub_entity1 : entity1.getPrefetchedRelations(relURI)) {
            for (EntityDescription sub_entity2 : entity2.getPrefetchedRelations(relURI)) {
                double measure = predicate.eval(context, sub_entity1, sub_entity2);
                if (measure > total_measure) {
                    total_measure = measure;
                }
            }
        }

        return total_measure;
    }

    public Condition prepareQuery(EvalContext context, String targetVar, EntityDescription entity, boolean isImportant) throws KIMQueryException {
        // One pattern serves every related entity, so each inner condition constrains the same
        // object variable.
        PathPattern pattern = context.addPathPattern(targetVar, relURI, null, ! isImportant);
        Condition condition = null;
        for (EntityDescription sub_entity : entity.getPrefetchedRelations(relURI)) {
            Condition sub_condition = predicate.prepareQuery(context, pattern.getObjectVar(), sub_entity, isImportant);
            if (condition == null) {
                condition = sub_condition;
            } else {
                condition = new OrCondition(condition, sub_condition);
            }
        }
        // Returns null when the entity has no related entities, which leaves no constraint.
        return condition;
    }
}
