/*
 * Pairs a bot config id with one process entry that runs it.
 */
package com.dorsadex.urt.report;

import com.dorsadex.urt.db.BotStepProcessEntry;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
@Getter
public class BotConfigEntry {
    private final long configId;
    private final BotStepProcessEntry processEntry;

    /**
     * True when the entry belongs to another config, e.g. config 5 paired with an entry of config
     * 9.
     */
    public boolean isExecutedAsInclusion() {
        return configId != processEntry.getConfigId();
    }
}
