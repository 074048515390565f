/*
 * Holds the outcome of one checker on one entity: the pass flag plus a map from matched key to an
 * optional context snippet. @Data makes equals and hashCode cover all four fields, including the
 * mutable map.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public class CheckResult {
    private final EntityWithContent entity;
    private final String checkerName;
    private final boolean checkPassed;
    private Map<String, Optional<String>> passedChecks = new HashMap<>();

    public void addPassedCheckKey(String key, Optional<String> context){
        passedChecks.put(key, context);
    }

    /**
     * Builds a new result instead of changing this one, and recomputes the flag from the kept
     * entries. With keys a and b and a filter keeping only a, the copy passes with one entry;
     * keeping none gives a failed result.
     */
    public CheckResult filterCheckerKeys(Predicate<String> filter) {
        Map<String, Optional<String>> filteredChecks = passedChecks.entrySet().stream()
                .filter(entry -> filter.test(entry.getKey()))
                .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));
        CheckResult res = new CheckResult(this.entity, this.checkerName, !filteredChecks.isEmpty());
        res.setPassedChecks(filteredChecks);
        return res;
    }

    /**
     * Throws on a failed result; for a passed one, returns the context of whichever entry the
     * map's iterator yields first.
     */
    public Optional<String> getAnyPassedContext() {
        if(!checkPassed) throw new IllegalStateException("Check was not passed");
        return passedChecks.values().iterator().next();
    }
}
