/*
 * Renders delimited text as a bordered plain-text table: rows are split on a separator regex,
 * per-column maximum widths grow as rows arrive, and getTable emits a dash rule, the header,
 * another rule, the data rows and a closing rule. addHeader has to be called before the other
 * methods because it allocates the width array and row list; a second call starts a new table and
 * drops earlier rows. The chosen alignment is used for every cell.
 */
package com.pelrivo.regional.xremote.advremote.utils;

import java.util.ArrayList;
import java.util.List;

public class PelrivoFormatter {

    private String separator;
    /**
     * Maximum field length per column across the header and all data rows.
     */
    private int[] columnLengths;
    /**
     * Header at index 0, then data rows in the order added.
     */
    private List<String[]> dataRows;
    private int align = ALIGN_LEFT;

    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_RIGHT = 3;

    private final static String table_border_horizontal = "|";
    private final static String table_border_vertical = "-";
    private final static String table_row_fill = " ";


    public PelrivoFormatter(String separator){
        this.separator = separator;
    }

    public PelrivoFormatter(String separator, int align){
        this.separator = separator;
        this.align = align;
    }

    /**
     * Set the columns.
     */
    public void addHeader(String data){
        add(data, true);
    }

    /**
     * Sets the data.
     */
    public void addData(String data){
        add(data, false);
    }

    /**
     * The separator is a regular expression for String.split, and trailing empty fields are
     * kept. Each row must split into exactly as many fields as the header, because widths are
     * indexed by field position.
     */
    private void add(String data, boolean isHeader){
		String[] columns = data.split(separator, -1);
		if(isHeader){
            columnLengths = new int[columns.length];
            dataRows = new ArrayList<String[]>();
        }
        // Iterates the header's column count, so a shorter row throws an index error at this
        // point.
        for(int i=0;i<columnLengths.length;i++){
            int columnLength = columns[i].length();
            if(columnLength > columnLengths[i]){
                columnLengths[i] = columnLength;
            }
        }
        dataRows.add(columns);
    }

    /**
     * Returns a table.
     */
    public String getTable(){
        int totalLength = 1;
        for(int i=0; i< columnLengths.length;i++){
            // Width plus 3 per cell covers the space on each side and the closing bar; the initial
            // 1 is the leading bar, so widths 3, 5 and 1 give 1 + 6 + 8 + 4 = 19.
            totalLength = totalLength + columnLengths[i] + 3;
        }
        StringBuffer sb = new StringBuffer(getRowSeparator(totalLength));
        for(int i=0;i< dataRows.size();i++){
            String[] dataRow = dataRows.get(i);
            for(int j=0; j < dataRow.length; j++){
				// Set only for the first field (j == 0), which is the one cell prefixed with a
				// bar.
				boolean isFirstRow = j == 0 ? true : false;
                String data = dataRow[j];
                sb.append(getPaddedText(data, columnLengths[j], isFirstRow));
            }
            sb.append("\n");
            // Only the header row is followed by its own rule line.
            if(i==0){
            	sb.append(getRowSeparator(totalLength));
            }
        }
        sb.append(getRowSeparator(totalLength));
        return sb.toString();
    }

    private String getRowSeparator(int totalLength){
        StringBuffer sb = new StringBuffer();
        for(int i=0;i< totalLength;i++){
            sb.append(table_border_vertical);
        }
        sb.append("\n");
        return sb.toString();
    }

    private String getPaddedText(String data, int columnLength, boolean isFirstRow){
          StringBuffer sb = new StringBuffer();
          if(isFirstRow){
              sb.append(table_border_horizontal);
          }
          sb.append(table_row_fill);
          sb.append(getAlignedText(data, columnLength));
          sb.append(table_row_fill);
          sb.append(table_border_horizontal);
          return sb.toString();
    }

    private String getAlignedText(String data, int columnLength){
        StringBuffer sb = new StringBuffer();
        int leftEnd = 0;
        int rightEnd = 0;
        // With fill 3, center gives 1 space before and 2 after, left puts all 3 after, right puts
        // all 3 before; an unknown align value adds no spaces.
        int fillLength = columnLength - data.length();
        switch(align){
            case ALIGN_LEFT:{
                rightEnd = fillLength;
                break;
            }
            case ALIGN_CENTER:{
                leftEnd = fillLength/2;
                rightEnd = fillLength - leftEnd;
                break;
            }
            case ALIGN_RIGHT:{
                leftEnd = fillLength;
                break;
            }
        }
        for(int i=0;i<leftEnd;i++){
            sb.append(table_row_fill);
        }
        sb.append(data);
        for(int i=0;i<rightEnd;i++){
             sb.append(table_row_fill);
        }
        return sb.toString();
    }
}
