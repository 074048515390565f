/*
 * Flags flow elements that carry a node-id attribute, passing one regex and context settings to
 * CommonEntityChecker.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class NodeIdChecker implements EntityContentChecker {

    @Autowired
    private CommonEntityChecker commonChecker;

    @Value("${checker.node-id-checker.enabled:false}")
    private boolean enabled;
    @Value("${checker.node-id-checker.lines.before:0}")
    private int linesBefore;
    @Value("${checker.node-id-checker.lines.after:0}")
    private int linesAfter;

    @Override
    public String getName() {
        return "node-id-checker";
    }

    @Override
    public CheckResult checkEntity(EntityWithContent entity) {
        // Matches an opening selenium-flow or robotics-flow tag followed later by node-id and an
        // equals sign. The greedy .* does not stop at the tag's end, so a node-id further along
        // can also match.
        String regex = "(<selenium-flow|<robotics-flow).*node-id\\s*=\\s*";
        ContextSettings contextSettings = new ContextSettings(true, linesBefore, linesAfter);
        return commonChecker.checkByRegex(getName(), entity, regex, contextSettings);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
