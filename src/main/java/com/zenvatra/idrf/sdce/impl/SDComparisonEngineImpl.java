/*
 * Computes similarity between entities from a model of clauses keyed by class, which loadModel
 * parses once and which is then only read. compare takes the types that both entities share and
 * that have a clause, has the engine sort them by taxonomy, and evaluates the predicate that the
 * EvalContext reports as current. getCandidates turns the current class's predicate into a query:
 * a typed target variable, path patterns, and a condition from prepareQuery. optimizeQuery then
 * simplifies that query by folding single-use equalities into the path. Each query result is
 * scored again with eval, and only results at or above the clause threshold are returned.
 */
package com.zenvatra.idrf.sdce.impl;

import com.zenvatra.idrf.sdce.api.IdRFSemanticServices;
import com.zenvatra.idrf.sdce.api.SDComparisonEngine;
import com.zenvatra.idrf.sdce.api.SimilarCandidate;
import com.zenvatra.idrf.sdce.api.querymodel.AndCondition;
import com.zenvatra.idrf.sdce.api.querymodel.Condition;
import com.zenvatra.idrf.sdce.api.querymodel.EqCondition;
import com.zenvatra.idrf.sdce.api.querymodel.LikeCondition;
import com.zenvatra.idrf.sdce.api.querymodel.NotCondition;
import com.zenvatra.idrf.sdce.api.querymodel.OrCondition;
import com.zenvatra.idrf.sdce.api.querymodel.PathPattern;
import com.zenvatra.idrf.sdce.impl.parser.Clause;
import com.zenvatra.idrf.sdce.impl.parser.ParseException;
import com.zenvatra.idrf.sdce.impl.parser.Parser;
import com.zenvatra.idrf.sdce.predicate.Predicate;
import com.zenvatra.kim.client.entity.EntityDescription;
import com.zenvatra.kim.client.query.KIMQueryException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openrdf.model.Resource;
import org.openrdf.model.vocabulary.RDF;

public class SDComparisonEngineImpl implements SDComparisonEngine {
    /**
     * Maps a class resource to its clause; both compare and getCandidates ignore a type with no
     * entry here.
     */
    private Map<Resource, Clause> clauses;

    /**
     * Instances come only from loadModel, so this map is always the parser's output.
     */
    private SDComparisonEngineImpl(Map<Resource, Clause> clauses) {
        this.clauses = clauses;
    }

    /**
     * Parses the whole description at once; a syntax error surfaces as an IOException carrying the
     * parser's message, so callers handle one checked exception for both reading and syntax
     * failures.
     */
    public static SDComparisonEngine loadModel(ClassLoader classLoader,
            InputStream descriptionStream) throws IOException {
        Parser parser = new Parser(classLoader, descriptionStream);
        try {
            return new SDComparisonEngineImpl(parser.clauses());
        } catch (ParseException ex) {
            throw new IOException("Syntax error in the model description text:" + ex.getMessage());
        }
    }

    /**
     * Opens the URL's stream and hands it to the stream overload, so network errors and syntax
     * errors both arrive as IOException.
     */
    public static SDComparisonEngine loadModel(ClassLoader classLoader,
            URL descriptionURL) throws IOException {
        InputStream stream = descriptionURL.openStream();
        return loadModel(classLoader, stream);
    }

