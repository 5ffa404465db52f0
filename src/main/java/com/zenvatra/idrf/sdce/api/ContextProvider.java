/*
 * Returns a context object for the target entity it is given.
 */
package com.zenvatra.idrf.sdce.api;

import com.zenvatra.kim.client.entity.EntityDescription;

public interface ContextProvider {
	Object getContext(EntityDescription targetEntity);
}
