/*
 * Runs the whole program twice against a database seeded here, once per report, and checks the
 * single workbook each run leaves in a fresh temporary folder. The seed builds one process with
 * three steps whose bots include one another, a two-config inclusion loop, runs with and without a
 * step, and two templates of different types. Each test turns the other report off with a
 * command-line property, then readReport turns the workbook into sheet name to rows of cell text
 * so whole rows can be compared.
 */
package com.dorsadex.urt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Runs the program against the platform database stand-in (stubs/platform-db.sh) filled with rows
 * made here, and reads the workbook that it writes.
 */
class UsageReportToolApplicationTest {

    /**
     * JUnit gives each test its own empty folder, which is why readReport can insist on exactly
     * one workbook.
     */
    @TempDir
    File outputFolder;

    @BeforeAll
    static void fillPlatformDatabase() throws IOException {
        // Connection settings come from the same application.properties the program loads, so
        // these rows land in the database it reads.
        Properties settings = PropertiesLoaderUtils.loadAllProperties("application.properties");
        JdbcTemplate db = new JdbcTemplate(new DriverManagerDataSource(settings.getProperty("spring.datasource.url"),
                settings.getProperty("spring.datasource.username"), settings.getProperty("spring.datasource.password")));
        // Every table is emptied first so repeated runs see only the rows inserted below.
        for (String table : Arrays.asList("MachineCampaignSource", "MACHINE_CONFIG", "MachineConfigInclusion",
                "Campaign", "CampaignMap", "Run", "CompositeWorkSetting", "Template")) {
            db.update("delete from " + table);
        }
        db.update("insert into MachineCampaignSource values (?, ?, ?)", 1, "Invoices inbox", 4);
        // Config 10 carries an import and points at source 1; config 11 holds the raw SQL match
        // and is reached only through config 10's inclusion.
        db.batchUpdate("insert into MACHINE_CONFIG values (?, ?, ?, ?)", Arrays.asList(
                new Object[] {10, "invoice-bot", "<robotics-flow>\n import com.dorsadex.internal.Tools;\n</robotics-flow>", 1},
                new Object[] {11, "common-lib", " import com.dorsadex.api.Public;\nJdbcTemplate.class", null},
                new Object[] {12, "loop-a", "a", null},
                new Object[] {13, "loop-b", "b", null}));
        // 10 includes 11, while 12 and 13 include each other, forming the loop the recursion
        // checker reports.
        db.batchUpdate("insert into MachineConfigInclusion values (?, ?)", Arrays.asList(
                new Object[] {10, 11}, new Object[] {12, 13}, new Object[] {13, 12}));
        db.batchUpdate("insert into Campaign values (?, ?, ?)", Arrays.asList(
                new Object[] {100, "Invoice processing", null}, new Object[] {101, "Extract invoice", 10},
                new Object[] {102, "Archive", 12}, new Object[] {103, "Notify", 13}));
        db.batchUpdate("insert into CampaignMap values (?, ?, ?)", Arrays.asList(
                new Object[] {1001, 101, 100}, new Object[] {1002, 102, 100}, new Object[] {1003, 103, 100}));
        // r2 and r3 both ran the Archive step through map 1002, so that step counts 2 with r3 as
        // its latest run; d1 has no map and is counted under no step.
        db.batchUpdate("insert into Run values (?, ?, ?, ?, ?, ?)", Arrays.asList(
                new Object[] {"r1", "root-1", "FINISHED", 100, 1001, "2026-03-01 10:00:07"},
                new Object[] {"r2", "root-2", "FINISHED", 100, 1002, "2026-04-01 11:30:00"},
                new Object[] {"r3", "root-3", "FINISHED", 100, 1002, "2026-05-02 08:15:27"},
                new Object[] {"d1", null, "DRAFT", 100, null, null}));
        db.update("insert into CompositeWorkSetting values (?, ?)", 100, "Invoices");
        db.batchUpdate("insert into Template values (?, ?, ?, ?)", Arrays.asList(
                new Object[] {1, "base bot", "x = now()", "MACHINE"}, new Object[] {2, "report", "now()", "REPORT"}));
    }