    public double compare(EntityDescription descr1, EntityDescription descr2,
            IdRFSemanticServices engine) throws KIMQueryException {
        Map<Resource, Predicate> metrics = new Hashtable<Resource, Predicate>();
        Map<Resource, Predicate> pre_metrics = new Hashtable<Resource, Predicate>();

        // Collects the clause predicates for every type of the first entity that the model knows.
        for (Resource classURI : descr1.getRelations(RDF.TYPE)) {
            Clause clause = clauses.get(classURI);
            if (clause != null) {
                pre_metrics.put(classURI, clause.getPredicate());
            }
        }

        // Keeps only the classes the second entity also has. Example: types {A, B} and {B, C},
        // with clauses for A and B, leave just B.
        for (Resource classURI : descr2.getRelations(RDF.TYPE)) {
            Predicate predicate = pre_metrics.get(classURI);
            if (predicate != null) {
                metrics.put(classURI, predicate);
            }
        }

        // With no shared modelled class there is nothing to compare, so the score is 0 and no
        // error is raised.
        if (metrics.isEmpty()) {
            return 0;
        }

        Resource[] classes = metrics.keySet().toArray(new Resource[metrics.size()]);
        // The array is sorted in place, and the context is built from this order, so the order
        // decides which class's predicate is evaluated.
        engine.sortByTaxonomy(classes);

        EvalContext context = new EvalContext(clauses, classes);

        Predicate predicate = context.getCurrentPredicate();
        return predicate.eval(context, descr1, descr2);
    }

    /**
     * Returns an empty, modifiable list when the entity has no type with a clause; otherwise it
     * returns only candidates scoring at least the threshold.
     */
    public Collection<SimilarCandidate> getCandidates(EntityDescription descr,
            IdRFSemanticServices engine) throws KIMQueryException {
        Map<Resource, Predicate> metrics = new Hashtable<Resource, Predicate>();

        for (Resource classURI : descr.getRelations(RDF.TYPE)) {
            Clause clause = clauses.get(classURI);
            if (clause != null) {
                metrics.put(classURI, clause.getPredicate());
            }
        }

        if (metrics.isEmpty()) {
            return new ArrayList<SimilarCandidate>();
        }

        Resource[] classes = metrics.keySet().toArray(new Resource[metrics.size()]);
        engine.sortByTaxonomy(classes);

        EvalContext context = new EvalContext(clauses, classes);

        // The fresh variable names the candidate entity in every pattern and condition that the
        // predicates add.
        String targetVar = context.newFreshVariableName();

        double threshold = context.getCurrentThreshold();
        Resource classURI = context.getCurrentClass();
        // The same predicate both builds the query and scores its results, so the two stay
        // consistent.
        Predicate predicate = context.getPredicate(classURI);

        // The last argument is false here, which makes the type pattern required, so every
        // candidate has the current class; the predicates pass !isImportant in this position for
        // patterns that may be missing.
        context.addPathPattern(targetVar, RDF.TYPE, classURI, false);

        // isImportant is true at the top, so the predicates' required parts may narrow the query;
        // Or, Not and implication pass false to their operands.
        Condition condition = predicate.prepareQuery(context, targetVar, descr, true);

        // May return null when no constraint remains; the path list is changed in place, and
        // performQuery below reads the patterns again afterwards.
        condition = optimizeQuery(context.getPathPatterns(), condition);

        Collection<SimilarCandidate> result = new ArrayList<SimilarCandidate>();
        for (EntityDescription candidate :
                engine.performQuery(targetVar,
                        context.getPathPatterns(), condition,
                        context.getRequiredContexts())) {
            // The query only preselects entities and does not guarantee the measure, so each
            // result is scored again with eval against the original description.
            double similarity = predicate.eval(context, descr, candidate);
            // The threshold is inclusive: with a threshold of 0.7, a candidate scoring exactly 0.7
            // is kept.
            if (similarity >= threshold) {
                result.add(new SimilarCandidate(similarity, candidate));
            }
        }

        return result;
    }

