/*
 * Tests the semantic services over a fresh in-memory repository client. Before each test, setUp
 * reads /places.rdf, keeps each imported description by its resource and stores it, so every test
 * starts from the same six places. The tests then check how import links descriptions, path
 * queries with context providers, ordering of classes by taxonomy, and adding new or merged
 * instances, reading results back through the client's entity API.
 */
package com.zenvatra.idrf.sdce.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zenvatra.idrf.sdce.api.ContextProvider;
import com.zenvatra.idrf.sdce.api.querymodel.LikeCondition;
import com.zenvatra.idrf.sdce.api.querymodel.PathPattern;
import com.zenvatra.kim.client.KIMService;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.entity.EntityDescriptionImpl;
import com.zenvatra.kim.client.query.KIMQueryException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.impl.LiteralImpl;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.model.vocabulary.RDFS;

public class KIMSemanticServicesTest {

	/**
	 * Base URI handed to importRDF and prefixed by ex(), so the URIs the tests build match the
	 * resources read from the file.
	 */
	private static final String EX = "http://example.org/";

	/**
	 * Alias relation of the data; the import and merge tests check its targets as prefetched
	 * descriptions.
	 */
	private static final URI HAS_ALIAS = new URIImpl("http://proton.semanticweb.org/2006/05/protons#hasAlias");

	private KIMService kim;

	private KIMSemanticServices services;

	/**
	 * Filled in setUp so a test can fetch the description the import built for a given URI.
	 */
	private final Map<Resource, EntityDescription> imported = new HashMap<Resource, EntityDescription>();

	@Before
	public void setUp() throws Exception {
		kim = new KIMService();
		services = new KIMSemanticServices(kim);
		for (EntityDescription ed : services.importRDF(getClass().getResource("/places.rdf"), EX)) {
			imported.put(ed.getResource(), ed);
			// Storing each description right after import lets queries and lookups see the whole
			// file in the repository.
			services.addNewInstance(ed);
		}
	}

	private static URI ex(String name) {
		return new URIImpl(EX + name);
	}

	/**
	 * Reduces descriptions to their resources, so a set check compares URIs rather than
	 * description objects read at different times.
	 */
	private static Set<Resource> resources(Collection<EntityDescription> descriptions) {
		Set<Resource> resources = new HashSet<Resource>();
		for (EntityDescription ed : descriptions) {
			resources.add(ed.getResource());
		}
		return resources;
	}

	@Test
	public void importRDFLinksRelationsToTheFilesSubjects() {
		// One description per subject of the file.
		assertEquals(6, imported.size());
		EntityDescription sofia = imported.get(ex("sofia"));
		// A relation to another subject of the file comes back as the description imported for
		// that subject: the airport's locatedIn target is sofia's own description.
		assertEquals(Collections.singleton(sofia), imported.get(ex("airport")).getPrefetchedRelations(ex("locatedIn")));
		assertEquals(Collections.singleton(imported.get(ex("serdica"))), sofia.getPrefetchedRelations(HAS_ALIAS));
		assertEquals(Collections.singleton(new LiteralImpl("Serdica")), imported.get(ex("serdica")).getLabels());
	}

	@Test
	public void performQueryReturnsTheMatchesWithTheirRelationsAndContexts() throws Exception {
		URI source = ex("source");
		// The provider builds its value from the entity's resource, so the final check can tell
		// which entity it was asked about.
		ContextProvider provider = new ContextProvider() {
			public Object getContext(EntityDescription targetEntity) {
				return "gazetteer " + targetEntity.getResource();
			}
		};
		services.addContextProvider(source, provider);
		assertSame(provider, services.getContextProvider(source));
		// V1 is reached through its label V2 and its locatedIn target V3; the airport's result
		// must then carry its located-in description.
		List<PathPattern> path = Arrays.asList(
				new PathPattern("V1", RDFS.LABEL, "V2", false),
				new PathPattern("V1", ex("locatedIn"), "V3", true));
		// Wildcards on both sides let any label containing Sofia match, such as Sofia and Sofia
		// Airport.
		LikeCondition condition = new LikeCondition("V2", "*Sofia*");
		// V1 requires the context registered under source, so the query depends on that provider
		// being present.
		Map<String, Set<URI>> contexts = Collections.singletonMap("V1", Collections.singleton(source));

		Map<Resource, EntityDescription> found = new HashMap<Resource, EntityDescription>();
		for (EntityDescription ed : services.performQuery("V1", path, condition, contexts)) {
			found.put(ed.getResource(), ed);
		}
		// Exactly the two places whose labels contain Sofia; serdica and the rest are left out.
		assertEquals(new HashSet<Resource>(Arrays.asList(ex("sofia"), ex("airport"))), found.keySet());
		EntityDescription airport = found.get(ex("airport"));
		assertEquals(Collections.singleton(new LiteralImpl("Sofia Airport")), airport.getLabels());
		assertEquals(Collections.singleton(found.get(ex("sofia"))), airport.getPrefetchedRelations(ex("locatedIn")));
		// The result's context comes from the registered provider, called with the airport's
		// description.
		assertEquals("gazetteer " + EX + "airport", airport.getContext(source));

		services.removeContextProvider(source);
		assertNull(services.getContextProvider(source));
		// With the provider removed, the same query asks for a context nobody supplies and must
		// throw.
		try {
			services.performQuery("V1", path, condition, contexts);
			fail("a required context has no provider");
		} catch (KIMQueryException expected) {
		}
	}

