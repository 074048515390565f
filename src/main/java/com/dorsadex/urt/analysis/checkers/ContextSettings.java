/*
 * Immutable, value-compared settings for context capture around a match: whether to build context
 * at all, and how many lines to take before and after it.
 */
package com.dorsadex.urt.analysis.checkers;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public class ContextSettings {
    private final boolean createContext;
    private final int linesBefore;
    private final int linesAfter;
}
