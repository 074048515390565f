/*
 * Reports the names of checkers that are switched off. It takes every EntityContentChecker bean
 * unfiltered, whereas AnalysisService keeps only enabled ones. The names come out as a set, so two
 * checkers sharing a name appear once.
 */
package com.dorsadex.urt.analysis.checkers;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class CheckerManager {

    private final List<EntityContentChecker> entityAnalyzers;

    public CheckerManager(List<EntityContentChecker> entityAnalyzers) {
        this.entityAnalyzers = entityAnalyzers;
    }

    public Set<String> getDisabledCheckerNames() {
        return entityAnalyzers.stream()
                .filter(ch -> !ch.isEnabled())
                .map(EntityContentChecker::getName)
                .collect(Collectors.toSet());
    }
}