	@Test
	public void sortByTaxonomyPutsTheMostGeneralClassFirst() {
		// Input deliberately out of order; the sort works in place and puts superclass before
		// subclass, as the taxonomy of places.rdf ranks these three.
		Resource[] classes = { ex("City"), ex("Thing"), ex("Place") };
		services.sortByTaxonomy(classes);
		assertArrayEquals(new Resource[] { ex("Thing"), ex("Place"), ex("City") }, classes);
	}

	@Test
	public void addNewInstanceStoresTheInstance() throws Exception {
		EntityDescriptionImpl varna = new EntityDescriptionImpl(ex("varna"));
		varna.addRelation(RDF.TYPE, ex("City"));
		varna.addAttribute(RDFS.LABEL, new LiteralImpl("Varna"));
		// A description built by hand, not from the file; only types and labels are compared after
		// reading it back, since the read-back is a new object.
		services.addNewInstance(varna);
		EntityDescription stored = kim.getEntityAPI().getEntityDescription(ex("varna"));
		assertEquals(varna.getRelations(RDF.TYPE), stored.getRelations(RDF.TYPE));
		assertEquals(varna.getLabels(), stored.getLabels());
	}

	@Test
	public void addToKnownInstanceAddsOnlyWhatIsNew() throws Exception {
		EntityDescriptionImpl update = new EntityDescriptionImpl(ex("sofia-update"));
		update.addRelation(RDF.TYPE, ex("Thing"));
		update.addRelation(ex("locatedIn"), ex("bulgaria"));
		update.addAttribute(RDFS.LABEL, new LiteralImpl("Sofiya"));
		EntityDescriptionImpl knownAlias = new EntityDescriptionImpl(ex("serdica-again"));
		knownAlias.addAttribute(RDFS.LABEL, new LiteralImpl("Serdica"));
		EntityDescriptionImpl newAlias = new EntityDescriptionImpl(ex("sredets"));
		newAlias.addAttribute(RDFS.LABEL, new LiteralImpl("Sredets"));
		// serdica-again carries the label Serdica that sofia's existing alias serdica already has,
		// while sredets is new and arrives under formerName.
		update.addPrefetchedRelation(HAS_ALIAS, knownAlias);
		update.addPrefetchedRelation(ex("formerName"), newAlias);
		services.addToKnownInstance(update, ex("sofia"));

		// After the merge the alias set gains sredets but not serdica-again, the type Thing is not
		// added beside City and Place, and the new label and locatedIn target are.
		EntityDescription sofia = kim.getEntityAPI().getEntityDescription(ex("sofia"));
		assertEquals(new HashSet<Resource>(Arrays.asList(ex("serdica"), ex("sredets"))), resources(sofia.getPrefetchedRelations(HAS_ALIAS)));
		assertEquals(new HashSet<Resource>(Arrays.asList(ex("City"), ex("Place"))), sofia.getRelations(RDF.TYPE));
		assertEquals(Collections.singleton(ex("bulgaria")), sofia.getRelations(ex("locatedIn")));
		assertEquals(new HashSet<LiteralImpl>(Arrays.asList(new LiteralImpl("Sofia"), new LiteralImpl("Sofiya"))), sofia.getLabels());
		try {
			// A target the store does not hold makes the merge throw KIMQueryException.
			services.addToKnownInstance(update, ex("nowhere"));
			fail("unknown instance");
		} catch (KIMQueryException expected) {
		}
	}
}
