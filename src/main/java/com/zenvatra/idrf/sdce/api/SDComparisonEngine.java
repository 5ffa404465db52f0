/*
 * Compares two entity descriptions to a double score and lists similar candidates, both through
 * the supplied semantic services.
 */
package com.zenvatra.idrf.sdce.api;

import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

import java.util.Collection;

public interface SDComparisonEngine {

	public double compare(EntityDescription ed1, EntityDescription ed2, IdRFSemanticServices services) throws KIMQueryException;

	public Collection<SimilarCandidate> getCandidates(EntityDescription ed, IdRFSemanticServices services) throws KIMQueryException;

}
