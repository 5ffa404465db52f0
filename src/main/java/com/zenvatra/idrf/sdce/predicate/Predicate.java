package com.zenvatra.idrf.sdce.predicate;

import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.impl.EvalContext;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

/**
 * An interface to initiate similarity metrics. The primary
 * such metric is represented by the eval method. The second
 * method prepareQuery represents a more efficient evaluation
 * of the same metrics using a set of query constraints.
 */
public interface Predicate {
    /**
     * Computes a value in the range [0..1] that
     * represents the similarity between the two specified entities.
     *
     * @return a value representing the similarity between the two entities
     */
    public double eval(EvalContext context, EntityDescription descr1, EntityDescription descr2) throws KIMQueryException;

    /**
     * Prepares query patterns and conditions that represent the predicate.
     * If the {@code isImportant} value is true then the criteria are
     * selecting all entities that have at least one non-zero measurement.
     * Thus it is not guaranteeing that all measurements will be 100% accurate.
     * As a next step the actual evaluation of the entities found with the help
     * of the query should be performed using the "eval" method.
     *
     * @return a condition on the similarity between entities
     */
    public Condition prepareQuery(EvalContext context, String targetVar, EntityDescription descr, boolean isImportant) throws KIMQueryException;
}
