/*
 * Loads every checker bean from the checkers package into a small Spring context with fixed
 * properties. It then checks how regex matches become keys and context text, how the package
 * checker filters imports by included and excluded prefixes, and which sub-check keys the raw SQL
 * checker reports.
 */
package com.dorsadex.urt.analysis.checkers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dorsadex.urt.db.BotConfigDto;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.ReflectionTestUtils;

@SpringJUnitConfig(CheckersTest.Checkers.class)
@TestPropertySource(properties = {
        "analysis.context.surrounding.lines=0",
        "analysis.checker.context.enabled=true",
        "checker.package-checker.included.packages=com.dorsadex",
        "checker.package-checker.excluded.packages=com.dorsadex.api",
        "checker.plugin-usage-checker.names=robotics-flow"})
class CheckersTest {

    @ComponentScan("com.dorsadex.urt.analysis.checkers")
    static class Checkers {
    }

    // Tests below expect one line on each side of the match, clipped at the text's first and last
    // line.
    private static final ContextSettings ONE_LINE_AROUND = new ContextSettings(true, 1, 1);

    @Autowired
    private RegexTextChecker regexChecker;
    @Autowired
    private PackageChecker packageChecker;
    @Autowired
    private RawSqlChecker rawSqlChecker;

    @Test
    void contextTakesLinesAroundTheMatchWithinTheText() {
        String text = "a\nb\nc\nd";
        // With no named key group every match falls under the empty key; a match on the first or
        // last line gets only the neighbour that exists.
        assertEquals(Collections.singletonMap("", "a\nb\nc"), regexChecker.findOccurences(text, "b", ONE_LINE_AROUND));
        assertEquals(Collections.singletonMap("", "a\nb"), regexChecker.findOccurences(text, "a", ONE_LINE_AROUND));
        assertEquals(Collections.singletonMap("", "c\nd"), regexChecker.findOccurences(text, "d", ONE_LINE_AROUND));
    }

    @Test
    void contextOfCrlfLineLosesCarriageReturn() {
        // The text uses CRLF endings, yet the context line comes back without its carriage return.
        assertEquals(Collections.singletonMap("", "b"),
                regexChecker.findOccurences("a\r\nb\r\nc", "b", new ContextSettings(true, 0, 0)));
    }

    @Test
    void keyGroupGivesOneKeyPerDistinctMatch() {
        // The named group key gives the map key, so the two foo matches collapse into one entry,
        // and the bar entry holds its own line.
        Map<String, String> occurences =
                regexChecker.findOccurences("x foo\ny bar\nz foo", "(?<key>foo|bar)", new ContextSettings(true, 0, 0));
        assertEquals(2, occurences.size());
        assertEquals("y bar", occurences.get("bar"));
    }

    @Test
    void disabledContextReadsDisabled() {
        // The checker is a singleton in a context that Spring caches and shares, so the finally
        // block puts the flag back for the other tests.
        ReflectionTestUtils.setField(regexChecker, "contextEnabled", false);
        try {
            assertEquals(Collections.singletonMap("", "DISABLED"), regexChecker.findOccurences("a\nb", "b", ONE_LINE_AROUND));
        } finally {
            ReflectionTestUtils.setField(regexChecker, "contextEnabled", true);
        }
    }

    @Test
    void packageCheckerKeepsIncludedAndDropsExcludedPackages() {
        CheckResult result = packageChecker.checkEntity(
                new BotConfigDto(1, "bot", " import com.dorsadex.internal.Tools;\n import com.dorsadex.api.Public;"));
        // The internal import passes; the api import matches the included prefix but is excluded.
        assertEquals(Collections.singleton("com.dorsadex.internal.Tools"), result.getPassedChecks().keySet());

        CheckResult excludedOnly = packageChecker.checkEntity(new BotConfigDto(2, "bot", " import com.dorsadex.api.Public;"));
        // With every import excluded the check fails and keeps no keys.
        assertFalse(excludedOnly.isCheckPassed());
        assertEquals(Collections.emptyMap(), excludedOnly.getPassedChecks());
    }

    @Test
    void subCheckerKeysOnlyMatchingSubchecksWithTheirContext() {
        String content = "a\nJdbcTemplate.class\nb";
        CheckResult result = rawSqlChecker.checkEntity(new BotConfigDto(1, "bot", content));
        // Only the sub-check that matched appears, keyed by its name, and its context is the whole
        // three-line content.
        assertEquals(Collections.singletonMap("jdbctemplate-class", Optional.of(content)), result.getPassedChecks());
    }
}
