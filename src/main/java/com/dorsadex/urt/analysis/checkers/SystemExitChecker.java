/*
 * Flags System.exit calls in entity content using CommonEntityChecker's default context settings;
 * it reads no enabled property and is always active.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemExitChecker implements EntityContentChecker {

  @Autowired
  private CommonEntityChecker commonChecker;


  @Override
  public String getName() {
    return "system-exit-checker";
  }

  @Override
  public CheckResult checkEntity(EntityWithContent entity) {
    // No word boundary follows exit, so any identifier that starts with System.exit also matches.
    String regex = "System\\.exit";

    return commonChecker.checkByRegex(getName(), entity, regex);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
