/*
 * Writes a one-column report of 64,001 date cells to a temporary folder and checks only that a
 * file results. The count is one above the 64,000 cell styles an Excel workbook can hold, so the
 * write succeeds only if date cells share styles instead of getting one each.
 */
package com.dorsadex.urt.output;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.urt.report.TableReport;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

class ExcelReportWriterTest {

    @TempDir
    File outputFolder;

    @Test
    void writesMoreDateCellsThanAWorkbookHoldsStyles() throws IOException {
        TableReport report = new TableReport(Collections.singletonList("Last Run Start"));
        for (int row = 0; row < 64_001; row++) {
            report.addReportRow(Collections.singletonList(LocalDateTime.of(2026, 5, 2, 8, 15)));
        }
        ExcelReportWriter writer = new ExcelReportWriter();
        // No Spring context injects the folder here, so it is set by reflection.
        ReflectionTestUtils.setField(writer, "outputFolder", outputFolder);
        assertTrue(writer.writeReport(Collections.singletonMap("Process Audit", report), "audit").isFile());
    }
}
