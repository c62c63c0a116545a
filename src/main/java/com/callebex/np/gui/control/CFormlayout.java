/*
 * Lays out the visible children left to right at their preferred sizes, and starts a new row after
 * any child added with a CFormlineBreak constraint. One pass serves both measuring and placing.
 * Preferred and minimum sizes are both that measured size, and there is no maximum.
 */
package com.callebex.np.gui.control;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;

/**
 * 表单布局:控件按首选大小从左到右排列,以CFormlineBreak约束加入的控件之后换行
 */
public class CFormlayout implements LayoutManager2 {
	private int hgap;
	private int vgap;
	/**
	 * Holds the children that end a row; removeLayoutComponent takes them out again.
	 */
	private HashSet<Component> linebreaks = new HashSet<Component>();

	public CFormlayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof CFormlineBreak)
			linebreaks.add(comp);
	}

	/**
	 * A child added by name gets no line break.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		linebreaks.remove(comp);
	}

	/**
	 * 排列全部控件,返回所需大小;place为false时只计算
	 */
	private Dimension arrange(Container parent, boolean place) {
		// The tree lock keeps the child list fixed during the pass.
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int x = in.left + hgap, y = in.top + vgap, lineh = 0, maxw = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				// Hidden children take no space, and a line break set on a hidden child has no
				// effect.
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				if (place)
					c.setBounds(x, y, d.width, d.height);
				x += d.width + hgap;
				lineh = Math.max(lineh, d.height);
				// Width is measured after the trailing gap. For example, gaps of 5 with no insets,
				// a 100x20 child marked as a break and then a 50x30 child place them at (5,5) and
				// (5,30) and return 110x65.
				maxw = Math.max(maxw, x);
				if (linebreaks.contains(c)) {
					x = in.left + hgap;
					y += lineh + vgap;
					lineh = 0;
				}
			}
			// Adds the last row's height and a final gap, even when the last row is empty.
			return new Dimension(maxw + in.right, y + lineh + vgap + in.bottom);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return arrange(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return arrange(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		arrange(parent, true);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0f;
	}

	public void invalidateLayout(Container target) {
	}
}
