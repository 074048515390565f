package com.dorsadex.urt.report;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Report that contains some data with column names, it provides handy methods for sorting the data rows
 */
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
@Getter
@Setter
public class TableReport {
  private final List<String> columnNames;
  /**
   * Rows are kept as passed, so changes to a list after it is added show up in the report.
   */
  private List<List<?>> rows = new ArrayList<>();

  // add a row, it must have one value per column
  public void addReportRow(List<?> row) {
    if (row.size() != columnNames.size()) {
      throw new IllegalArgumentException("Passed " + row.size()
          + " columns when " + columnNames.size() + " were expected");
    }
    rows.add(row);
  }

  // sort rows by passed column names
  public void sortByColumns(String... columns) {
    // Every name is resolved before sorting, so an unknown name throws with the rows still in
    // their previous order.
    List<Integer> indices = new ArrayList<>();
    for (String name : columns) {
      int ind = columnNames.indexOf(name);
      if (ind < 0) {
        String msg = String
            .format("Was not able to find column '%s' among columns '%s'", name, columnNames);
        throw new IllegalArgumentException(msg);
      }
      indices.add(ind);
    }

    // List.sort is stable, so rows that tie on all given columns keep their insertion order.
    rows.sort(new RowComparator(indices));
  }

}
