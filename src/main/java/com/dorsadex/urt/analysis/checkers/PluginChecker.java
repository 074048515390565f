/*
 * Reports which configured plugins appear in entity content, searching for each name as an opening
 * tag. It calls RegexTextChecker once per plugin and keeps one context per plugin found.
 * CommonEntityChecker then builds the result from the plugin-name map, and the result passes when
 * any plugin was found.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PluginChecker implements EntityContentChecker {

    @Autowired
    private CommonEntityChecker commonChecker;
    @Autowired
    private RegexTextChecker regexChecker;

    @Value("#{'${checker.plugin-usage-checker.names}'.split(',')}")
    private List<String> pluginNames;
    @Value("${checker.plugin-usage-checker.enabled:true}")
    private boolean enabled;
    @Value("${checker.plugin-usage-checker.context.lines.before:0}")
    private int linesBefore;
    /**
     * Context defaults to one line after the match, unlike the zero defaults in the other
     * checkers.
     */
    @Value("${checker.plugin-usage-checker.context.lines.after:1}")
    private int linesAfter;

    @Override
    public String getName() {
        return "plugin-usage-checker";
    }

    @Override
    public CheckResult checkEntity(EntityWithContent entity) {
        Map<String,String> pluginUsages = new HashMap<>();
        for (String pluginName : pluginNames) {
            ContextSettings contextSettings = new ContextSettings(true, linesBefore, linesAfter);
            // The name goes into the pattern unquoted, so regex characters in a configured name
            // act as regex syntax.
            Map<String, String> occurences = regexChecker.findOccurences(entity.getContent(), "<"+pluginName, contextSettings);
            if(!occurences.isEmpty()) {
                // Only the first context in the map's iteration order is kept, so each plugin
                // yields one key however often it appears.
                String context = occurences.values().iterator().next();
                pluginUsages.put(pluginName, context);
            }
        }
        return commonChecker.buildFromOccurences(getName(), entity, pluginUsages);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
