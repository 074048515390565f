/*
 * Bundles the configs, entries, inclusions, sources and templates that content analysis reads
 * together.
 */
package com.dorsadex.urt.db;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class ContentAnalysisDataSet {
    private final Map<Long, BotConfigDto> configs;
    /**
     * Set membership relies on the Lombok equals and hashCode over all entry fields, including its
     * mutable ones.
     */
    private final Map<Long, Set<BotStepProcessEntry>> processEntries;
    private final List<ConfigInclusion> inclusions;
    private final List<BotSourceDto> botSources;
    private final Map<Long, BotTemplateDto> botTemplates;

    private ContentAnalysisDataSet() {
        configs = null;
        processEntries = null;
        inclusions = null;
        botSources = null;
        botTemplates = null;
    }
}
