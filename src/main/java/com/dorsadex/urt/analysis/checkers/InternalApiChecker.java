/*
 * Flags content that refers to certain REST paths, capturing configurable context lines around
 * each match through CommonEntityChecker.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class InternalApiChecker implements EntityContentChecker {

    @Autowired
    private CommonEntityChecker commonChecker;

    @Value("${checker.internal-api-usage.enabled:false}")
    private boolean enabled;
    @Value("${checker.internal-api-usage.before:0}")
    private int linesBefore;
    @Value("${checker.internal-api-usage.after:0}")
    private int linesAfter;

    @Override
    public String getName() {
        return "internal-api-usage";
    }

    @Override
    public CheckResult checkEntity(EntityWithContent entity) {
        // A listed path segment matches only when /internal/ does not appear anywhere after it.
        // The leading and trailing .* widen the match around the path.
        String regex = ".*/(v2/workfusion|v1/(bps|runs|packages|secrets-vault|health-check))(?!.*(?:/internal/)).*";
        ContextSettings contextSettings = new ContextSettings(true, linesBefore, linesAfter);
        return commonChecker.checkByRegex(getName(), entity, regex, contextSettings);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
