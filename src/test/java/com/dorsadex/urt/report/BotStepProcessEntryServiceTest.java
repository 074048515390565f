/*
 * Checks how process entries flow down config inclusions: a config inherits the steps of every
 * config that includes it, directly or through others, and a cycle is recorded instead of
 * followed. The last execution date of a checker key is the latest over those inherited steps. The
 * fixture holds five configs, with entries only on 1 and 2.
 */
package com.dorsadex.urt.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.urt.analysis.AnalysisResults;
import com.dorsadex.urt.analysis.checkers.CheckResult;
import com.dorsadex.urt.db.BotConfigDto;
import com.dorsadex.urt.db.BotStepProcessEntry;
import com.dorsadex.urt.db.ConfigInclusion;
import com.dorsadex.urt.db.ContentAnalysisDataSet;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BotStepProcessEntryServiceTest {

    private static final LocalDateTime JANUARY = LocalDateTime.of(2026, 1, 5, 10, 0);
    private static final LocalDateTime FEBRUARY = LocalDateTime.of(2026, 2, 5, 10, 0);

    private final BotStepProcessEntryService service = new BotStepProcessEntryService();
    /**
     * JANUARY and FEBRUARY differ, so the latest-date test can tell which entry won.
     */
    private final BotStepProcessEntry topEntry = new BotStepProcessEntry(1, "Process", "Top step", Optional.of(JANUARY));
    private final BotStepProcessEntry middleEntry = new BotStepProcessEntry(2, "Process", "Middle step", Optional.of(FEBRUARY));
    private final Map<Long, BotConfigDto> configs = new HashMap<>();
    private final Map<Long, Set<BotStepProcessEntry>> entries = new HashMap<>();

    BotStepProcessEntryServiceTest() {
        for (long id = 1; id <= 5; id++) {
            configs.put(id, new BotConfigDto(id, "config-" + id, ""));
        }
        entries.put(1L, Collections.singleton(topEntry));
        entries.put(2L, Collections.singleton(middleEntry));
    }

    /**
     * Config 1 includes 2, which includes 3; configs 4 and 5 include each other.
     */
    private ContentAnalysisDataSet dataSet() {
        // Config 3 has no entries of its own, and neither config in the 4 and 5 loop has any.
        List<ConfigInclusion> inclusions = Arrays.asList(new ConfigInclusion(1, 2), new ConfigInclusion(2, 3),
                new ConfigInclusion(4, 5), new ConfigInclusion(5, 4));
        return new ContentAnalysisDataSet(configs, entries, inclusions, Collections.emptyList(), Collections.emptyMap());
    }

    @Test
    void configInheritsEntriesOfItsIncludersTransitively() {
        List<BotConfigEntry> configEntries = service.getProcessEntriesForConfig(3, dataSet());
        // Compared as a set because list order is not asserted; config 3 gets the middle entry
        // from 2 and the top entry from 1 by way of 2.
        assertEquals(new HashSet<>(Arrays.asList(topEntry, middleEntry)),
                new HashSet<>(Arrays.asList(configEntries.get(0).getProcessEntry(), configEntries.get(1).getProcessEntry())));
        assertTrue(configEntries.get(0).isExecutedAsInclusion() && configEntries.get(1).isExecutedAsInclusion());
    }

    @Test
    void circularInclusionIsRecordedWhereItCloses() {
        BotConfigInclusionIndex index = service.buildInclusionIndex(dataSet());
        // The loop is listed once, under 4, and not again under 5.
        assertEquals(Collections.singleton(4L), index.getConfigIdsWithRecursion().keySet());
        // Config 5 is still in the index, holding an empty set, since no config in the loop
        // carries entries.
        assertEquals(Collections.emptySet(), index.getProcessEntriesWithInclusions().get(5L));
    }

    @Test
    void lastExecutionIsTheLatestOverInheritedEntries() {
        AnalysisResults results = new AnalysisResults();
        CheckResult result = new CheckResult(configs.get(3L), "checker", true);
        result.addPassedCheckKey("key", Optional.empty());
        results.addResult(result);
        // Config 3 passes with the key, and of its inherited JANUARY and FEBRUARY entries the
        // later one is returned.
        assertEquals(Optional.of(FEBRUARY), service.findLastExecutionDate("checker", "key", dataSet(), results));
    }
}
