/*
 * Holds a similarity value and its entity description, set once with no setters, as returned by
 * getCandidates.
 */
package com.zenvatra.idrf.sdce.api;

import com.zenvatra.kim.client.entity.EntityDescription;

public class SimilarCandidate {

        private double similarity;

	private EntityDescription entity;

	public SimilarCandidate(double similarity, EntityDescription entity)
	{
		this.similarity = similarity;
		this.entity = entity;
	}

	public double getSimilarity()
	{
		return this.similarity;
	}

	public EntityDescription getEntityDescription()
	{
		return this.entity;
	}

}
