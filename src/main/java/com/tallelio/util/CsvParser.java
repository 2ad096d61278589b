/*
 * Reads a CSV stream once at construction: the first line becomes a map from quote-stripped column
 * names to column positions, and every later line is kept as a raw comma-split row. getValue then
 * joins the two, turning a column name into an index and reading that cell from a 1-based data
 * row.
 */
package com.tallelio.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsvParser {

	public Map<String, Integer> headerMap = new HashMap<String, Integer>();
	public List<String[]> body = new ArrayList<String[]>();

	public CsvParser(InputStream is) {
		parse(is);
	}
	
	/**
	 * Fields are split on every comma, so a quoted value containing a comma spans several cells.
	 * An empty stream makes readLine return null, and the exception is caught and printed, leaving
	 * both collections empty.
	 */
	public void parse(InputStream is){
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		try {
			String[] firstLine = br.readLine().split(",");
			for (int i = 0; i < firstLine.length; i++) {
				headerMap.put(firstLine[i].replaceAll("\"", ""), i);
			}

			while ((line = br.readLine()) != null) {
				body.add(line.split(","));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Row 1 is the first line after the header. An unknown column name or a row that is too short
	 * throws, is caught, and yields null. For example, String.split drops trailing empty strings,
	 * so the row "a,b," has only two cells.
	 */
	public String getValue(int row,String col){
		String ret = null;
		try {
			int index = headerMap.get(col);
			ret =  body.get(row - 1)[index].replaceAll("\"","");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
}
