/*
 * Runs every enabled EntityContentChecker over each entity of a ContentAnalysisDataSet and gathers
 * the results into a fresh AnalysisResults. Configs and bot templates are merged into one set
 * first. Each entity then goes to each checker in list order, giving one result per entity and
 * checker pair unless that checker throws.
 */
package com.dorsadex.urt.analysis;

import com.dorsadex.urt.analysis.checkers.CheckResult;
import com.dorsadex.urt.analysis.checkers.EntityContentChecker;
import com.dorsadex.urt.db.ContentAnalysisDataSet;
import com.dorsadex.urt.db.EntityWithContent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AnalysisService {

    private static final Logger logger = LoggerFactory.getLogger(AnalysisService.class);

    private final List<EntityContentChecker> entityCheckers;

    /**
     * Disabled checkers are dropped once, at construction, so a checker's enabled state is read
     * only at that point.
     */
    public AnalysisService(List<EntityContentChecker> entityCheckers) {
        this.entityCheckers = entityCheckers.stream()
                .filter(EntityContentChecker::isEnabled)
                .collect(Collectors.toList());
    }

    public AnalysisResults analyzeContent(ContentAnalysisDataSet dataSet) {
        AnalysisResults report = new AnalysisResults();
        // The HashSet drops entities that are equal by their own equals, so an entity present in
        // both maps is analysed only once.
        Set<EntityWithContent> entities = new HashSet<>(dataSet.getConfigs().values());
        entities.addAll(dataSet.getBotTemplates().values());
        for (EntityWithContent entity : entities) {
            for (EntityContentChecker checker : entityCheckers) {
                // A failing checker loses only its own result for this entity, and the loop
                // continues. The checker name, the entity and the exception are logged.
                try {
                    CheckResult result = checker.checkEntity(entity);
                    report.addResult(result);
                } catch (Exception e) {
                    logger.error("Failed to apply checker '{}' to {}", checker.getName(), entity, e);
                }
            }
        }
        logger.debug("Content analysis was finished");
        return report;
    }
}
