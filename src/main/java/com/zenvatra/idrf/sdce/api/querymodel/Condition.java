package com.zenvatra.idrf.sdce.api.querymodel;

/**
 * An interface of conditions, represented in an internal query model to be used
 * during the evaluation process. Allows composition using boolean operators.
 * 
 */
public interface Condition {

}
