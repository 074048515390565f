/*
 * Builds table-shaped report sheets, one TableReport per sheet, from content analysis results,
 * plus a separate audit sheet built from raw audit records. prepareReportSheets runs four private
 * builders in a fixed order: summary, bot config, bot template, bot source. It keys each result by
 * a sheet title injected from properties. The analysis builders read checker names and passed
 * results from AnalysisResults, ask BotStepProcessEntryService for execution dates and process
 * entries, and ask CheckerManager for disabled checkers. Each of the four analysis sheets is
 * sorted by its own column list once it has been filled.
 */
package com.dorsadex.urt.report;

import com.dorsadex.urt.analysis.AnalysisResults;
import com.dorsadex.urt.analysis.checkers.CheckResult;
import com.dorsadex.urt.analysis.checkers.CheckerManager;
import com.dorsadex.urt.db.AuditReportData;
import com.dorsadex.urt.db.BotSourceDto;
import com.dorsadex.urt.db.BotStepProcessEntry;
import com.dorsadex.urt.db.ContentAnalysisDataSet;
import com.dorsadex.urt.db.EntityType;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class TableReportService {

    private static final Logger logger = LoggerFactory.getLogger(TableReportService.class);

    /**
     * Last column of both the config and template sheets, filled from the optional context string
     * of each passed check; an empty optional becomes a null cell.
     */
    public static final String COLUMN_CONTEXT = "Context";

    private static final String COLUMN_CHECKER_NAME = "Checker";
    private static final String COLUMN_CHECKER_KEY = "Checker Key";

    private static final String COLUMN_BP_NAME = "Business Process";
    private static final String COLUMN_USE_CASE_NAME = "Use Case";

    private static final String COLUMN_TEMPLATE_NAME = "Template";

    /**
     * Summary columns: one row per checker key with its pass count and formatted last execution,
     * or a placeholder row per checker without results.
     */
    private static final List<String> SHORT_REPORT_COLUMN_NAMES =
            Arrays.asList(COLUMN_CHECKER_NAME, COLUMN_CHECKER_KEY, "Count", "Last Execution");

    /**
     * Rows are positional, so this order must match the argument order used when a config row is
     * built in createBotConfigReportRows.
     */
    private static final List<String> BOT_CONFIG_COLUMNS =
            Arrays.asList(COLUMN_CHECKER_NAME, COLUMN_CHECKER_KEY, "Config Id", "Config Name",
                    COLUMN_BP_NAME, "BP Step Name", "Last Execution",
                    "Instance UUID", "Draft UUID", COLUMN_USE_CASE_NAME, "Included Config",
                    COLUMN_CONTEXT);

    /**
     * Bot source rows leave the first two checker columns null, since these rows come from the
     * data set rather than from any check result.
     */
    private static final List<String> BOT_SOURCE_COLUMNS = Arrays.asList(COLUMN_CHECKER_NAME,
            COLUMN_CHECKER_KEY, COLUMN_BP_NAME, "Bot Step Name", "Bot Source Name", "Number of threads");

    private static final List<String> DETAILED_REPORT_TEMPLATE_COLUMN_NAMES =
            Arrays.asList(COLUMN_CHECKER_NAME, COLUMN_CHECKER_KEY, COLUMN_TEMPLATE_NAME, COLUMN_CONTEXT);

    /**
     * Formats to second precision with a 24-hour clock and no fractional seconds; used for every
     * last-execution cell.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final BotStepProcessEntryService executionService;
    private final CheckerManager checkerManager;

    @Value("${report.sheet.summary.title}")
    private String summarySheetTitle;

    @Value("${report.sheet.bot.config.title}")
    private String configSheetTitle;

    @Value("${report.sheet.bot.template.title}")
    private String templateSheetTitle;

    @Value("${report.sheet.bot.source.title}")
    private String botSourceSheetTitle;

    public TableReportService(BotStepProcessEntryService executionService, CheckerManager checkerManager) {
        this.executionService = executionService;
        this.checkerManager = checkerManager;
    }

    /**
     * LinkedHashMap keeps insertion order, so the sheets come out as summary, config, template,
     * source; if two titles are configured equal, the later sheet replaces the earlier value but
     * keeps the earlier position.
     */
    public Map<String, TableReport> prepareReportSheets(ContentAnalysisDataSet dataSet, AnalysisResults report) {
        Map<String, TableReport> res = new LinkedHashMap<>();
        TableReport summaryReport = prepareSummaryReport(dataSet, report);
        res.put(summarySheetTitle, summaryReport);

        TableReport configReport = prepareBotConfigReport(dataSet, report);
        res.put(configSheetTitle, configReport);

        // Bot Template sheet
        TableReport templateReport = prepareBotTemplateReport(dataSet, report);
        res.put(templateSheetTitle, templateReport);

        // Bot Source sheet
        TableReport botSourceReport = prepareBotSourceReport(dataSet, report);
        res.put(botSourceSheetTitle, botSourceReport);

        return res;
    }

    /**
     * Headers serve twice, as the sheet's column names and as lookup keys into each record, so
     * cell order always follows header order.
     */
    public Map<String, TableReport> prepareAuditReportSheets(AuditReportData auditData) {
        Map<String, TableReport> res = new HashMap<>();
        TableReport report = new TableReport(auditData.getHeaders());
        for (Map<String, Object> auditRecord : auditData.getAuditRecords()) {
            List<?> row = convertToRow(auditData.getHeaders(), auditRecord);
            report.addReportRow(row);
        }
        res.put("Process Audit", report);
        return res;
    }

    /**
     * Combines a row per passed checker key, a placeholder row per checker with no passes, and a
     * row per disabled checker, then sorts all of them.
     */
    private TableReport prepareSummaryReport(ContentAnalysisDataSet dataSet, AnalysisResults analysisResults) {
        TableReport res = new TableReport(SHORT_REPORT_COLUMN_NAMES);

        Set<String> checkerNames = analysisResults.getDistinctCheckerNames();

        for (String checkerName : checkerNames) {
            List<List<?>> rows = getCheckerReportRows(dataSet, analysisResults, checkerName);

            for (List<?> row : rows) {
                res.addReportRow(row);
            }
        }

        // Add disabled checkers
        for (String checkerName : checkerManager.getDisabledCheckerNames()) {
            // DISABLED sits in the Count column; no check is made against names already added
            // above, so a name could appear in both row kinds.
            List<?> row = Arrays.asList(checkerName, null, "DISABLED", null);
            res.addReportRow(row);
        }

        res.sortByColumns(COLUMN_CHECKER_NAME, COLUMN_CHECKER_KEY);

        logger.debug("Prepared report sheet '{}' containing {} rows", summarySheetTitle, res.getRows().size());

        return res;
    }

    /**
     * With no passed results the checker still gets exactly one row, with a null key, a count of 0
     * and a null date, so every analysed checker is visible in the summary.
     */
    private List<List<?>> getCheckerReportRows(ContentAnalysisDataSet dataSet, AnalysisResults analysisResults, String checkerName) {
        Set<CheckResult> passedChecks = analysisResults.getPassedResults(checkerName);

        List<List<?>> rows;

        if (passedChecks.isEmpty()) {
            List<?> row = Arrays.asList(checkerName, null, 0, null);
            rows = Collections.singletonList(row);
        } else {
            rows = convertPassedChecksToReportRows(dataSet, analysisResults, checkerName, passedChecks);
        }

        return rows;
    }

    private List<List<?>> convertPassedChecksToReportRows(ContentAnalysisDataSet dataSet,
                                                          AnalysisResults analysisResults,
                                                          String checkerName,
                                                          Set<CheckResult> checkResults) {
        List<List<?>> rows = new ArrayList<>();

        // Unions the keys over all passed results; the set drops duplicates, so results with keys
        // {A, B} and {B} yield just two rows, A and B.
        Set<String> checkerKeys = checkResults.stream()
                .flatMap(cr -> cr.getPassedChecks().keySet().stream())
                .collect(Collectors.toSet());

        for (String key : checkerKeys) {
            // The count comes from AnalysisResults for the checker and key pair, not from the
            // number of results in this set.
            long count = analysisResults.getPassedCheckCount(checkerName, key);

            Optional<LocalDateTime> lastExecutionDate =
                    executionService.findLastExecutionDate(checkerName, key, dataSet, analysisResults);

            // An empty optional, meaning no known execution, leaves the date cell null instead of
            // failing.
            String formattedDate = lastExecutionDate.map(FORMATTER::format).orElse(null);

            List<?> row = Arrays.asList(checkerName, key, count, formattedDate);
            rows.add(row);
        }

        return rows;
    }

    /**
     * Only passed results whose entity type is BOT_CONFIG are used; each one may expand into
     * several rows through its process entries.
     */
    private TableReport prepareBotConfigReport(ContentAnalysisDataSet dataSet, AnalysisResults analysisResults) {
        // Header
        TableReport res = new TableReport(BOT_CONFIG_COLUMNS);

        // Rows
        Set<String> checkerNames = analysisResults.getDistinctCheckerNames();

        for (String checkerName : checkerNames) {
            Set<CheckResult> configResults =
                    analysisResults.getPassedResultsByType(checkerName, EntityType.BOT_CONFIG);

            for (CheckResult configResult : configResults) {
                List<List<?>> rows = generateConfigReportRows(dataSet, configResult);
                for (List<?> row : rows) {
                    res.addReportRow(row);
                }
            }
        }

        // Sorting by use case last separates rows that share checker, key and business process.
        res.sortByColumns(COLUMN_CHECKER_NAME, COLUMN_CHECKER_KEY, COLUMN_BP_NAME, COLUMN_USE_CASE_NAME);

        logger.debug("Prepared report sheet '{}' containing {} rows", configSheetTitle, res.getRows().size());

        return res;
    }

    /**
     * Builds its rows only from the data set's bot sources; the analysis results parameter is not
     * read here.
     */
    private TableReport prepareBotSourceReport(ContentAnalysisDataSet dataSet, AnalysisResults analysisResults) {

        TableReport res = new TableReport(BOT_SOURCE_COLUMNS);

        for (BotSourceDto dto : dataSet.getBotSources()) {
            List<?> row = Arrays.asList(
                    null, null, dto.getBusinessProcessName(), dto.getBotStepName(), dto.getBotSourceName(), dto.getThreadCount());
            res.addReportRow(row);
        }

        res.sortByColumns(COLUMN_CHECKER_NAME, COLUMN_CHECKER_KEY, COLUMN_BP_NAME, "Bot Step Name");

        logger.debug("Prepared report sheet '{}' containing {} rows", botSourceSheetTitle, res.getRows().size());

        return res;
    }

    /**
     * A config used in N process entries repeats its per-check rows N times, so 2 entries and 3
     * passed keys give 6 rows; with no entry, one set of rows is built with empty process columns.
     */
    private List<List<?>> generateConfigReportRows(ContentAnalysisDataSet dataSet, CheckResult checkResult) {
        long configId = checkResult.getEntity().getId();

        List<BotConfigEntry> processEntries = executionService.getProcessEntriesForConfig(configId, dataSet);

        List<List<?>> rows;

        // The config is not used in any BP step
        boolean configWithoutProcess = processEntries.isEmpty();

        if (configWithoutProcess) {
            rows = createBotConfigReportRows(dataSet, Optional.empty(), checkResult);
        } else {
            rows = new ArrayList<>();
            for (BotConfigEntry entry : processEntries) {
                rows.addAll(createBotConfigReportRows(dataSet, Optional.of(entry), checkResult));
            }
        }
        return rows;
    }

    /**
     * Mirrors the config sheet but keeps only BOT_TEMPLATE results, with no process lookup, so
     * each passed check maps to exactly one row.
     */
    private TableReport prepareBotTemplateReport(ContentAnalysisDataSet dataSet, AnalysisResults report) {

        TableReport res = new TableReport(DETAILED_REPORT_TEMPLATE_COLUMN_NAMES);

        Set<String> checkerNames = report.getDistinctCheckerNames();

        for (String checkerName : checkerNames) {
            Set<CheckResult> templateResults =
                    report.getPassedResultsByType(checkerName, EntityType.BOT_TEMPLATE);

            for (CheckResult templateResult : templateResults) {
                List<List<?>> rows = createTemplateRows(templateResult);
                for (List<?> row : rows) {
                    res.addReportRow(row);
                }
            }
        }

        res.sortByColumns(COLUMN_CHECKER_NAME, COLUMN_CHECKER_KEY, COLUMN_TEMPLATE_NAME);

        logger.debug("Prepared report sheet '{}' containing {} rows", templateSheetTitle, res.getRows().size());

        return res;
    }

    /**
     * Emits one row per passed check entry; when the entry is empty, every process-derived column
     * resolves to null through the Optional chain.
     */
    private List<List<?>> createBotConfigReportRows(ContentAnalysisDataSet dataSet,
                                                    Optional<BotConfigEntry> entry,
                                                    CheckResult checkResult) {
        long configId = checkResult.getEntity().getId();

        // Config data
        String configName = checkResult.getEntity().getName();

        // Process data
        Optional<BotStepProcessEntry> processEntry = entry.map(BotConfigEntry::getProcessEntry);
        String definitionTitle = processEntry.map(BotStepProcessEntry::getDefinitionTitle).orElse(null);
        String stepTitle = processEntry.map(BotStepProcessEntry::getStepTitle).orElse(null);

        // flatMap is needed because the entry's getter already returns an Optional, and nesting it
        // would leave an Optional inside an Optional.
        String formattedDate = processEntry.flatMap(BotStepProcessEntry::getLastExecutionDate)
                .map(FORMATTER::format).orElse(null);

        String instanceUuid = processEntry.flatMap(BotStepProcessEntry::getInstanceUuid).orElse(null);
        String draftUuid = processEntry.flatMap(BotStepProcessEntry::getDraftUuid).orElse(null);
        String useCaseName = processEntry.flatMap(BotStepProcessEntry::getUseCaseName).orElse(null);

        String includedConfigName = null;

        // The included config name is looked up by this result's own config id and only for
        // inclusion executions; that id must be present in the data set's configs, or getName is
        // called on the null that Map.get returns.
        if (entry.isPresent()) {
            includedConfigName = entry.get().isExecutedAsInclusion() ?
                    dataSet.getConfigs().get(configId).getName() : null;
        }

        // Construct rows
        List<List<?>> res = new ArrayList<>();

        for (Map.Entry<String, Optional<String>> checkEntry : checkResult.getPassedChecks().entrySet()) {
            String context = checkEntry.getValue().orElse(null);
            // The id is turned into a string because the row is typed List<String>; the values
            // follow BOT_CONFIG_COLUMNS one for one.
            List<String> row = Arrays.asList(checkResult.getCheckerName(), checkEntry.getKey(), "" + configId, configName,
                    definitionTitle, stepTitle, formattedDate,
                    instanceUuid, draftUuid, useCaseName, includedConfigName, context);
            res.add(row);
        }

        return res;
    }

    /**
     * The entity name is the same for every entry, so all rows of one result share the Template
     * column and differ by key and context.
     */
    private List<List<?>> createTemplateRows(CheckResult templateResult) {
        List<List<?>> res = new ArrayList<>();

        for (Map.Entry<String, Optional<String>> checkEntry : templateResult.getPassedChecks().entrySet()) {
            String context = checkEntry.getValue().orElse(null);
            String name = templateResult.getEntity().getName();
            List<String> row = Arrays.asList(templateResult.getCheckerName(), checkEntry.getKey(), name, context);
            res.add(row);
        }

        return res;
    }

    /**
     * Headers missing from a record give null cells, and record keys that match no header are
     * dropped, so every row has exactly as many cells as there are headers.
     */
    private List<?> convertToRow(List<String> headers, Map<String, Object> auditRecord) {
        List<Object> res = new ArrayList<>();
        for (String header : headers) {
            Object cellValue = auditRecord.get(header);
            res.add(cellValue);
        }
        return res;
    }
}
