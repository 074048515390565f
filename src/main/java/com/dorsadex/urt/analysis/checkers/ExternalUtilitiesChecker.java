/*
 * Flags code that launches external processes, using three labelled regex sub-checks run through
 * SubChecker's helper. The result passes if that helper returns any passed check, and its map is
 * taken as the helper returns it.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ExternalUtilitiesChecker extends SubChecker implements EntityContentChecker {

    /**
     * This switch is the bare checker key with no .enabled suffix, and the context keys have no
     * lines segment, unlike the other checkers.
     */
    @Value("${checker.external-utilities-checker:false}")
    private boolean enabled;
    @Value("${checker.external-utilities-checker.before:0}")
    private int linesBefore;
    @Value("${checker.external-utilities-checker.after:0}")
    private int linesAfter;

    @Autowired
    private CommonEntityChecker commonChecker;

    @Override
    public String getName() {
        return "external-utilities-checker";
    }

    @Override
    public CheckResult checkEntity(EntityWithContent entity) {
        // The sub-check map is rebuilt on each call, with labels as keys and patterns as values.
        Map<String, String> regexSubchecks = createSubchecks();
        Map<String, Optional<String>> passedChecks = collectPassedChecksWithKeys(entity, regexSubchecks, linesBefore, linesAfter, commonChecker, getName());
        CheckResult res = new CheckResult(entity, getName(), !passedChecks.isEmpty());
        res.setPassedChecks(passedChecks);
        return res;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    private Map<String, String> createSubchecks() {
        Map<String, String> regexSubchecks = new HashMap<>();
        regexSubchecks.put("ExternalUtilities using Runtime", "Runtime\\s*.\\s*getRuntime\\s*\\(");
        regexSubchecks.put("ExternalUtilities using ProcessBuilder", "new\\s+ProcessBuilder\\s*\\(");
        // The unescaped dot matches any character, and the bracket class accepts a single quote, a
        // double quote or a pipe before it.
        regexSubchecks.put("ExternalUtilities using Groovy execute", "['|\"]\\s*.\\s*execute\\s*\\(");
        return regexSubchecks;
    }

}