    @Test
    void writesContentAnalysisReport() throws IOException {
        // Closing the returned context ends the run; the assertions read a workbook that is
        // already on disk by then.
        SpringApplication.run(UsageReportToolApplication.class,
                "--output.folder=" + outputFolder, "--audit.report.enabled=false").close();

        Map<String, List<List<String>>> sheets = readReport();
        assertEquals(Arrays.asList("Summary", "Bot Configs", "Bot Templates", "Bot Sources"),
                new ArrayList<>(sheets.keySet()));
        List<List<String>> summary = sheets.get("Summary");
        // Config 10's internal import is found once, and r1, the only run of its step, gives the
        // last run.
        assertTrue(summary.contains(Arrays.asList("package-checker", "com.dorsadex.internal.Tools", "1", "2026-03-01 10:00:07")));
        // A disabled checker still gets a summary row, reading DISABLED with an empty key and
        // date.
        assertTrue(summary.contains(Arrays.asList("file-checker", "", "DISABLED", "")));
        List<List<String>> configs = sheets.get("Bot Configs");
        // common-lib has no step of its own; it takes invoice-bot's Extract invoice step and run
        // r1 through the inclusion, and the last cell holds its full content.
        assertTrue(configs.contains(Arrays.asList("raw-sql-checker", "jdbctemplate-class", "11", "common-lib",
                "Invoice processing", "Extract invoice", "2026-03-01 10:00:07", "root-1", "d1", "Invoices", "common-lib",
                " import com.dorsadex.api.Public;\nJdbcTemplate.class")));
        assertTrue(configs.stream().anyMatch(row -> row.get(0).equals("recursion-checker")
                && row.get(11).contains("name=loop-a") && row.get(11).contains("name=loop-b")));
        // The Archive step reaches the loop through config 12, and its latest run r3 fills the run
        // columns.
        assertTrue(configs.stream().anyMatch(row -> row.get(0).equals("recursion-checker")
                && row.subList(5, 8).equals(Arrays.asList("Archive", "2026-05-02 08:15:27", "root-3"))));
        // The whole sheet is compared, so only the MACHINE template gets a row, although the
        // REPORT template holds the same call.
        assertEquals(Arrays.asList(Arrays.asList("Checker", "Checker Key", "Template", "Context"),
                Arrays.asList("postgresql-checker", "datetime-functions-with-params", "base bot", "x = now()")),
                sheets.get("Bot Templates"));
        // The source reaches the step through config 10's source column, and the two leading cells
        // stay empty.
        assertTrue(sheets.get("Bot Sources").contains(
                Arrays.asList("", "", "Invoice processing", "Extract invoice", "Invoices inbox", "4")));
    }

    @Test
    void writesAuditReport() throws IOException {
        SpringApplication.run(UsageReportToolApplication.class,
                "--output.folder=" + outputFolder, "--content.analysis.report.enabled=false").close();

        Map<String, List<List<String>>> sheets = readReport();
        assertEquals(Arrays.asList("Process Audit"), new ArrayList<>(sheets.keySet()));
        // Rows come ordered by process and then step; Notify never ran, so it counts 0 with an
        // empty start.
        assertEquals(Arrays.asList(
                Arrays.asList("Business Process", "BP Step", "Bot Config", "Runs", "Last Run Start"),
                Arrays.asList("Invoice processing", "Archive", "loop-a", "2", "2026-05-02 08:15:27"),
                Arrays.asList("Invoice processing", "Extract invoice", "invoice-bot", "1", "2026-03-01 10:00:07"),
                Arrays.asList("Invoice processing", "Notify", "loop-b", "0", "")),
                sheets.get("Process Audit"));
    }

    private Map<String, List<List<String>>> readReport() throws IOException {
        File[] reports = outputFolder.listFiles((folder, name) -> name.endsWith(".xlsx"));
        assertEquals(1, reports.length);
        // DataFormatter gives each cell's shown text and an empty string for a missing cell, which
        // is why expected rows use empty strings for blanks.
        DataFormatter formatter = new DataFormatter();
        // LinkedHashMap keeps the workbook's sheet order, so comparing key lists above checks the
        // order as well.
        Map<String, List<List<String>>> sheets = new LinkedHashMap<>();
        try (Workbook workbook = WorkbookFactory.create(reports[0])) {
            for (Sheet sheet : workbook) {
                List<List<String>> rows = new ArrayList<>();
                for (Row row : sheet) {
                    List<String> cells = new ArrayList<>();
                    // getLastCellNum is one past the last cell index, so blank cells inside a row
                    // become empty strings; an empty row returns -1 and adds no cells.
                    for (int col = 0; col < row.getLastCellNum(); col++) {
                        cells.add(formatter.formatCellValue(row.getCell(col)));
                    }
                    rows.add(cells);
                }
                sheets.put(sheet.getSheetName(), rows);
            }
        }
        return sheets;
    }
}
