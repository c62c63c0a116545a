/*
 * Checks that CFormlayout(2, 3) places components left to right with a gap of 2 and starts a new
 * line after a CFormlineBreak constraint, 3 below the tallest component of the line.
 */
package com.callebex.np.gui.control;

import static org.junit.Assert.*;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class CFormlayoutTest {

	static JLabel label(int w, int h) {
		JLabel l = new JLabel();
		l.setPreferredSize(new Dimension(w, h));
		return l;
	}

	@Test
	public void newLineAfterLinebreak() {
		JPanel p = new JPanel(new CFormlayout(2, 3));
		JLabel a = label(50, 20), b = label(30, 25), c = label(40, 20), d = label(10, 10);
		p.add(a);
		p.add(b, new CFormlineBreak());
		p.add(c);
		p.add(d);
		p.setSize(p.getPreferredSize());
		p.doLayout();
		assertEquals(new java.awt.Rectangle(2, 3, 50, 20), a.getBounds());
		// b.x = 2 + 50 + 2 = 54; the second line starts at 3 + 25 + 3 because b, 25 high, is the
		// tallest component of the first line.
		assertEquals(54, b.getX());
		assertEquals(3, b.getY());
		assertEquals(2, c.getX());
		assertEquals(3 + 25 + 3, c.getY());
		assertEquals(44, d.getX());
		assertEquals(c.getY(), d.getY());
		// Width 2+50+2+30+2 = 86, taken from the wider first line.
		assertEquals(new Dimension(86, 3 + 25 + 3 + 20 + 3), p.getPreferredSize());
		p.remove(b);
		p.doLayout();
		assertEquals("no break once removed", a.getY(), c.getY());
	}
}
