/*
 * Detects direct MySQL and JDBC access in entity content through three named regex subchecks
 * evaluated by SubChecker. Each matching subcheck adds its name and one context snippet to the
 * result, which is flagged when any subcheck matched.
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
public class RawSqlChecker extends SubChecker implements EntityContentChecker {

  @Autowired
  private CommonEntityChecker commonChecker;

  @Value("${checker.raw-sql-checker.enabled:true}")
  private boolean enabled;

  @Value("${checker.raw-sql-checker.context.lines.before:5}")
  private int linesBefore;

  @Value("${checker.raw-sql-checker.context.lines.after:5}")
  private int linesAfter;


  @Override
  public String getName() {
    return "raw-sql-checker";
  }

  @Override
  public CheckResult checkEntity(EntityWithContent entity) {
    Map<String, String> regexSubchecks = createSubchecks();


    Map<String, Optional<String>> passedChecks =
        collectPassedChecksWithKeys(entity, regexSubchecks, linesBefore, linesAfter, commonChecker, getName());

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

    // Matches fully qualified references into the com.mysql.jdbc package; the escaped dots match
    // only literal dots.
    regexSubchecks.put("mysql-jdbc", "com\\.mysql\\.jdbc\\.");
    regexSubchecks.put("jdbctemplate-class", "JdbcTemplate\\.class");
    regexSubchecks.put("matched-jdbc-url", "jdbc\\:mysql\\:[\\w\\:/]*(mturk|wfdb)");

    return regexSubchecks;
  }


}
