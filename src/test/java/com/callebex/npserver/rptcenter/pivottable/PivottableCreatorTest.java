/*
 * Builds pivot models from small in-memory tables, runs PivottableCreator.calc and inspects the
 * result through the expanded row and column nodes and the Excel export. Each test follows the
 * order model setup, setOrgdm, calc, inspection, and ends with freeMemory. The first test covers
 * subtotal rows, descending sort, formatting and cleanup of temp folders on recalculation. The
 * second covers a two-level column layout read back from written bytes, and the third covers
 * collapsing by path.
 */
package com.callebex.npserver.rptcenter.pivottable;

import static org.junit.Assert.*;

import com.callebex.npserver.rptcenter.pivottable.model.Expandrowcol;
import com.callebex.npserver.rptcenter.pivottable.model.Pivottablemodel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class PivottableCreatorTest {

	/** 分组的合计、平均、最大、最小;带千分位的格式;第一个行维度降序 */
	@Test
	public void aggregatesOverGroups() throws Exception {
		Pivottablemodel p = new Pivottablemodel();
		PivotcolumnWrap region = Pivotdata.col("region", "sum,avg,max,min");
		region.sortmethod = "desc";
		p.arearows.add(region);
		p.arearows.add(Pivotdata.col("product", "sum,avg,max,min"));
		PivotcolumnWrap qty = Pivotdata.col("qty", "");
		qty.format = "#,##0.00";
		p.datacols.add(qty);
		// Grouped values: A holds p1 800 and p2 700+500=1200, a total of 2000; B holds 1000 and C
		// holds 600, so the grand sum is 3600.
		p.setOrgdm(new HashMap<String, String>(), Pivotdata.data("region,product,qty",
				"A,p1,800", "A,p2,700", "C,p1,600", "A,p2,500", "B,p3,1000"));
		PivottableCreator pc = new PivottableCreator(p);
		pc.calc();
		// The folders are copied before the second calc, which must delete the first two folders
		// from the first run.
		Vector<File> first = new Vector<File>(pc.tempDirs);
		pc.calc();
		assertFalse("重算删除上次的临时文件夹", first.get(0).exists() || first.get(1).exists());
		assertEquals("C B A", Pivotdata.titles(pc.getExpandrows()));
		HSSFWorkbook wk = new HSSFWorkbook();
		HSSFSheet sheet = wk.createSheet();
		pc.exportExcel(wk, sheet);
		// In the A block, the product average is 2000/2=1000, the max 1200 and the min 800; the
		// export writes plain numbers, so dump shows no thousands separators.
		String a = "A|p1|800|\n|p2|1200|\n|product合计|2000|\n|product平均|1000|\n|product最大|1200|\n|product最小|800|\n";
		// The region statistics are taken over the region totals 2000, 1000 and 600, giving an
		// average of 3600/3=1200, a max of 2000 and a min of 600.
		String total = "region合计||3600|\nregion平均||1200|\nregion最大||2000|\nregion最小||600|\n";
		// endsWith is used because headers and the C and B blocks come first, and the full dump
		// serves as the failure message.
		assertTrue(Pivotdata.dump(sheet), Pivotdata.dump(sheet).endsWith(a + total));
		// Index 2 is region A after the descending sort, and its value comes back formatted, so
		// 2000 reads as "2,000.00".
		assertEquals("2,000.00", pc.getExpandrows().get(2).getValuesbycol("-1").get(0));
		pc.freeMemory();
	}

	/** 两层列维度的导出:数值、每列自己的格式、小计块对齐表头 */
	@Test
	public void exportExcelReadBack() throws Exception {
		Pivottablemodel p = new Pivottablemodel();
		p.arearows.add(Pivotdata.col("region", "sum,avg"));
		p.arearows.add(Pivotdata.col("product", "sum,avg,max,min"));
		p.areacols.add(Pivotdata.col("year", "sum"));
		p.areacols.add(Pivotdata.col("quarter", "sum,avg"));
		PivotcolumnWrap qty = Pivotdata.col("qty", "");
		qty.format = "0";
		p.datacols.add(qty);
		PivotcolumnWrap money = Pivotdata.col("money", "");
		money.format = "#,##0.00";
		p.datacols.add(money);
		p.setOrgdm(new HashMap<String, String>(), Pivotdata.data("region,product,year,quarter,qty,money",
				"A,p1,2020,q1,2,1000.5", "A,p2,2020,q2,4,20", "A,p1,2021,q1,6,30", "B,p1,2021,q2,8,40"));
		PivottableCreator pc = new PivottableCreator(p);
		pc.calc();
		HSSFWorkbook wk = new HSSFWorkbook();
		pc.exportExcel(wk, wk.createSheet());
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The workbook is written and read back so that the checks see values and cell styles as
		// they are stored.
		wk.write(file);
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(file.toByteArray())).getSheetAt(0);

		// Traced example: the 2020 quarter合计 for A/p1 and p2 is qty 2+4=6 and money
		// 1000.5+20=1020.5, and its average is 3 and 510.25. The year合计 region average is
		// (12+8)/2=10, and the fourth dump line is empty.
		assertEquals("||2020||||||||2021||||||||year合计|\n"
				+ "||q1||q2||quarter合计||quarter平均||q1||q2||quarter合计||quarter平均|\n"
				+ "region|product|qty|money|qty|money|qty|money|qty|money|qty|money|qty|money|qty|money|qty|money|qty|money|\n"
				+ "\n"
				+ "A|p1|2|1000.5|||2|1000.5|1|500.25|6|30|||6|30|3|15|8|1030.5|\n"
				+ "|p2|||4|20|4|20|2|10|||||||||4|20|\n"
				+ "|product合计|2|1000.5|4|20|6|1020.5|3|510.25|6|30|||6|30|3|15|12|1050.5|\n"
				+ "|product平均|1|500.25|2|10|3|510.25|||3|15|||3|15|||6|525.25|\n"
				+ "|product最大|2|1000.5|4|20|4|1000.5|||6|30|||6|30|||8|1030.5|\n"
				+ "|product最小|2|1000.5|4|20|2|20|||6|30|||6|30|||4|20|\n"
				+ "B|p1|||||||||||8|40|8|40|4|20|8|40|\n"
				+ "|product合计|||||||||||8|40|8|40|4|20|8|40|\n"
				+ "|product平均|||||||||||8|40|8|40|||8|40|\n"
				+ "|product最大|||||||||||8|40|8|40|||8|40|\n"
				+ "|product最小|||||||||||8|40|8|40|||8|40|\n"
				+ "region合计||2|1000.5|4|20|6|1020.5|3|510.25|6|30|8|40|14|70|7|35|20|1090.5|\n"
				+ "region平均||1|500.25|2|10|3|510.25|||3|15|4|20|7|35|||10|545.25|\n",
				Pivotdata.dump(sheet));
		// Row 4 is A/p1, after three header rows and one empty row, so qty uses "0" and money uses
		// "#,##0.00".
		assertEquals("0", sheet.getRow(4).getCell(2).getCellStyle().getDataFormatString());
		assertEquals("#,##0.00", sheet.getRow(4).getCell(3).getCellStyle().getDataFormatString());
		// Row 15 is region合计 and cell 18 is its year合计 qty of 20, showing that subtotal cells keep
		// their data column's own format.
		assertEquals("0", sheet.getRow(15).getCell(18).getCellStyle().getDataFormatString());
		pc.freeMemory();
	}

	/** 第二个列值收起后再点第十一个(路径"10"):收起的是第十一个 */
	@Test
	public void toggleEleventhColumnWhileSecondCollapsed() throws Exception {
		Pivottablemodel p = new Pivottablemodel();
		p.arearows.add(Pivotdata.col("region", ""));
		p.areacols.add(Pivotdata.col("letter", ""));
		p.areacols.add(Pivotdata.col("sub", ""));
		p.datacols.add(Pivotdata.col("qty", ""));
		String[] rows = new String[11];
		// Eleven distinct letters, l0 to l10, each with one sub value, give eleven top-level
		// column nodes.
		for (int i = 0; i < rows.length; i++)
			rows[i] = "A,l" + i + ",s,1";
		p.setOrgdm(new HashMap<String, String>(), Pivotdata.data("region,letter,sub,qty", rows));
		PivottableCreator pc = new PivottableCreator(p);
		pc.calc();
		Expandrowcol second = pc.getExpandcols().get(1), eleventh = pc.getExpandcols().get(10);
		// The second column is collapsed first, and the eleventh must then still be found through
		// its own rowcolpathstring, so both nodes end up collapsed.
		pc.getRootcol().swapColexpand(p, second.rowcolpathstring, -1);
		pc.getRootcol().swapColexpand(p, eleventh.rowcolpathstring, -1);
		assertFalse(second.isViewexpand());
		assertFalse(eleventh.isViewexpand());
		pc.freeMemory();
	}
}
