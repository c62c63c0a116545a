/*
 * Column header panel that shows a centered title and a small downward arrow button at its right
 * edge. HeaderLayout places the title label and the arrow button inside the size held in sizewidth
 * and sizeheight, and getPreferredSize reports that same size. The arrow icon is drawn once at
 * construction, filled with the title label's background color. Clicks on the arrow go to
 * actionPerformed, which passes them on to the action given through setButtonaction, if one is
 * set.
 */
package com.callebex.npserver.rptcenter.pivottable;

import com.callebex.np.utils.DefaultNPParam;
import com.l2fprod.gui.plaf.skin.SkinButtonUI;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicLabelUI;

import sun.swing.SwingUtilities2;

public class DropdownColumnhead   extends JPanel implements ActionListener{
	String colname;
	String title;
	String sortmethod = "asc";
	TitleLabel  titleLabel;
	ArrowButton  arrowButton;

	/**
	 * Preferred width and height of the header, returned by getPreferredSize and
	 * HeaderLayout.preferredLayoutSize; the layout also uses sizeheight as the title label's
	 * height.
	 */
	int sizewidth=100;
	int sizeheight=16;
	/**
	 * Side in pixels of the square arrow image, and the width HeaderLayout reserves for the arrow.
	 */
	int iconSize=9;
	Color iconColor=Color.gray;
	
	
	public DropdownColumnhead(String colname, String title ) {
		this.colname = colname;
		this.title = title;
		this.setLayout(new HeaderLayout());
		// titleLabel must exist before createArrowIcon runs, because the icon is filled with the
		// label's background color; swapping these two steps would throw a NullPointerException.
		titleLabel = new TitleLabel(title);
		this.add(titleLabel);
		arrowButton = new ArrowButton(  createArrowIcon());
		this.add(arrowButton);
		// The panel listens to its own arrow button so that clicks can be forwarded to
		// buttonAction, which may be set after construction.
		arrowButton.addActionListener(this);
		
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
	
	
	/**
	 * The preferred size comes only from the two fields, so changing them before pack (as main
	 * does with 20 by 20) sizes the window from them.
	 */
	@Override
	public Dimension getPreferredSize() {
		return  new Dimension(sizewidth, sizeheight);
	}
	
	
	class TitleLabel extends JLabel {
		public TitleLabel(String s) {
			super(s);
			this.setHorizontalAlignment(SwingConstants.CENTER);
			this.setVerticalAlignment(SwingConstants.CENTER);
		}
		/**
		 * JLabel's constructor calls updateUI, so the custom UI is installed from the start and is
		 * put back on every look-and-feel change.
		 */
		@Override
		public void updateUI() {
			this.setUI(new TitleLabelUI());
		}
				
	}
	
	
	class SkinUI  extends SkinButtonUI{
				
	}
	
	/**
	 * Installed by TitleLabel.updateUI; the text itself is painted through BasicLabelUI.paint.
	 */
	class TitleLabelUI extends BasicLabelUI{
		@Override
		public void paint(Graphics g, JComponent c) {
			super.paint(g, c);
			Dimension dimen = c.getSize();
			g.setColor(Color.black);
			
			int x1=dimen.width-1;
			
			
			String title = titleLabel.getText();
			FontMetrics fm = SwingUtilities2.getFontMetrics(c,c.getFont());
			int mw = SwingUtilities2.stringWidth(c, fm, title);
		    
			
		    int left = (dimen.width-mw)>>1;
		    int right = dimen.width-left;
		    
		    int x2=right+10;
			
		}
		
	}
	
	
	
	/**
	 * Builds a downward triangle by drawing one horizontal line per pixel row and narrowing it by
	 * one pixel on each side after every odd row. With s = 9 the rows span columns 0-8, 0-8, 1-7,
	 * 1-7, 2-6, 2-6, 3-5, 3-5 and 4-4, ending in a single point.
	 */
	ImageIcon createArrowIcon() {
		int s = iconSize;
		BufferedImage img = new BufferedImage(s, s,BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		
		// The image is opaque RGB, so it is first filled with the label's background so that only
		// the triangle stands out.
		g.setColor(titleLabel.getBackground());
		g.fillRect(0,0,s,s);
		int indentL=0;
		int indentR=0;
		g.setColor(Color.black);
		indentL=0;indentR=s-1;
		for (int i=0;i<s;i++) {
			g.drawLine(indentL, i, indentR, i);
			if ((i%2) !=0) {
				indentL++;
				indentR--;
			}
		}
		return new ImageIcon(img);
	}
	
	
	
	/**
	 * Layout for exactly the title label and the arrow button, read from the outer fields; added
	 * or removed components are not tracked.
	 */
	class  HeaderLayout implements LayoutManager{

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(sizewidth, sizeheight);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			// Fixed minimum of 30 by 13, independent of the current fields.
			return new Dimension(30, 13);
		}

		@Override
		public void layoutContainer(Container parent) {
			
			int gap=2;
			int dropwidth=iconSize;
			// xpos is where the arrow area starts: with a width of 100, 100 - 9 - 2*2 = 87, so the
			// label takes x 0 to 87 and the button starts at 87.
			int xpos=parent.getSize().width-dropwidth-gap*2;
			// Centers the label vertically; the result is 0 when the panel is exactly sizeheight
			// tall and negative when the panel is shorter.
			int ypos = (parent.getSize().height-sizeheight)>>1;
			titleLabel.setBounds(0,ypos, xpos,sizeheight);
			// The button is iconSize + 2 = 11 pixels wide and starts 2 pixels below the top edge.
			arrowButton.setBounds(xpos, 0+gap, dropwidth+2, parent.getSize().height-gap);
		}
		
	}
	
	class  ArrowButton extends JButton {
		public ArrowButton(Icon icon) {
			super(icon);
			this.setBorder(BorderFactory.createEmptyBorder());
		}

		
		@Override
		public void updateUI() {
			// JButton's constructor calls updateUI, so this choice is made when the button is
			// created. getSkin serves only as a probe, and its return value is not kept.
			try {
				SkinLookAndFeel.getSkin();
			} catch (Error e) {
				//没有装入皮肤包(themepack)时用普通按钮外观
				this.setUI(new BasicButtonUI());
				return;
			}
			this.setUI(new SkinUI());
		} 
		
	}

	/**
	 * While this stays null, arrow clicks are ignored.
	 */
	AbstractAction buttonAction=null;
	public void setButtonaction(AbstractAction act) {
		buttonAction =act;
	}
	/**
	 * Opens one sample header in a frame.
	 */
	public static void main(String[] args) {
		DefaultNPParam.debug=1;
		
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Container con = frame.getContentPane();
		con.setLayout(new BorderLayout());
		
		
		
		DropdownColumnhead dd = new DropdownColumnhead("goodsid","货品ID");
		con.add(dd,BorderLayout.CENTER);
		// Set before pack so that the frame size is taken from getPreferredSize.
		dd.setSizewidth(20);
		dd.setSizeheight(20);
		frame.pack();
		frame.setVisible(true);
		
		
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		if (buttonAction!=null) {
			buttonAction.actionPerformed(e);
		}
		
	}
	
}