    /**
     * Folds single-use equality variables into the path. Example: pattern (?x p ?v) with condition
     * ?v = "a" becomes (?x p "a"). The folded equalities are then dropped from the condition.
     */
    private Condition optimizeQuery(
            List<PathPattern> path, Condition condition) {
        // When both maps are filled, each holds, per variable, its single referring pattern or
        // condition; variables met twice are marked and then removed.
        Map<String, PathPattern> varRefs1 = new HashMap<String, PathPattern>();
        countVariableReferences(path, varRefs1);
        Map<String, Condition> varRefs2 = new HashMap<String, Condition>();
        countVariableReferences(condition, varRefs2);
        filterVariableReferences(varRefs1); // keep only single references
        filterVariableReferences(varRefs2); // keep only single references
        // keep only variables that have one reference on the path and one in the condition
        varRefs1.keySet().retainAll(varRefs2.keySet());
        varRefs2.keySet().retainAll(varRefs1.keySet());
        // drops the null operands that Const, SameContext, Super and Recursion give
        condition = optimizeCondition(varRefs1.keySet(), condition);
        
        // Changes the caller's list in place. Optional patterns keep their variable, and only
        // equalities at the top AND level fold into the path.
        Set<Condition> folded = new HashSet<Condition>();
        // Example: given the path (?t type C), (?t name ?v) and the condition ?v = "a" AND ?w LIKE
        // "b%", ?v is used once on the path and once in the condition, so the pattern becomes (?t
        // name "a") and the condition shrinks to the LIKE part. ?t is used in two patterns and
        // never qualifies.
        for (int i = 0; i < path.size(); i++) {
            PathPattern pattern = path.get(i);
            Condition eq_cond = varRefs2.get(pattern.getObjectVar());
            // Like conditions are counted but never fold. Only an equality required by every match
            // is moved, because one under Or or Not constrains only some matches and would become
            // mandatory. An optional pattern holding a constant would also no longer exclude
            // candidates that lack the value.
            if (eq_cond instanceof EqCondition && varRefs1.containsKey(pattern.getObjectVar()) && 
                    !path.get(i).isOptional() && isAndOperand(condition, eq_cond)) {
                path.set(i, new PathPattern(
                        pattern.getSubjectVar(), pattern.getProperty(), ((EqCondition) eq_cond).getValue()));
                folded.add(eq_cond);
            }
        }

        // Removes exactly the equalities that were folded; the result may be null, meaning no
        // condition at all.
        condition = filterEqualities(condition, folded);

        return condition;
    }

    /**
     * Tells whether operand is the condition itself or an operand of its AND structure, outside
     * any Or or Not.
     */
    private boolean isAndOperand(Condition condition, Condition operand) {
        if (condition instanceof AndCondition) {
            AndCondition cond = (AndCondition) condition;
            return isAndOperand(cond.getArg1(), operand) || isAndOperand(cond.getArg2(), operand);
        }
        // Compares by identity, so it matches the very object taken from the reference map rather
        // than an equal copy.
        return condition == operand;
    }

    /**
     * Strips the folded equalities from the AND structure at the top of the condition. Conditions
     * under Or or Not are left as they are.
     */
    private Condition filterEqualities(Condition condition, Set<Condition> folded) {
        // The loop repeats only after peeling off a folded operand. Example: E1 AND (E2 AND X),
        // with E1 and E2 folded, drops E1, loops on E2 AND X, drops E2 and leaves X.
        while (true) {
            if (condition instanceof AndCondition) {
                AndCondition andCondition = (AndCondition) condition;
                Condition arg1 = andCondition.getArg1();
                if (folded.contains(andCondition.getArg1())) {
                    condition = andCondition.getArg2();
                    continue;
                } else if (folded.contains(andCondition.getArg2())) {
                    condition = andCondition.getArg1();
                    continue;
                } else if (andCondition.getArg1() instanceof AndCondition) {
                    arg1 = filterEqualities(andCondition.getArg1(), folded);
                    if (arg1 != null) {
                        condition = new AndCondition(arg1, andCondition.getArg2());
                    } else {
                        condition = andCondition.getArg2();
                    }
                }
                if (andCondition.getArg2() instanceof AndCondition) {
                    // built on the first operand as filtered above
                    Condition filterEq = filterEqualities(andCondition.getArg2(), folded);
                    if (filterEq == null) {
                        condition = arg1;
                    } else if (arg1 == null) {
                        condition = filterEq;
                    } else {
                        condition = new AndCondition(filterEq, arg1);
                    }
                }
            }
            // Any other path ends after one pass; the recursive calls have already handled nested
            // AND operands.
            break;
        }

        // A lone folded equality is dropped as well, so callers may get null meaning no condition.
        if (folded.contains(condition)) {
            condition = null;
        }

        return condition;
    }

