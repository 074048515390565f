/*
 * Contract every content checker bean meets: a name, a per-entity check and an on/off switch.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

public interface EntityContentChecker {
    String getName();

    CheckResult checkEntity(EntityWithContent entity);

    boolean isEnabled();
}
