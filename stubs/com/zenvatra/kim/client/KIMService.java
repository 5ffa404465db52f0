/*
 * Stand-in for the repository client (com.zenvatra.kim.*): a small working replacement over an
 * in-memory Sesame store, not the real client.
 */
package com.zenvatra.kim.client;

import com.zenvatra.kim.client.entity.EntityAPI;
import com.zenvatra.kim.client.semanticrepository.SemanticRepositoryAPI;

import java.rmi.RemoteException;

import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.sail.inferencer.fc.ForwardChainingRDFSInferencer;
import org.openrdf.sail.memory.MemoryStore;

/**
 * The entry to the repository: one in-memory store with RDFS inference, which both APIs share.
 */
public class KIMService {

	private final Repository repository;

	public KIMService() throws RemoteException {
		repository = new SailRepository(new ForwardChainingRDFSInferencer(new MemoryStore()));
		try {
			repository.initialize();
		} catch (RepositoryException ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
	}

	public SemanticRepositoryAPI getSemanticRepositoryAPI() throws RemoteException {
		return new SemanticRepositoryAPI(repository);
	}

	public EntityAPI getEntityAPI() throws RemoteException {
		return new EntityAPI(repository);
	}
}