    /**
     * Null stands for no constraint, as returned by predicates that cannot be expressed in the
     * query. Under AND a null side is dropped, so A AND null becomes A. Under OR a null side makes
     * the whole OR null, since one unconstrained branch admits everything. A NOT of null is null
     * too, and leaves such as Eq and Like pass through unchanged.
     */
    private Condition optimizeCondition(Set<String> uniqVars, Condition condition) {
        if (condition instanceof AndCondition) {
            AndCondition cond = (AndCondition) condition;
            Condition arg1 = optimizeCondition(uniqVars, cond.getArg1());
            Condition arg2 = optimizeCondition(uniqVars, cond.getArg2());
            if (arg1 == null || arg2 == null) {
                if (arg1 != null) {
                    return arg1;
                } else if (arg2 != null) {
                    return arg2;
                } else {
                    return null;
                }
            }
            return new AndCondition(arg1, arg2);
        } else if (condition instanceof OrCondition) {
            OrCondition cond = (OrCondition) condition;
            Condition arg1 = optimizeCondition(uniqVars, cond.getArg1());
            Condition arg2 = optimizeCondition(uniqVars, cond.getArg2());
            if (arg1 == null || arg2 == null) {
                return null;
            }
            return new OrCondition(arg1, arg2);
        } else if (condition instanceof NotCondition) {
            NotCondition cond = (NotCondition) condition;
            Condition arg = optimizeCondition(uniqVars, cond.getArg());
            if (arg == null) {
                return null;
            } else {
                return new NotCondition(arg);
            }
        }

        return condition;
    }

    /**
     * Counts the subject and object variables of every pattern; positions holding a constant have
     * no variable and are skipped.
     */
    private void countVariableReferences(
            List<PathPattern> path, Map<String,PathPattern> varRefs) {
        for (PathPattern pattern : path) {
            if (pattern.getSubjectVar() != null) {
                countVariableReferences(pattern.getSubjectVar(), pattern, varRefs);
            }
            if (pattern.getObjectVar() != null) {
                countVariableReferences(pattern.getObjectVar(), pattern, varRefs);
            }
        }
    }

    private void countVariableReferences(
            Condition condition, Map<String, Condition> varRefs) {
        // Only Eq and Like leaves name a variable; any other condition, and null, adds nothing.
        if (condition instanceof AndCondition) {
            AndCondition cond = (AndCondition) condition;
            countVariableReferences(cond.getArg1(), varRefs);
            countVariableReferences(cond.getArg2(), varRefs);
        } else if (condition instanceof OrCondition) {
            OrCondition cond = (OrCondition) condition;
            countVariableReferences(cond.getArg1(), varRefs);
            countVariableReferences(cond.getArg2(), varRefs);
        } else if (condition instanceof NotCondition) {
            NotCondition cond = (NotCondition) condition;
            countVariableReferences(cond.getArg(), varRefs);
        } else if (condition instanceof EqCondition) {
            EqCondition cond = (EqCondition) condition;
            countVariableReferences(cond.getVariable(), condition, varRefs);
        } else if (condition instanceof LikeCondition) {
            LikeCondition cond = (LikeCondition) condition;
            countVariableReferences(cond.getVariable(), condition, varRefs);
        }
    }

    // a variable seen more than once is marked with a null reference
    private <T> void countVariableReferences(String var, T ref, Map<String,T> varRefs) {
        // Example: ?v seen in two patterns is first mapped to its pattern, then to null, and
        // filterVariableReferences later drops it.
        varRefs.put(var, varRefs.containsKey(var) ? null: ref);
    }

    /**
     * Leaves only the variables referenced exactly once in the structure that was counted.
     */
    private <T> void filterVariableReferences(Map<String,T> varRefs) {
        Iterator< Map.Entry<String,T> > iter = varRefs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String,T> entry = iter.next();
            if (entry.getValue() == null) {
                iter.remove();
            }
        }
    }
}
