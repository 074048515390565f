/*
 * Maps each bot config to the process entries that run it, directly or through configs that
 * include it, and answers lookups from that map. The map is built once per data set object: a
 * depth-first walk climbs from each config to its includers, storing finished sets in a memo and
 * the current chain on a stack. A repeat pass then patches sets that circular inclusions cut
 * short. Both lookup methods go through buildInclusionIndex, so the first query on a data set pays
 * for the build.
 */
package com.dorsadex.urt.report;

import com.dorsadex.urt.analysis.AnalysisResults;
import com.dorsadex.urt.analysis.checkers.CheckResult;
import com.dorsadex.urt.db.BotConfigDto;
import com.dorsadex.urt.db.BotStepProcessEntry;
import com.dorsadex.urt.db.ConfigInclusion;
import com.dorsadex.urt.db.ContentAnalysisDataSet;
import com.dorsadex.urt.db.EntityType;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that provides last execution of bot configs taking into account inclusions
 */
public class BotStepProcessEntryService {

  /**
   * Keyed by object identity, so a data set equal in content but a different object is built
   * again.
   */
  private Map<ContentAnalysisDataSet, BotConfigInclusionIndex> containingProcessIndexCache =
      new IdentityHashMap<>();
  private static final Logger logger = LoggerFactory.getLogger(BotStepProcessEntryService.class);

  public BotConfigInclusionIndex buildInclusionIndex(ContentAnalysisDataSet dataSet) {
    return containingProcessIndexCache
        .computeIfAbsent(dataSet, this::buildProcessEntryWithInclusionsIndex);
  }

  public Optional<LocalDateTime> findLastExecutionDate(
      String passedCheckerName,
      String key,
      ContentAnalysisDataSet dataSet,
      AnalysisResults report) {

    Map<Long, Set<BotStepProcessEntry>> botEntriesIndex =
        buildInclusionIndex(dataSet).getProcessEntriesWithInclusions();

    Set<CheckResult> passedConfigResults =
        report.getPassedResultsByType(passedCheckerName, EntityType.BOT_CONFIG);

    // Only configs whose passed check holds the key count; each gives the latest date among its
    // entries, then the latest across configs wins. E.g. configs whose latest dates are t1 and t3
    // give t3; entries without a date are skipped, and if none remain the result is empty.
    Optional<LocalDateTime> res = passedConfigResults
        .stream()
        .filter(cr -> cr.getPassedChecks().containsKey(key))
        .map(cr -> cr.getEntity().getId())
        .map(botEntriesIndex::get)
        .map(this::getMaxExecutionDate)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .max(LocalDateTime::compareTo);
    return res;
  }

  public List<BotConfigEntry> getProcessEntriesForConfig(
      long configId, ContentAnalysisDataSet dataSet) {
    Map<Long, Set<BotStepProcessEntry>> botEntriesIndex =
        buildInclusionIndex(dataSet).getProcessEntriesWithInclusions();

    List<BotConfigEntry> res = new ArrayList<>();

    // Every config id of the data set has a set here, empty if nothing runs it; each entry is
    // paired with the queried id so BotConfigEntry can tell inclusion use apart.
    Set<BotStepProcessEntry> processEntries = botEntriesIndex.get(configId);

    for (BotStepProcessEntry processEntry : processEntries) {
      BotConfigEntry configEntry = new BotConfigEntry(configId, processEntry);
      res.add(configEntry);
    }
    return res;
  }

