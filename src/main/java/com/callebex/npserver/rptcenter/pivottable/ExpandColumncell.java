/*
 * Label that can paint a 10-pixel box with a cross at its top left, and an optional underline,
 * next to its text. ExpandLabelUI first paints the text through BasicLabelUI and then adds these
 * marks. The box appears only while showExpaned is true and expanded is false. In that mode
 * setTitle puts two full-width spaces in front of the title so the text starts right of the box.
 * setShowexpaned applies the title again so that the prefix follows the flag.
 */
package com.callebex.npserver.rptcenter.pivottable;

import com.callebex.np.utils.DefaultNPParam;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicLabelUI;

import sun.swing.SwingUtilities2;

public class ExpandColumncell    extends JLabel  {
	
	
	String colname;
	String title;
	int sizewidth=100;
	int sizeheight=22;
	

	/**
	 * Only stored by setExpanded; paint reads it, so the box disappears or returns at the next
	 * repaint.
	 */
	boolean expanded = false;
	
	
	int boxSize = 10;		//虚框的大小
	ExpandLabelUI labelUI = null;
	boolean showExpaned = true;		//是否显示信息框
	boolean showUnderline = false;	// 是否显示下划线
	
	public ExpandColumncell(String colname, String title ) {
		super(title);
		this.setHorizontalAlignment(SwingConstants.LEADING);
		this.setVerticalAlignment(SwingConstants.TOP);
		this.colname = colname;
		this.title = title;
		labelUI = new ExpandLabelUI();
		updateUI();//super()调用updateUI时labelUI还未创建
		// Applied after labelUI is installed, so the displayed text gets the prefix when
		// showExpaned is true.
		setTitle(title);
	}
	
	/**
	 * Always installs the same labelUI instance, so look-and-feel changes do not replace the
	 * custom painting.
	 */
	public void updateUI() {
		setUI(labelUI);
	}
	
	public ExpandLabelUI getLabelui() {
		return labelUI;
	}
	
	//很重要,为了标题显示清晰,不重复显示
	public void update(Graphics g) {
	}
	
	class ExpandLabelUI extends BasicLabelUI{
		@Override
		public void paint(Graphics g, JComponent c) {
			super.paint(g, c);
			if ( !showExpaned) {
				return;
			}
			g.setColor(Color.black);
			
			FontMetrics fm = SwingUtilities2.getFontMetrics(c,c.getFont());
			// mw is measured on the displayed text, which includes the two leading spaces when the
			// prefix is set.
			int mw = SwingUtilities2.stringWidth(c, fm, getText());
			
			
		   
			
		    int left = (getWidth()-mw)>>1;
		    
		    if (showUnderline) {
		    	// The underline starts just right of the box: with boxSize 10 it runs from x 15 to
		    	// 15 + mw, 2 pixels below the font ascent.
		    	int lineStart =boxSize+5;
		    	int lineEnd=lineStart+mw;
		    	int lineY = fm.getAscent()+2;
		    	g.drawLine(lineStart, lineY, lineEnd,lineY);
		    }
		    
		    
			int boxstartX = 2;
			int boxstartY = 2;
			
			if (getVerticalAlignment() ==SwingConstants.CENTER ) {
				// With center alignment the box follows the text vertically: a height of 22 and an
				// ascent of 12 give boxstartY = 5.
				boxstartY = (getHeight()-fm.getAscent())>>1;
			}
			
			//没有扩展状态下,显示一个虚框
			if ( !expanded) {
				//画一个矩形框
				g.drawRect(boxstartX, boxstartY, boxSize, boxSize);
				//画两个直线
				g.drawLine(boxstartX,boxstartY+(boxSize>>1),boxstartX+boxSize,boxstartY+(boxSize>>1));
				g.drawLine(boxstartX + (boxSize>>1),boxstartY,boxstartX + (boxSize>>1),boxstartY+boxSize);
			}
		}
		
		
	}

	public String getColname() {
		return colname;
	}

	public void setColname(String colname) {
		this.colname = colname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		if (showExpaned) {
			// The two full-width spaces leave room for the box drawn at x 2 to 12.
			this.setText("　　"+title);
		}else {
			this.setText(title);
		}
	}

	public int getSizewidth() {
		return sizewidth;
	}

	public void setSizewidth(int sizewidth) {
		this.sizewidth = sizewidth;
	}

	public int getSizeheight() {
		return sizeheight;
	}

	public void setSizeheight(int sizeheight) {
		this.sizeheight = sizeheight;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Keeps sizewidth equal to the width the layout actually assigned.
		this.sizewidth = width;
		this.sizeheight=sizeheight;
	}

	public boolean isShowexpaned() {
		return showExpaned;
	}

	public void setShowexpaned(boolean showexpaned) {
		this.showExpaned = showexpaned;
		// Re-applying the stored title adds or removes the prefix to match the new flag.
		setTitle(title);
	}

	public boolean isShowunderline() {
		return showUnderline;
	}

	public void setShowunderline(boolean showunderline) {
		this.showUnderline = showunderline;
	}
	
	/**
	 * Opens one sample cell in a frame.
	 */
	public static void main(String[] args) {
		DefaultNPParam.debug=1;
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Container con = frame.getContentPane();
		con.setLayout(new BorderLayout());
		
		
		
		ExpandColumncell dd = new ExpandColumncell("","客户名称");
		con.add(dd,BorderLayout.CENTER);
		dd.setSizewidth(20);
		dd.setSizeheight(20);
		frame.pack();
		frame.setVisible(true);
		
		
	}
	
}
