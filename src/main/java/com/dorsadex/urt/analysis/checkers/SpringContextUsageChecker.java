/*
 * Finds bean lookups through ApplicationContextProvider.getContext().getBean(...) in entity
 * content and reports them via CommonEntityChecker with configurable context lines; it is on by
 * default.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SpringContextUsageChecker implements EntityContentChecker {

  @Autowired
  private CommonEntityChecker commonChecker;

  @Value("${checker.spring-context-usage.enabled:true}")
  private boolean enabled;

  @Value("${checker.spring-context-usage.context.lines.before:5}")
  private int linesBefore;

  @Value("${checker.spring-context-usage.context.lines.after:5}")
  private int linesAfter;

  @Override
  public String getName() {
    return "spring-context-usage";
  }

  @Override
  public CheckResult checkEntity(EntityWithContent entity) {
    // The named group key captures the getBean argument, which may contain only letters and dots.
    // So MyService.class matches, but a quoted name or an argument with digits does not.
    // RegexTextChecker.findOccurences keys its results by this group.
    String regex = "ApplicationContextProvider.getContext\\(\\).getBean\\(" +
            "(?<key>[A-Za-z.]*)" +
            "\\)";
    ContextSettings contextSettings = new ContextSettings(true, linesBefore, linesAfter);

    return commonChecker.checkByRegex(getName(), entity, regex, contextSettings);
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

}
