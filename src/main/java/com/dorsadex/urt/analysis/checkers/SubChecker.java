/*
 * Shared logic for checkers that bundle several named regex subchecks. Each regex runs through
 * CommonEntityChecker.checkByRegex with the same checker name and context line counts, and the
 * matches are merged into one map from subcheck name to a sample context.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

abstract public class SubChecker {

  /**
   * A subcheck that does not pass adds no entry, so an empty map means nothing matched; if two
   * entries share a key, the merge function keeps the first.
   */
  public Map<String, Optional<String>> collectPassedChecksWithKeys(
      EntityWithContent entity,
      Map<String, String> regexSubchecks,
      int linesBefore,
      int linesAfter,
      CommonEntityChecker commonChecker,
      String checkerName) {
    Map<String, Optional<String>> passedChecks =
        regexSubchecks
            .entrySet()
            .stream()
            .map(subcheckRegex -> createSubcheckContext(entity, subcheckRegex.getKey(),
                subcheckRegex.getValue(), linesBefore, linesAfter, commonChecker, checkerName))
            .map(Map::entrySet)
            .flatMap(Collection::stream)
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (v1, v2) -> v1));


    return passedChecks;
  }

  private Map<String, Optional<String>> createSubcheckContext(
      EntityWithContent entity,
      String checkerKey,
      String regex, int linesBefore, int linesAfter,
      CommonEntityChecker commonChecker,
      String checkerName) {
    // The map holds zero or one entry so that the caller can flatten every subcheck's outcome into
    // one stream.
    Map<String, Optional<String>> passedChecks = new HashMap<>();

    ContextSettings settings = new ContextSettings(true, linesBefore, linesAfter);
    CheckResult subcheckResult = commonChecker.checkByRegex(checkerName, entity, regex, settings);
    if (subcheckResult.isCheckPassed()) {
      passedChecks.put(checkerKey, subcheckResult.getAnyPassedContext());
    }

    return passedChecks;
  }
}
