package com.zenvatra.idrf.sdce.impl.parser;

import com.zenvatra.idrf.sdce.predicate.Predicate;

/**
 * A similarity clause with threshold and the predicate tree that computes
 * a similarity measure between two items.
 */
public class Clause {
    private double threshold;
    private Predicate predicate;
    
    /**
     * Pairs a similarity cut-off with the predicate that scores entities. Neither field changes
     * after construction.
     */
    public Clause(double threshold, Predicate predicate) {
        this.threshold = threshold;
        this.predicate = predicate;
    }
    
    public double getThreshold() {
        return threshold;
    }
    
    public Predicate getPredicate() {
        return predicate;
    }
}
