/*
 * Boots a Spring Boot command-line application that, once the context is up, generates up to two
 * reports through ReportGenerationService. Each report has its own required boolean property that
 * switches it on. When both are on, the content analysis report always runs before the audit
 * report.
 */
package com.dorsadex.urt;

import com.dorsadex.urt.report.ReportGenerationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Only com.dorsadex.urt.config is component-scanned, so beans from other packages are registered
 * only if that package brings them in.
 */
@SpringBootApplication(scanBasePackages = "com.dorsadex.urt.config")
public class UsageReportToolApplication implements CommandLineRunner {

    private static final Logger logger = LoggerFactory.getLogger(UsageReportToolApplication.class);

    @Autowired
    private ReportGenerationService reportGenerationService;

    @Value("${content.analysis.report.enabled}")
    private boolean contentAnalysisEnabled;
    @Value("${audit.report.enabled}")
    private boolean auditEnabled;

    public static void main(String[] args) {
        SpringApplication.run(UsageReportToolApplication.class, args);
    }

    /**
     * Each report has its own try block. A failure in the content analysis report is logged and
     * the audit report still runs; exceptions never escape this method.
     */
    public void run(String... args) throws Exception {
        if (contentAnalysisEnabled) {
            try {
                reportGenerationService.generateContentAnalysisReport();
            } catch (Exception e) {
                logger.error("Failed to generate content analysis report", e);
            }
        }
        if (auditEnabled) {
            try {
                reportGenerationService.generateAuditReport();
            } catch (Exception e) {
                logger.error("Failed to generate audit report", e);
            }
        }
    }
}
