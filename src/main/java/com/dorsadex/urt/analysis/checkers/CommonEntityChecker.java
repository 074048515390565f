/*
 * Turns regex matches in an entity's content into a CheckResult, delegating the search to
 * RegexTextChecker and the result building to buildFromOccurences. The two checkByRegex overloads
 * differ only in whether ContextSettings are passed on to the search.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommonEntityChecker {

    @Autowired
    private RegexTextChecker regexChecker;

    public CheckResult checkByRegex(String checkerName, EntityWithContent entity, String regex) {
        Map<String, String> occurences = regexChecker.findOccurences(entity.getContent(), regex);
        return buildFromOccurences(checkerName, entity, occurences);
    }

    public CheckResult checkByRegex(String checkerName, EntityWithContent entity, String regex, ContextSettings contextSettings) {
        Map<String, String> occurences = regexChecker.findOccurences(entity.getContent(), regex, contextSettings);
        return buildFromOccurences(checkerName, entity, occurences);
    }

    /**
     * The result passes when at least one occurrence exists. Each occurrence key becomes a
     * passed-check key, and a null value becomes an empty Optional.
     */
    public CheckResult buildFromOccurences(String checkerName, EntityWithContent entity, Map<String, String> occurences) {
        CheckResult res = new CheckResult(entity, checkerName, !occurences.isEmpty());
        for (Map.Entry<String, String> entry : occurences.entrySet()) {
            res.addPassedCheckKey(entry.getKey(), Optional.ofNullable(entry.getValue()));
        }
        return res;
    }
}
