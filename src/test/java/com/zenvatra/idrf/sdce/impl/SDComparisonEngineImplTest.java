/*
 * Tests the comparison engine by loading models of its rule language from strings, each prefixed
 * with namespace lines for rdfs and ex, against the places of /places.rdf stored in a fresh
 * repository before each test. The tests check the scores compare gives, including operator
 * precedence, let bindings and Super() stepping to a more general class, the IOException a bad
 * model gives with its position, and which resources getCandidates returns for substring, context,
 * shared-value and combined conditions.
 */
package com.zenvatra.idrf.sdce.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvatra.idrf.sdce.api.ContextProvider;
import com.zenvatra.idrf.sdce.api.SDComparisonEngine;
import com.zenvatra.idrf.sdce.api.SimilarCandidate;
import com.zenvatra.kim.client.KIMService;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.entity.EntityDescriptionImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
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

public class SDComparisonEngineImplTest {

	private static final String EX = "http://example.org/";

	private static final String NAMESPACES = "namespace rdfs = <http://www.w3.org/2000/01/rdf-schema#>\n"
			+ "namespace ex = <" + EX + ">\n";

	private KIMSemanticServices services;

	/**
	 * Imported descriptions plus those made by place(); candidates() looks entities up here by
	 * name.
	 */
	private final Map<Resource, EntityDescription> places = new HashMap<Resource, EntityDescription>();

	@Before
	public void setUp() throws Exception {
		services = new KIMSemanticServices(new KIMService());
		for (EntityDescription ed : services.importRDF(getClass().getResource("/places.rdf"), EX)) {
			places.put(ed.getResource(), ed);
			services.addNewInstance(ed);
		}
	}

	private static URI ex(String name) {
		return new URIImpl(EX + name);
	}

