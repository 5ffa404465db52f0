/*
 * The library's example, doing a caller's part: it stores the entities of an RDF/XML file in the
 * repository stand-in, loads a model, and prints the candidates of each entity and the score of
 * each pair. Run from the repo root after the build (see README.md):
 *   java -cp "target/classes:$(cat target/classpath.txt)" example/Example.java [model [entities.rdf]]
 */
import com.zenvatra.idrf.sdce.api.SDComparisonEngine;
import com.zenvatra.idrf.sdce.api.SimilarCandidate;
import com.zenvatra.idrf.sdce.impl.KIMSemanticServices;
import com.zenvatra.idrf.sdce.impl.SDComparisonEngineImpl;
import com.zenvatra.kim.client.KIMService;
import com.zenvatra.kim.client.entity.EntityDescription;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Example {

	public static void main(String[] args) throws Exception {
		File model = new File(args.length > 0 ? args[0] : "example/model.txt");
		File data = new File(args.length > 1 ? args[1] : "example/entities.rdf");

		KIMService kim = new KIMService();
		KIMSemanticServices services = new KIMSemanticServices(kim);
		List<EntityDescription> entities = new ArrayList<EntityDescription>(
				services.importRDF(data.toURI().toURL(), data.toURI().toString()));
		for (EntityDescription entity : entities) {
			services.addNewInstance(entity);
		}

		SDComparisonEngine engine;
		try {
			engine = SDComparisonEngineImpl.loadModel(Example.class.getClassLoader(), model.toURI().toURL());
		} catch (IOException ex) {
			System.err.println(model + ": " + ex.getMessage().replaceAll("\\s+", " "));
			System.exit(1);
			return;
		}

		for (EntityDescription entity : entities) {
			System.out.println("candidates of " + entity.getResource() + ":");
			for (SimilarCandidate candidate : engine.getCandidates(entity, services)) {
				System.out.println("  " + candidate.getEntityDescription().getResource() + " " + candidate.getSimilarity());
			}
		}
		for (int i = 0; i < entities.size(); i++) {
			for (int j = i + 1; j < entities.size(); j++) {
				EntityDescription a = entities.get(i);
				EntityDescription b = entities.get(j);
				System.out.println("compare " + a.getResource() + " " + b.getResource() + ": " + engine.compare(a, b, services));
			}
		}
	}
}
