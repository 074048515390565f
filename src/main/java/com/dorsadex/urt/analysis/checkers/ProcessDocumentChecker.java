/*
 * Reports entity content that mentions processDocument as a whole word, using CommonEntityChecker
 * with its default context settings; it stays off unless checker.process-document-checker.enabled
 * is true.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ProcessDocumentChecker implements EntityContentChecker {

  @Value("${checker.process-document-checker.enabled:false}")
  private boolean enabled;

  @Autowired
  private CommonEntityChecker commonChecker;

  @Override
  public String getName() {
    return "process-document-checker";
  }

  @Override
  public CheckResult checkEntity(EntityWithContent entity) {
    // The word boundaries keep longer identifiers such as processDocuments from matching.
    String regex = "\\bprocessDocument\\b";

    return commonChecker.checkByRegex(getName(), entity, regex);
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

}
