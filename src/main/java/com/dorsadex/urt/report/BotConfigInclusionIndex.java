/*
 * Holds a built inclusion index: each config id mapped to the process entries that use it, plus
 * each config found on a circular inclusion mapped to the chain text logged for it.
 */
package com.dorsadex.urt.report;

import com.dorsadex.urt.db.BotStepProcessEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
@Getter
public class BotConfigInclusionIndex {
  /**
   * Key is the config met again on its own walk path.
   */
  private final HashMap<Long, String> configIdsWithRecursion;
  // bot config id to all its usages either directly or indirectly through other configs
  private final Map<Long, Set<BotStepProcessEntry>> processEntriesWithInclusions;

  BotConfigInclusionIndex(Map<Long, Set<BotStepProcessEntry>> processEntriesWithInclusions,
      HashMap<Long, String> configIdsWithRecursion) {
    this.configIdsWithRecursion = configIdsWithRecursion;
    this.processEntriesWithInclusions = processEntriesWithInclusions;
  }
}
