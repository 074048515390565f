/*
 * Loads data from a relational database for two consumers, through a JdbcTemplate built on the
 * injected DataSource. retrieveDataForContentCheck runs five fixed queries, maps each row into a
 * DTO and bundles the results into one ContentAnalysisDataSet. In that set, configs and templates
 * are keyed by id and process entries are grouped by config id. retrieveDataForAuditReport instead
 * reads SQL text from a classpath file and returns the result as column names plus untyped rows,
 * since those columns are not known in advance. Nothing is cached: each call re-reads the file and
 * re-runs every query.
 */
package com.dorsadex.urt.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class DataRetrievalService {
    private static final Logger logger = LoggerFactory.getLogger(DataRetrievalService.class);

    /**
     * Spring resolves this classpath resource when injecting; getAuditReportQuery reads it again
     * on every audit report request.
     */
    @Value("classpath:sql/audit-report.sql")
    private Resource auditQuery;

    private JdbcTemplate jdbcTemplate;


    /**
     * Every query in this class goes through this one template, created once from the given
     * DataSource.
     */
    public DataRetrievalService(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }


    /**
     * Runs the five loaders one after another and logs each result size before passing all
     * collections to the data set constructor. A DataAccessException from any query propagates
     * uncaught, so no partial data set is ever returned.
     */
    public ContentAnalysisDataSet retrieveDataForContentCheck() {
        // this method loads all data that is required for analysis in content checker
        Map<Long, BotConfigDto> botConfigs = loadBotConfigs();
        logger.debug("Loaded {} Bot Configs for analysis", botConfigs.size());

        List<BotSourceDto> botSources = loadBotSources();
        logger.debug("Loaded {} Bot Sources for analysis", botSources.size());

        Map<Long, Set<BotStepProcessEntry>> processEntries = loadProcessBotStepEntries();
        logger.debug("Loaded {} process entries", processEntries.size());

        List<ConfigInclusion> inclusions = loadInclusions();
        logger.debug("Loaded {} inclusion records", inclusions.size());

        Map<Long, BotTemplateDto> templates = loadBotTemplates();
        logger.debug("Loaded {} bot templates", templates.size());

        ContentAnalysisDataSet res = new ContentAnalysisDataSet(botConfigs, processEntries, inclusions, botSources, templates);

        return res;
    }

    /**
     * The extractor receives the whole ResultSet once. Headers are read from the metadata before
     * any row, and then every row becomes a map keyed by those headers, so callers take column
     * order from the header list and values from the maps.
     */
    public AuditReportData retrieveDataForAuditReport() {
        String sql = getAuditReportQuery();

        // working with raw data as only there we need to deal with rather arbitrary returned columns
        AuditReportData auditRecords = jdbcTemplate.query(sql,  new ResultSetExtractor<AuditReportData>() {
            @Override
            public AuditReportData extractData(ResultSet rs) throws SQLException, DataAccessException {
                List<String> headers = extractHeaders(rs);
                List<Map<String, Object>> data = extractRsData(headers, rs);

                return new AuditReportData(headers, data);
            }
        });

        return auditRecords;
    }

    /**
     * Reads the whole resource as UTF-8 text. An IOException is rethrown as an unchecked
     * IllegalStateException, so an unreadable file fails the report call instead of yielding empty
     * SQL.
     */
    private String getAuditReportQuery() {
        try (InputStream in = auditQuery.getInputStream()) {
            String sql = IOUtils.toString(in, Charset.forName("UTF-8"));
            return sql;
        } catch (IOException ex) {
            throw new IllegalStateException("Failed to load audit query file", ex);
        }
    }

    private Map<Long, BotConfigDto> loadBotConfigs() {
        String sql = "select mc.id, mc.name, mc.content from MACHINE_CONFIG mc";
        List<BotConfigDto> configs = jdbcTemplate.query(sql, new RowMapper<BotConfigDto>() {
            @Override
            public BotConfigDto mapRow(ResultSet rs, int rowNum) throws SQLException {
                long id = rs.getLong("id");
                String name = rs.getString("name");
                String content = rs.getString("content");

                return new BotConfigDto(id, name, content);
            }
        });

        // Collectors.toMap throws IllegalStateException if two rows share an id, so each id must
        // appear only once in MACHINE_CONFIG.
        Map<Long, BotConfigDto> res = configs.stream()
                .collect(Collectors.toMap(BotConfigDto::getId, c -> c));

        return res;
    }

    /**
     * Builds one row per CampaignMap, linking a config's step campaign to its parent definition.
     * Derived table t finds the latest startDate per campaignMap_id, and the second join on Run
     * fetches that run's rootRunUuid. The draft and use-case joins are left joins, so their
     * columns are null when absent. Configs with no step campaign are dropped by the inner joins
     * and get no key in the result.
     */
    private Map<Long, Set<BotStepProcessEntry>> loadProcessBotStepEntries() {
        String sql = "select mc.id, definition.title as definition_title, step.title as step_title, r.startDate as execution_date," +
                                " r.rootRunUuid as instance_uuid, draft.uuid as draft_uuid, cws.name as use_case_name" +
                     " from MACHINE_CONFIG mc" +
                         " join Campaign step on step.machineConfigId = mc.id" +
                         " join CampaignMap cm on cm.campaign = step.id" +
                         " join Campaign definition on definition.id = cm.parent" +
                         " left join Run draft on draft.campaign_id = definition.id and draft.status = 'DRAFT'" +
                         " left join CompositeWorkSetting cws on cws.campaign_id = definition.id" +
                         " left join " +
                            "(SELECT campaignMap_id, max(startDate) as startDate FROM Run GROUP BY campaignMap_id) t " +
                                "on t.campaignMap_id = cm.id" +
                         " left join Run r on r.campaignMap_id = t.campaignMap_id and r.startDate = t.startDate" +
                     " group by cm.id";

        List<BotStepProcessEntry> executions = jdbcTemplate.query(sql, new RowMapper<BotStepProcessEntry>() {
            @Override
            public BotStepProcessEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
                long id = rs.getLong("id");

                // execution_date is null when the campaign map has never run, because of the left
                // joins; that null becomes an empty Optional.
                Timestamp startDate = rs.getTimestamp("execution_date");
                Optional<LocalDateTime> date = convertDateToLocalDateTime(startDate);

                String definitionTitle = rs.getString("definition_title");
                String stepTitle = rs.getString("step_title");

                BotStepProcessEntry res = new BotStepProcessEntry(id, definitionTitle, stepTitle, date);
                // ofNullable turns SQL NULL from the left joins into Optional.empty rather than
                // storing null.
                res.setInstanceUuid(Optional.ofNullable(rs.getString("instance_uuid")));
                res.setDraftUuid(Optional.ofNullable(rs.getString("draft_uuid")));
                res.setUseCaseName(Optional.ofNullable(rs.getString("use_case_name")));

                return res;
            }
        });

        // Groups entries by config id; for example, config 7 with steps in two campaign maps
        // yields 7 mapped to a set of two entries. Entries that BotStepProcessEntry's equals
        // treats as equal collapse into one inside the set.
        return executions.stream().collect(Collectors.groupingBy(BotStepProcessEntry::getConfigId,
                Collectors.toSet()));
    }


    /**
     * The inner joins give one row per config, step and campaign map path. A source shared by
     * several steps therefore appears once per step with the same id, and the list keeps these
     * repeats.
     */
    private List<BotSourceDto> loadBotSources() {
        String sql = "select botSource.id, businessProcess.title as businessProcessName," +
                            " botStep.title as botStepName, botSource.name as botSourceName," +
                            " botSource.threadCount as threadCount" +
                     " from MACHINE_CONFIG mc" +
                        " join MachineCampaignSource botSource on botSource.id = mc.source_id" +
                        " join Campaign botStep on botStep.machineConfigId = mc.id" +
                        " join CampaignMap cm on cm.campaign = botStep.id" +
                        " join Campaign businessProcess on businessProcess.id = cm.parent";

        List<BotSourceDto> res = jdbcTemplate.query(sql, new RowMapper<BotSourceDto>() {
            @Override
            public BotSourceDto mapRow(ResultSet rs, int rowNum) throws SQLException {
                long id = rs.getLong("id");
                String botSourceName = rs.getString("botSourceName");
                // getInt returns 0 for SQL NULL, so a missing thread count reads as 0.
                int threadCount = rs.getInt("threadCount");
                String botStepName = rs.getString("botStepName");
                String businessProcessName = rs.getString("businessProcessName");

                return new BotSourceDto(id, botSourceName, threadCount, botStepName, businessProcessName);
            }
        });

        return res;
    }

    /**
     * Returns raw includer/included id pairs in query order, one per row; no map is built, so
     * repeated pairs stay.
     */
    private List<ConfigInclusion> loadInclusions() {
        String sql = "select includerId, includedId from MachineConfigInclusion";

        List<ConfigInclusion> res = jdbcTemplate.query(sql, new RowMapper<ConfigInclusion>() {
            @Override
            public ConfigInclusion mapRow(ResultSet rs, int rowNum) throws SQLException {
                return new ConfigInclusion(rs.getLong("includerId"), rs.getLong("includedId"));
            }
        });

        return res;
    }

    /**
     * Loads only templates of type MACHINE or BASE_MACHINE. As with configs, toMap throws
     * IllegalStateException on a repeated id.
     */
    private Map<Long, BotTemplateDto> loadBotTemplates() {
        String sql = "select id, name, content from Template where type in ('MACHINE', 'BASE_MACHINE')";
        List<BotTemplateDto> templates = jdbcTemplate.query(sql, new RowMapper<BotTemplateDto>() {
            @Override
            public BotTemplateDto mapRow(ResultSet rs, int rowNum) throws SQLException {
                long id = rs.getLong("id");
                String name = rs.getString("name");
                String content = rs.getString("content");

                return new BotTemplateDto(id, name, content);
            }
        });

        Map<Long, BotTemplateDto> res = templates.stream()
                .collect(Collectors.toMap(BotTemplateDto::getId, t -> t));

        return res;
    }

    /**
     * Reads the timestamp's instant in the JVM default time zone, so the same stored value can
     * give different wall-clock times on hosts set to different zones. A null timestamp maps to an
     * empty Optional.
     */
    private Optional<LocalDateTime> convertDateToLocalDateTime(Timestamp executionTime) {
        if (executionTime == null) {
            return Optional.empty();
        }

        LocalDateTime dt = executionTime.toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();

        return Optional.of(dt);
    }


    /**
     * JDBC column indexes start at 1, hence the loop bound of <= columns; the list keeps the
     * column order of the SELECT.
     */
    private List<String> extractHeaders(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int columns = md.getColumnCount();
        List<String> res = new ArrayList<String>();

        for (int i = 1; i <= columns; i++){
            res.add(md.getColumnName(i));
        }

        return res;
    }

    // raw data extractor
    private List<Map<String, Object>> extractRsData(List<String> headers, ResultSet rs) throws SQLException {
        // Each row becomes a HashMap, so column order lives only in headers. Two columns with the
        // same name collapse into one entry, because both the lookup by name and the map key match
        // just one. An empty result gives an empty list while headers are still filled.
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

        while (rs.next()) {
            Map<String, Object> row = new HashMap<>();

            for (String header : headers) {
                row.put(header, rs.getObject(header));
            }

            rows.add(row);
        }

        return rows;
    }
}
