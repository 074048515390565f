/*
 * Links a config id to a definition and step title, with an optional last execution time.
 */
package com.dorsadex.urt.db;

import java.time.LocalDateTime;
import java.util.Optional;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class BotStepProcessEntry {
    private final long configId;
    private final String definitionTitle;
    private final String stepTitle;
    /**
     * An empty value means no execution was recorded; wasExecuted reports exactly that.
     */
    private final Optional<LocalDateTime> lastExecutionDate;

    /**
     * These non-final fields are left out of the generated constructor, start empty, and are set
     * through Lombok setters.
     */
    private Optional<String> instanceUuid = Optional.empty();
    private Optional<String> draftUuid = Optional.empty();
    private Optional<String> useCaseName = Optional.empty();

    public boolean wasExecuted() {
        return lastExecutionDate.isPresent();
    }

    private BotStepProcessEntry() {
        configId = 0;
        definitionTitle = null;
        stepTitle = null;
        lastExecutionDate = null;
    }
}
