/*
 * Flags selenium-flow or robotics-flow elements that set a username attribute, delegating the
 * search to CommonEntityChecker with configurable context lines; it is off unless its enabled
 * property is set.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class QuotasChecker implements EntityContentChecker {

  @Autowired
  private CommonEntityChecker commonChecker;

  @Value("${checker.quotas-checker.enabled:false}")
  private boolean enabled;

  @Value("${checker.quotas-checker.lines.before:0}")
  private int linesBefore;

  @Value("${checker.quotas-checker.lines.after:0}")
  private int linesAfter;


  @Override
  public String getName() {
    return "quotas-checker";
  }

  @Override
  public CheckResult checkEntity(EntityWithContent entity) {
    // The tag and username= must be on the same line, because the dot does not match line breaks;
    // whitespace around the equals sign is allowed.
    String regex = "(<selenium-flow|<robotics-flow)" +
            ".*username\\s*=\\s*";
    ContextSettings contextSettings = new ContextSettings(true, linesBefore, linesAfter);

    return commonChecker.checkByRegex(getName(), entity, regex, contextSettings);
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

}
