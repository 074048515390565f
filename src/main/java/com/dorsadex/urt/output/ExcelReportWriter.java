/*
 * Writes a map of named TableReports into one .xlsx workbook under the configured output folder,
 * one sheet per map entry in the map's iteration order. Each sheet gets a frozen header row of
 * column names, then one row per report row, with each cell's type chosen from the value's Java
 * type. Columns are then auto-sized, except the context column on large sheets. The file is
 * written only after all sheets are built, and its File is returned.
 */
package com.dorsadex.urt.output;

import com.dorsadex.urt.report.TableReport;
import com.dorsadex.urt.report.TableReportService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class ExcelReportWriter {
    private static final Logger logger = LoggerFactory.getLogger(ExcelReportWriter.class);
    private static final String EXTENSION = ".xlsx";


    /**
     * Spring converts the output.folder property string into a File, and report files are created
     * directly inside it.
     */
    @Value("${output.folder}")
    private File outputFolder;


    /**
     * The extension is appended, so fileName "audit" gives outputFolder/audit.xlsx. Missing
     * directories are created, and an existing file is overwritten.
     */
    public File writeReport(Map<String,TableReport> reportSheets, String fileName) throws IOException {
        File reportFile = new File(outputFolder, fileName + EXTENSION);
        reportFile.getParentFile().mkdirs();

        try(XSSFWorkbook workbook = new XSSFWorkbook()) {

            for (Map.Entry<String, TableReport> sheetReport : reportSheets.entrySet()) {
                String sheetTitle = sheetReport.getKey();
                TableReport report = sheetReport.getValue();

                addReportSheet(workbook, sheetTitle, report);
            }

            try(FileOutputStream out = new FileOutputStream(reportFile)) {
                workbook.write(out);
                logger.info("Report was written into '{}'", reportFile.getAbsolutePath());
            }
        }

        return reportFile;
    }


    private void addReportSheet(Workbook workbook, String sheetTitle, TableReport report) {
        Sheet sheet = workbook.createSheet(sheetTitle);
        createHeaderRow(report, sheet);

        // Row 0 holds the headers, so data starts at row 1. Cells are filled left to right, and a
        // row with more values than column names still gets all of them.
        int rowInd = 1;
        for (List<?> rowData : report.getRows()) {
            Row row = sheet.createRow(rowInd++);

            int colInd = 0;
            for (Object cellData : rowData) {
                Cell cell = row.createCell(colInd++);
                setCellValue(cell, cellData);
            }
        }

        // auto size
        for (int col = 0; col < report.getColumnNames().size(); col++) {
            String columnName = report.getColumnNames().get(col);
            logger.debug("Autosizing column '{}':'{}'", sheetTitle, columnName);

            // Autosizing is skipped only for the COLUMN_CONTEXT column and only on sheets with
            // more than 1000 data rows; for example, 1001 rows skips it while 1000 rows still
            // sizes it. The loop sizes only as many columns as there are names.
            if (report.getRows().size() > 1000 && TableReportService.COLUMN_CONTEXT.equals(columnName)) {
                // it take too much time to autosize such columns
                logger.debug("Skipped auto size of column '{}' because of size", TableReportService.COLUMN_CONTEXT);

            } else {
                sheet.autoSizeColumn(col);
            }

        }
    }

    /**
     * Date is tested before Number, and a LocalDateTime is converted through Timestamp, a Date
     * subclass, so both date kinds use the same setter and date style. Numbers are stored as
     * doubles, so Integer 42 becomes 42.0. A null leaves the cell blank, and any other type aborts
     * the whole report with IllegalArgumentException.
     */
    private void setCellValue(Cell cell, Object cellData) {
        if (cellData instanceof String) {
            cell.setCellValue((String) cellData);

        } else if (cellData instanceof Date) {
            cell.setCellValue((Date) cellData);
            changeCellStyleToDate(cell);

        } else if (cellData instanceof Number) {
            cell.setCellValue(((Number) cellData).doubleValue());

        } else if (cellData instanceof LocalDateTime) {
            LocalDateTime dt = (LocalDateTime) cellData;
            cell.setCellValue(Timestamp.valueOf(dt));
            changeCellStyleToDate(cell);

        } else if (cellData != null) {
            throw new IllegalArgumentException("Unsupported report type " + cellData.getClass().getSimpleName());
        }
    }

    private void changeCellStyleToDate(Cell cell) {
        Workbook wb = cell.getSheet().getWorkbook();

        CreationHelper createHelper = wb.getCreationHelper();
        // Reuses the workbook's style with this format, so date cells share one style: a workbook
        // holds at most 64000 styles.
        CellUtil.setCellStyleProperty(cell, CellUtil.DATA_FORMAT,
                createHelper.createDataFormat().getFormat("yyyy-MM-dd HH:mm:SS"));
    }

    private void createHeaderRow(TableReport report, Sheet sheet) {
        Row headerRow = sheet.createRow(0);

        int col = 0;
        for (String columnName : report.getColumnNames()) {
            headerRow.createCell(col++).setCellValue(columnName);
        }

        // Freezes the first row so the headers stay visible while scrolling.
        sheet.createFreezePane(0, 1);
    }
}
