/*
 * Immutable record of one bot source, its thread count and its step and process names.
 */
package com.dorsadex.urt.db;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class BotSourceDto {
    private final long id;
    private final String botSourceName;
    private final int threadCount;
    private final String botStepName;
    private final String businessProcessName;

    /**
     * Private no-argument constructor, reachable only by reflection, which zeroes or nulls every
     * field.
     */
    private BotSourceDto() {
        id = 0;
        botSourceName = null;
        threadCount = 0;
        botStepName = null;
        businessProcessName = null;
    }
}
