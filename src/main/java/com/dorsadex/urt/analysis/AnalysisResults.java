/*
 * Collects the CheckResult objects of an analysis run and answers queries over them, always keyed
 * by checker name. Every query starts from the private stream of results whose checker name
 * matches and whose check passed. Failed results are stored but are never counted or returned.
 */
package com.dorsadex.urt.analysis;

import com.dorsadex.urt.analysis.checkers.CheckResult;
import com.dorsadex.urt.db.EntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AnalysisResults {

    private List<CheckResult> results = new ArrayList<>();

    public void addResult(CheckResult result) {
        results.add(result);
    }

    public Set<String> getDistinctCheckerNames() {
        return results.stream()
                .map(CheckResult::getCheckerName)
                .collect(Collectors.toSet());
    }

    /**
     * Counts passed results, not occurrences: three entities whose passed-check maps each hold the
     * key give 3.
     */
    public long getPassedCheckCount(String checkerName, String key) {
        return getPassedResultsStream(checkerName)
                .filter(cr -> cr.getPassedChecks().containsKey(key))
                .count();
    }

    public Set<CheckResult> getPassedResults(String checkerName) {
        return getPassedResultsStream(checkerName)
                .collect(Collectors.toSet());
    }

    public Set<CheckResult> getPassedResultsByType(String checkerName, EntityType type) {
        return getPassedResultsStream(checkerName)
                .filter(cr -> cr.getEntity().getType() == type)
                .collect(Collectors.toSet());
    }

    private Stream<CheckResult> getPassedResultsStream(String checkerName) {
        return results.stream()
                .filter(cr -> cr.getCheckerName().equals(checkerName))
                .filter(CheckResult::isCheckPassed);
    }
}