  BotConfigInclusionIndex buildProcessEntryWithInclusionsIndex(ContentAnalysisDataSet dataSet) {
    // bot config id to list of ids of bot configs which include it
    Map<Long, Set<Long>> revertedInclusionIndex = dataSet
        .getInclusions()
        .stream()
        .collect(Collectors.groupingBy(
            ConfigInclusion::getIncludedId,
            Collectors.mapping(ConfigInclusion::getIncluderId, Collectors.toSet())));

    State state = new State(revertedInclusionIndex, dataSet.getProcessEntries(), dataSet.getConfigs());

    // bot config id to all its usages either directly or indirectly through other configs
    Map<Long, Set<BotStepProcessEntry>> result = dataSet
        .getConfigs().keySet().stream()
        .collect(Collectors.toMap(
            id -> id,
            id -> calculateDirectEntriesRecursively(id, state)
        ));

    // A circular inclusion cuts its walk short, so a config on it may lack the entries of configs
    // further round the cycle: each set takes its includers' entries until no set changes.
    boolean changed = !state.configIdsWithRecursion.isEmpty();
    while (changed) {
      changed = false;
      // Values of result are these same memo set objects, so growing a memo set here grows the
      // returned index too.
      for (Map.Entry<Long, Set<BotStepProcessEntry>> memoEntry : state.memo.entrySet()) {
        for (Long includerId : revertedInclusionIndex.getOrDefault(memoEntry.getKey(), Collections.emptySet())) {
          // E.g. with configs 1 and 2 including each other, the walk from 1 leaves 2 with only its
          // own entries; here 2 takes in 1's set, and a sweep with no growth ends the loop.
          changed |= memoEntry.getValue().addAll(state.memo.get(includerId));
        }
      }
    }
    return new BotConfigInclusionIndex(result, state.configIdsWithRecursion);
  }

  private Optional<LocalDateTime> getMaxExecutionDate(Set<BotStepProcessEntry> containingProcesses) {
    return containingProcesses
        .stream()
        .map(BotStepProcessEntry::getLastExecutionDate)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .max(LocalDateTime::compareTo);
  }

  /**
   * Returns the entries of configId plus, through recursion, those of every config that includes
   * it, directly or further up.
   */
  private Set<BotStepProcessEntry> calculateDirectEntriesRecursively(long configId, State state) {

    Set<BotStepProcessEntry> res = state.memo.get(configId);
    if (res != null) {
      return res;
    }

    // A config met again on the current path closes a cycle: it is logged and adds nothing to this
    // walk, and is not memoised here since its own call is still open.
    if (state.currentPath.contains(configId)) {
      logCircularReference(configId, state);
      return Collections.emptySet();
    }

    state.currentPath.push(configId);

    // getting all entries that originally use current config
    Set<BotStepProcessEntry> directEntries = state.directEntries
        .getOrDefault(configId, Collections.emptySet());

    // building inclusion tree recursively and
    // add inherited lower level entries to current config entries
    Set<Long> includerIds = state.revertedInclusionIndex
        .getOrDefault(configId, Collections.emptySet());

    Set<BotStepProcessEntry> processEntries = includerIds
        .stream()
        .map(id -> calculateDirectEntriesRecursively(id, state))
        .flatMap(Collection::stream)
        .collect(Collectors.toSet());

    processEntries.addAll(directEntries);

    state.memo.put(configId, processEntries);
    // Pop only after storing, so the stack stays the chain of open calls that the cycle check and
    // log read.
    state.currentPath.pop();
    return processEntries;
  }

  private void logCircularReference(long configId, State state) {
    String circularPath = "";
    // The stack iterates bottom to top and each name is prepended, so with path [1, 2] reaching 1
    // again the text reads config 1, includes -> 2, includes -> 1, each line including the next.
    for (Long includedConfigId : state.currentPath) {
      circularPath = "\n includes -> " + state.configs.get(includedConfigId) + circularPath;
    }
    circularPath  = state.configs.get(configId)  + circularPath;
    logger.warn("Circular reference found in bot config inclusion:\n{}", circularPath);
    state.configIdsWithRecursion.put(configId, circularPath);
  }

  private static class State {
    final Map<Long, Set<Long>> revertedInclusionIndex;
    final Map<Long, Set<BotStepProcessEntry>> directEntries;
    final Map<Long, BotConfigDto> configs;
    final Stack<Long> currentPath = new Stack<>();
    public HashMap<Long, String> configIdsWithRecursion = new HashMap<>();
    Map<Long, Set<BotStepProcessEntry>> memo = new HashMap<>();

    public State(
        Map<Long, Set<Long>> revertedInclusionIndex,
        Map<Long, Set<BotStepProcessEntry>> directEntries,
        Map<Long, BotConfigDto> configs) {

      this.revertedInclusionIndex = revertedInclusionIndex;
      this.directEntries = directEntries;
      this.configs = configs;
    }
  }

}
