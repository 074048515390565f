/*
 * Drives AnalysisService with hand-made checkers over a data set holding one config with id 1 and
 * one template with id 2. It checks that disabled checkers are skipped, and that a checker
 * throwing on one entity still reports the others.
 */
package com.dorsadex.urt.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.urt.analysis.checkers.CheckResult;
import com.dorsadex.urt.analysis.checkers.EntityContentChecker;
import com.dorsadex.urt.db.BotConfigDto;
import com.dorsadex.urt.db.BotTemplateDto;
import com.dorsadex.urt.db.ContentAnalysisDataSet;
import com.dorsadex.urt.db.EntityWithContent;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AnalysisServiceTest {

    /**
     * Ids 1 and 2 are what the failingId argument below hits or misses; id 0 matches neither, so
     * such a checker passes both entities.
     */
    private final ContentAnalysisDataSet dataSet = new ContentAnalysisDataSet(
            Collections.singletonMap(1L, new BotConfigDto(1, "config", "")), Collections.emptyMap(),
            Collections.emptyList(), Collections.emptyList(),
            Collections.singletonMap(2L, new BotTemplateDto(2, "template", "")));

    /**
     * Passes every entity but the one with the failing id, for which it throws.
     */
    private static EntityContentChecker checker(String name, boolean enabled, long failingId) {
        return new EntityContentChecker() {
            public String getName() {
                return name;
            }

            public CheckResult checkEntity(EntityWithContent entity) {
                if (entity.getId() == failingId) {
                    throw new IllegalStateException("checker failed");
                }
                return new CheckResult(entity, name, true);
            }

            public boolean isEnabled() {
                return enabled;
            }
        };
    }

    @Test
    void disabledCheckerIsNotRun() {
        // Only the enabled checker's name shows up in the results.
        AnalysisService service = new AnalysisService(Arrays.asList(checker("on", true, 0), checker("off", false, 0)));
        assertEquals(Collections.singleton("on"), service.analyzeContent(dataSet).getDistinctCheckerNames());
    }

    @Test
    void failingCheckerLosesOnlyThatResult() {
        // The checker throws for config 1; analyzeContent must not rethrow, and only the
        // template's passed result survives.
        AnalysisService service = new AnalysisService(Collections.singletonList(checker("flaky", true, 1)));
        AnalysisResults results = service.analyzeContent(dataSet);
        assertEquals(Collections.singleton(2L), results.getPassedResults("flaky").stream()
                .map(result -> result.getEntity().getId()).collect(Collectors.toSet()));
    }
}
