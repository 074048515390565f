/*
 * Immutable pair of config ids in which one config includes the other.
 */
package com.dorsadex.urt.db;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class ConfigInclusion {
    private final long includerId;
    private final long includedId;

    private ConfigInclusion() {
        includerId = 0;
        includedId = 0;
    }
}
