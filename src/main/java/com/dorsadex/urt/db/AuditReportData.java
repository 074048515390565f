/*
 * Immutable holder pairing report column headers with rows, each row a map of values.
 */
package com.dorsadex.urt.db;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class AuditReportData {
    private final List<String> headers;
    private final List<Map<String, Object>> auditRecords;

    /**
     * The private constructor leaves both fields null and can be reached only by reflection.
     */
    private AuditReportData() {
        headers = null;
        auditRecords = null;
    }
}
