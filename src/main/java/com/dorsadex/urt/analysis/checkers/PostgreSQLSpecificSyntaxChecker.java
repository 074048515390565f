/*
 * Flags entity content that uses PostgreSQL-specific SQL syntax by running a fixed set of named
 * regex subchecks through the shared SubChecker logic. checkEntity rebuilds the subcheck map and
 * passes it, with the configured context line counts, to collectPassedChecksWithKeys. It then
 * wraps the matches in a CheckResult.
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
public class PostgreSQLSpecificSyntaxChecker extends SubChecker implements EntityContentChecker {

  @Autowired
  private CommonEntityChecker commonChecker;

  @Value("${checker.postgresql-checker.enabled:true}")
  private boolean enabled;

  @Value("${checker.postgresql-checker.context.lines.before:5}")
  private int linesBefore;

  @Value("${checker.postgresql-checker.context.lines.after:5}")
  private int linesAfter;

  @Override
  public String getName() {
    return "postgresql-checker";
  }

  @Override
  public CheckResult checkEntity(EntityWithContent entity) {
    // A fresh HashMap is built on every call, so the order in which subchecks run is unspecified.
    Map<String, String> regexSubchecks = createSubchecks();


    Map<String, Optional<String>> passedChecks =
        collectPassedChecksWithKeys(
            entity, regexSubchecks, linesBefore, linesAfter, commonChecker, getName());

    // The flag is true when at least one subcheck matched; the map holds each matching subcheck
    // name with one sample context.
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

    // The dot does not cross line breaks, so select and limit must sit on the same line, in any
    // letter case.
    regexSubchecks.put("select-limit", "(?i)select.*\\blimit\\b");
    // Only the function name ignores case; the parenthesis must follow it directly, so "greatest
    // (a, b)" with a space does not match.
    regexSubchecks.put("greatest", "\\b(?i)greatest(?-i)\\(");
    regexSubchecks.put("least", "\\b(?i)least(?-i)\\(");
    regexSubchecks.put("datetime-functions", "\\b(?i)("
        + "current_date|current_time|current_timestamp|localtime|localtimestamp)(?-i)");

    regexSubchecks.put("datetime-functions-with-params",
            "\\b(?i)("
            + "age|"
            + "clock_timestamp|"
            + "date_part|"
            + "date_trunc|"
            + "extract|"
            + "isfinite|"
            + "justify_days|"
            + "justify_hours|"
            + "justify_interval|"
            + "now|"
            + "statement_timestamp|"
            + "timeofday|"
            + "transaction_timestamp)"
            + "(?-i)\\(");

    return regexSubchecks;
  }
}
