/*
 * Round-trips a report style through a file. The test builds a RptstyleWrap with a filtered,
 * sorted row field, a formatted data field, a color expression, a font and a grid color, saves it
 * and reloads it with create. It then checks copyFrom and createPivotemodel on the loaded style.
 */
package com.callebex.npserver.rptcenter.wrap;

import static org.junit.Assert.*;

import com.callebex.npserver.rptcenter.pivottable.PivotcolumnWrap;
import com.callebex.npserver.rptcenter.pivottable.PivottablemodelWrap;
import com.callebex.npserver.rptcenter.pivottable.model.ColorExpr;
import com.callebex.npserver.rptcenter.pivottable.model.Pivottablemodel;

import java.awt.Color;
import java.awt.Font;
import java.io.File;

import org.junit.Test;

public class RptstyleWrapTest {

	@Test
	public void saveAndLoadStyle() throws Exception {
		RptstyleWrap style = new RptstyleWrap("销售分析");
		PivottablemodelWrap w = style.pivotmodelwrap;
		PivotcolumnWrap region = new PivotcolumnWrap("region");
		region.calcsum = true;
		region.sortmethod = "desc";
		region.usefilter = true;
		region.filtermap.put("华东", "华东");
		w.arearows.add(region);
		PivotcolumnWrap qty = new PivotcolumnWrap("qty");
		qty.format = "#,##0.00";
		w.datacols.add(qty);
		ColorExpr ce = new ColorExpr();
		ce.colname = "qty";
		ce.expr = "${qty}>100";
		ce.color = 0xff0000;
		w.colorexprs.add(ce);
		w.tablesumfont = new Font("Dialog", Font.BOLD, 15);
		w.gridcolor = new Color(10, 20, 30);
		File f = File.createTempFile("style", ".json");
		f.deleteOnExit();
		style.save(f);

		RptstyleWrap loaded = RptstyleWrap.create(f);
		assertEquals("销售分析", loaded.stylename);
		assertEquals(new Font("Dialog", Font.BOLD, 15), loaded.pivotmodelwrap.tablesumfont);
		assertEquals(new Color(10, 20, 30), loaded.pivotmodelwrap.gridcolor);
		// textcolor was never set, so the loaded value must be the default black.
		assertEquals(Color.black, loaded.pivotmodelwrap.textcolor);
		PivotcolumnWrap r = loaded.pivotmodelwrap.arearows.get(0);
		assertTrue(r.calcsum && r.usefilter);
		assertEquals("desc", r.sortmethod);
		// filtermap holds only 华东, so the filter accepts it and rejects 华北.
		assertTrue(r.filter("华东"));
		assertFalse(r.filter("华北"));

		RptstyleWrap copy = new RptstyleWrap();
		copy.copyFrom(loaded);
		// copyFrom must yield its own arearows list while toGson output stays identical.
		assertNotSame(loaded.pivotmodelwrap.arearows, copy.pivotmodelwrap.arearows);
		assertEquals(loaded.toGson(), copy.toGson());

		Pivottablemodel m = copy.createPivotemodel();
		// createPivotemodel carries the format and the color expression onto the data column qty.
		assertEquals("#,##0.00", m.datacols.get(0).format);
		assertEquals("${qty}>100", m.datacols.get(0).colorexprs.get(0).expr);
		assertEquals(new Font("Dialog", Font.BOLD, 15), m.tablesumfont);
	}
}
