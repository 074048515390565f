/*
 * Spring configuration that builds the report tool's services, which are wired by parameter type
 * from the application context. The checker package is scanned so that every EntityContentChecker
 * found there is collected into AnalysisService. The data-retrieval bean needs a DataSource bean
 * in the context.
 */
package com.dorsadex.urt.config;

import com.dorsadex.urt.analysis.AnalysisService;
import com.dorsadex.urt.analysis.checkers.CheckerManager;
import com.dorsadex.urt.analysis.checkers.EntityContentChecker;
import com.dorsadex.urt.db.DataRetrievalService;
import com.dorsadex.urt.output.ExcelReportWriter;
import com.dorsadex.urt.report.BotStepProcessEntryService;
import com.dorsadex.urt.report.ReportGenerationService;
import com.dorsadex.urt.report.TableReportService;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
@Lazy
@ComponentScan("com.dorsadex.urt.analysis.checkers")
public class UsageReportConfig {

    @Bean
    public DataRetrievalService dataRetrievalService(DataSource dataSource) {
        return new DataRetrievalService(dataSource);
    }

    @Bean
    public AnalysisService analysisService(List<EntityContentChecker> configAnalyzers) {
        return new AnalysisService(configAnalyzers);
    }

    @Bean
    public BotStepProcessEntryService executionDataService() {
        return new BotStepProcessEntryService();
    }

    @Bean
    public TableReportService tableReportService(BotStepProcessEntryService executionService, CheckerManager checkerManager) {
        return new TableReportService(executionService, checkerManager);
    }

    @Bean
    public ExcelReportWriter reportWriter() {
        return new ExcelReportWriter();
    }

    @Bean
    public ReportGenerationService reportGenerationService() {
        return new ReportGenerationService();
    }
}