	/**
	 * Parses from a stream; both syntax and semantic errors of a model surface here as
	 * IOException.
	 */
	private static SDComparisonEngine load(String clauses) throws IOException {
		return SDComparisonEngineImpl.loadModel(SDComparisonEngineImplTest.class.getClassLoader(),
				new ByteArrayInputStream((NAMESPACES + clauses).getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Typed Place and registered in the map, but not added to the repository like the imported
	 * places.
	 */
	private EntityDescriptionImpl place(String name) {
		EntityDescriptionImpl place = new EntityDescriptionImpl(ex(name));
		place.addRelation(RDF.TYPE, ex("Place"));
		places.put(ex(name), place);
		return place;
	}

	/**
	 * Collects the resources of getCandidates for the named entity under a freshly loaded model;
	 * scores are dropped.
	 */
	private Set<Resource> candidates(String clauses, String entity) throws Exception {
		Set<Resource> found = new HashSet<Resource>();
		for (SimilarCandidate candidate : load(clauses).getCandidates(places.get(ex(entity)), services)) {
			found.add(candidate.getEntityDescription().getResource());
		}
		return found;
	}

	@Test
	public void aClauseServesEachClassOfItsList() throws Exception {
		// The list names Town before Place; the expected 5/13 is the 5 characters of Sofia over
		// the 13 of Sofia Airport, returned by compare even though it is below the clause's 0.5
		// threshold.
		SDComparisonEngine engine = load("threshold 0.5 of [ex:Town, ex:Place] : SubstringValue(rdfs:label)");
		assertEquals(5.0 / 13, engine.compare(places.get(ex("sofia")), places.get(ex("airport")), services), 1e-9);
	}

	@Test
	public void operatorsBindByPrecedenceAndLetBindsItsName() throws Exception {
		EntityDescriptionImpl thing = new EntityDescriptionImpl(ex("thing"));
		thing.addRelation(RDF.TYPE, ex("Thing"));
		String[] expressions = {
				"Const(0.5) | Const(0.5) & Const(0)",
				"not Const(0.2) & Const(0.5)",
				"Const(0.5) | Const(0) => Const(0)",
				"Const(0.5) & (Const(0.5) | Const(0.5))",
				"let x = Const(0.3) in x & x",
				"let x = Const(0.3) in let x = Const(0.5) in x | x" };
		// The expected scores fit & as a product, | as a+b-ab and not as 1-a: 0.5|0.5&0 is 0.5|0 =
		// 0.5, not 0.2 & 0.5 is 0.8·0.5 = 0.4, 0.5&(0.5|0.5) is 0.5·0.75 = 0.375, x&x with x = 0.3
		// is 0.09, and the inner let shadows the outer so x|x is 0.5|0.5 = 0.75.
		double[] scores = { 0.5, 0.4, 0.5, 0.375, 0.09, 0.75 };
		for (int i = 0; i < expressions.length; i++) {
			SDComparisonEngine engine = load("threshold 0 of ex:Thing : " + expressions[i]);
			// The entity is compared with itself, so only the constant expression decides the
			// score.
			assertEquals(expressions[i], scores[i], engine.compare(thing, thing, services), 1e-9);
		}
	}

	@Test
	public void modelErrorsComeAsIOException() {
		try {
			load("threshold of ex:Place : Const(1)");
			fail("syntax error");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("line 3, column 11"));
		}
		try {
			// This model parses but names a predicate the engine does not know; that too comes as
			// IOException naming it.
			load("threshold 1 of ex:Place : Nearby(rdfs:label)");
			fail("unknown predicate");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("Unknown predicate Nearby"));
		}
	}

	@Test
	public void compareStartsAtTheMostSpecificClassAndSuperStepsUp() throws Exception {
		SDComparisonEngine engine = load("threshold 0 of ex:City : Const(0.9) & Super()\n"
				+ "threshold 0 of ex:Place : Const(0.5)");
		// sofia is a City, so the City clause applies: 0.9 times Super(), which takes the Place
		// clause's 0.5, gives 0.45.
		assertEquals(0.45, engine.compare(places.get(ex("sofia")), places.get(ex("sofia")), services), 1e-9);
	}

	@Test
	public void candidatesOfASubstringClause() throws Exception {
		// With threshold 0.3 the airport, scoring 5/13 ≈ 0.38, passes beside sofia itself;
		// serdica, whose label lacks Sofia, does not.
		assertEquals(new HashSet<Resource>(Arrays.asList(ex("sofia"), ex("airport"))),
				candidates("threshold 0.3 of ex:Place : SubstringValue(rdfs:label)", "sofia"));
		// any one label contained in a candidate's label is enough
		EntityDescriptionImpl sredets = place("sredets");
		sredets.addAttribute(RDFS.LABEL, new LiteralImpl("Sofia"));
		sredets.addAttribute(RDFS.LABEL, new LiteralImpl("Sredets"));
		assertEquals(new HashSet<Resource>(Arrays.asList(ex("sofia"), ex("airport"))),
				candidates("threshold 0.3 of ex:Place : SubstringValue(rdfs:label)", "sredets"));
	}

	@Test
	public void candidatesWhenAnOperandAddsNoCondition() throws Exception {
		ContextProvider provider = new ContextProvider() {
			public Object getContext(EntityDescription targetEntity) {
				return "gazetteer";
			}
		};
		// The same provider is registered with the services and set on sofia only, so the imported
		// airport has no context under source.
		services.addContextProvider(ex("source"), provider);
		((EntityDescriptionImpl) places.get(ex("sofia"))).setContext(ex("source"), provider);
		// The candidates equal those of the substring clause alone, even though SameContext scores
		// the airport 0, as checked next.
		assertEquals(new HashSet<Resource>(Arrays.asList(ex("sofia"), ex("airport"))),
				candidates("threshold 0.3 of ex:Place : SubstringValue(rdfs:label) & SameContext(ex:source)", "sofia"));
		// the airport has no context of that type
		assertEquals(0, load("threshold 0 of ex:Place : SameContext(ex:source)").compare(places.get(ex("airport")),
				places.get(ex("sofia")), services), 0);
	}

	@Test
	public void candidatesThatShareATypedValue() throws Exception {
		// No other stored place shares the airport's opened value, so the airport is its only
		// candidate.
		assertEquals(new HashSet<Resource>(Arrays.asList(ex("airport"))),
				candidates("threshold 1 of ex:Place : SameAttribute(ex:opened)", "airport"));
	}

	@Test
	public void candidatesKeepTheConditionsThatAreNotFoldedIntoThePath() throws Exception {
		// an equality under not
		place("dock").addRelation(ex("locatedIn"), ex("harbour"));
		// The airport, whose locatedIn target is sofia rather than harbour, is the only place
		// returned.
		assertEquals(Collections.singleton(ex("airport")), candidates(
				"threshold 0 of ex:Place : Lift(ex:locatedIn, Const(1)) & not SameRelation(ex:locatedIn)", "dock"));
		// an equality on a variable used twice
		assertEquals(Collections.singleton(ex("sofia")),
				candidates("threshold 0 of ex:Place : let s = SameAttribute(rdfs:label) in s & s", "sofia"));
		// both operands of an and are ands
		assertEquals(Collections.singleton(ex("airport")),
				candidates("threshold 1 of ex:Place : (SameAttribute(ex:opened) & SubstringValue(rdfs:label))"
						+ " & (SameRelation(ex:locatedIn) & SubstringValue(rdfs:label))", "airport"));
	}
}
