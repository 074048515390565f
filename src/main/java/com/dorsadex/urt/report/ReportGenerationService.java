package com.dorsadex.urt.report;

import com.dorsadex.urt.analysis.AnalysisResults;
import com.dorsadex.urt.analysis.AnalysisService;
import com.dorsadex.urt.analysis.checkers.CheckResult;
import com.dorsadex.urt.db.AuditReportData;
import com.dorsadex.urt.db.ContentAnalysisDataSet;
import com.dorsadex.urt.db.DataRetrievalService;
import com.dorsadex.urt.output.ExcelReportWriter;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Service that provides ability to generate content analysis and audit reports
 */
public class ReportGenerationService {

  private static final Logger logger = LoggerFactory
      .getLogger(ReportGenerationService.class);

  // report name suffix pattern
  private static final DateTimeFormatter FORMATTER = DateTimeFormatter.
      ofPattern("yyyy-MM-dd HH-mm-ss");

  /**
   * Filled by Spring field injection; an instance created with new has all of these null.
   */
  @Autowired
  private DataRetrievalService retrievalService;
  @Autowired
  private AnalysisService analysisService;
  @Autowired
  private ExcelReportWriter reportWriter;
  @Autowired
  private TableReportService reportService;
  @Autowired
  private BotStepProcessEntryService botStepProcessEntryService;

  /**
   * Format pattern taking the timestamp as its first argument and the version number as its
   * second.
   */
  @Value("${output.content.report.file.name}")
  private String contentReportFile;
  @Value("${output.audit.report.file.name}")
  private String auditReportFile;
  @Value("${version.number}")
  private String versionNumber;

  /**
   * It analyzes the content of the retrieved data and also adds configs with recursive inclusions
   * to the results before writing the report
   * @throws IOException if the report file cannot be written
   */
  public void generateContentAnalysisReport() throws IOException {
    ContentAnalysisDataSet dataSet = retrievalService.retrieveDataForContentCheck();
    AnalysisResults report = analysisService.analyzeContent(dataSet);

    // The same data set instance is passed, so later calls with it reuse the cached index.
    BotConfigInclusionIndex index =
        botStepProcessEntryService.buildInclusionIndex(dataSet);

    for(
        Map.Entry<Long, String> configWithRecursion :
        index.getConfigIdsWithRecursion().entrySet()) {
      // Each config with a circular inclusion becomes a passed result of a separate checker, with
      // the logged chain as its Recursion value.
      CheckResult result = new CheckResult(
          dataSet.getConfigs().get(configWithRecursion.getKey()),
          "recursion-checker",
          true);

      result.addPassedCheckKey(
          "Recursion",
          Optional.ofNullable(configWithRecursion.getValue()));

      report.addResult(result);
    }

    // Runs after the recursion results are added, so the sheets include them.
    Map<String, TableReport> reportSheets = reportService.prepareReportSheets(dataSet, report);
    String timestamp = LocalDateTime.now().format(FORMATTER);
    String reportName = String.format(contentReportFile, timestamp, versionNumber);
    reportWriter.writeReport(reportSheets, reportName);
    logger.info("Content report generation was finished");
  }

  /**
   * It writes the report prepared from the retrieved audit data
   * @throws IOException if the report file cannot be written
   */
  public void generateAuditReport() throws IOException {
    AuditReportData auditData = retrievalService.retrieveDataForAuditReport();
    Map<String, TableReport> reportSheets = reportService.prepareAuditReportSheets(auditData);
    String timestamp = LocalDateTime.now().format(FORMATTER);
    String reportName = String.format(auditReportFile, timestamp, versionNumber);
    reportWriter.writeReport(reportSheets, reportName);
    logger.info("Audit report generation was finished");
  }
}
