/*
 * Checks that TableReport refuses rows whose width differs from its two columns, and sorts rows by
 * named columns, throwing on an unknown column name.
 */
package com.dorsadex.urt.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TableReportTest {

    private final TableReport report = new TableReport(Arrays.asList("Name", "Key"));

    @Test
    void rowOfWrongWidthIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> report.addReportRow(Arrays.asList("only one")));
    }

    @Test
    void sortPutsNullsFirstAndOrdersByFirstDifferingColumn() {
        report.addReportRow(Arrays.asList("b", "a"));
        report.addReportRow(Arrays.asList("a", "z"));
        report.addReportRow(Arrays.asList(null, "z"));
        report.addReportRow(Arrays.asList("a", "b"));
        // Nulls sort before any value, and the two rows starting with a are ordered by Key, so b
        // comes before z.
        report.sortByColumns("Name", "Key");
        assertEquals(Arrays.asList(Arrays.asList(null, "z"), Arrays.asList("a", "b"), Arrays.asList("a", "z"),
                Arrays.asList("b", "a")), report.getRows());
    }

    @Test
    void unknownColumnThrowsAndKeepsRowOrder() {
        report.addReportRow(Arrays.asList("b", "a"));
        report.addReportRow(Arrays.asList("a", "b"));
        List<List<?>> before = Arrays.asList(Arrays.asList("b", "a"), Arrays.asList("a", "b"));
        // Missing is not a column, so the call throws and the rows keep the order they were added
        // in.
        assertThrows(IllegalArgumentException.class, () -> report.sortByColumns("Key", "Missing"));
        assertEquals(before, report.getRows());
    }
}
