/*
 * Holds one row of the pivot grid's inner data area as string cells, indexed like the model's
 * datacols, and parses numbers from them when asked. Cells are written by set, summed by add using
 * a DecimalFormat, and reformatted by resetFormat. Thousands separators are stripped before every
 * parse.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

import java.io.Serializable;
import java.text.DecimalFormat;

//内部数据网格一行数据
public class Areadatavalues implements Serializable{
	private String [] cells;
	
	public Areadatavalues(int len){
		cells = new String[len];
	}
	
	public String get(int i){
		return cells[i];
	}
	
	/**
	 * Grouping commas are dropped. A null or unparseable cell reads as 0, so blank cells count as
	 * zero in sums and comparisons.
	 */
	public double getDouble(int i){
		try{
			return Double.parseDouble(cells[i].replace(",", ""));
		}catch(Exception e){
			return 0;
		}
	}
	
	public void set(int i,String v){
		int ind = v.lastIndexOf(".");
		if(ind>=0 && v.length()-ind<5){
			int jjjj=3;
		}
		cells[i] = v;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		if(cells!=null){
			for(int i=0;i<cells.length;i++){
				if(i>0) sb.append(",");
				if(cells[i]!=null) sb.append(cells[i]);
				else sb.append("null");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	//数值累加,结果用df格式化
	public void add(int colindex,String v,DecimalFormat df){
		// An empty or unparseable v leaves the cell unchanged, and a null or non-numeric current
		// cell counts as 0. Example: cell "1,200" plus v "30" with pattern #,##0 stores "1,230".
		if(v.length()==0) return;
		double dv;
		try {
			dv = Double.parseDouble(v.replace(",", ""));
		}catch(Exception e) {
			e.printStackTrace();
			return;
		}
		double old=0;
		try {
			old = Double.parseDouble(cells[colindex].replace(",", ""));
		}catch(Exception e) {
			
		}
		cells[colindex] = df.format(dv+old);
	}
	
	public String getFormatvalues(int c){
		// A null cell is replaced by "" in place, so later get calls also return "".
		if(cells[c]==null) cells[c]="";
		return cells[c];
	}

	private boolean formatted = false;
	public void formated() {
		formatted = true;
	}
	public void resetFormat(int c,DecimalFormat decfmt){
		String v = cells[c];
		if(v==null || v.length()==0) return;
		try {
			double dv = Double.parseDouble(v.replace(",", ""));
			cells[c] = decfmt.format(dv);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isFormated() {
		return formatted;
	}
}
