/*
 * Orders table rows column by column in the given index order, a later column deciding only on a
 * tie.
 */
package com.dorsadex.urt.report;

import java.util.Comparator;
import java.util.List;

/**
 * Row (list) comparator that compares list elements starting with passed indices
 * and defining the priority (the first index has the highest priority)
 */
public class RowComparator implements Comparator<List<?>> {

  private final List<Integer> columnIndices;

  public RowComparator(List<Integer> columnIndices) {
    this.columnIndices = columnIndices;
  }

  @Override
  public int compare(List<?> list1, List<?> list2) {
    for (Integer index : columnIndices) {
      Object val1 = list1.get(index);
      Object val2 = list2.get(index);

      // Null sorts before any value, and two nulls tie.
      if (val1 == null) {
        if (val2 == null) {
          continue;
        }
        return -1;
      } else {
        if (val2 == null) {
          return 1;
        }
      }

      // Two strings or two integers compare naturally; any other pair, such as a string against an
      // integer, stays 0 and falls through to the next column.
      int comparisonResult = 0;
      if (val1 instanceof String && val2 instanceof String) {
        comparisonResult = ((String) val1).compareTo((String) val2);
      }
      if (val1 instanceof Integer && val2 instanceof Integer) {
        comparisonResult = ((Integer) val1).compareTo((Integer) val2);
      }

      if (comparisonResult != 0) {
        return comparisonResult;
      }
    }
    return 0;
  }
}
