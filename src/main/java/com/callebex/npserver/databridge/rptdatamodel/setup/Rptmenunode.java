/*
 * Root settings node for a report data model, editing only its name. The constructor builds the
 * name panel right away, so bind can fill the field, and onconfirm writes the trimmed name back
 * into the bound wrapper, doing nothing before bind has run.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.gui.control.CFormlayout;
import com.callebex.np.gui.control.CPlainTextField;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Rptmenunode extends Menunodebase
{
	DatabridgerptdatamodelWrap datamodelWrap = null;

	public Rptmenunode(RptsetupIF setupif)
	{
		super(setupif);
		// Builds the panel up front, because bind writes to nameField without building it.
		getSetuppane();
	}

	@Override
	public String toString()
	{
		// Shows the bare label until a model is bound, then the label followed by the model name.
		if(datamodelWrap == null)
			return "报表数据提取：";
		return "报表数据提取：" + datamodelWrap.datamodelname;
	}
	
	public void bind(DatabridgerptdatamodelWrap rptdatamodelwrap)
	{
		datamodelWrap = rptdatamodelwrap ;
		nameField.setText(rptdatamodelwrap.datamodelname);
	}

	@Override
	public JComponent getSetuppane()
	{
		// The panel is built once and reused on every later call.
		if(setupPanel != null)
			return setupPanel;
		
		setupPanel = new JPanel();
		setupPanel.setLayout(new CFormlayout(2, 2));
		
		JLabel lab = new JLabel("报表数据名：");
		setupPanel.add(lab);
		
		nameField = new CPlainTextField();
		nameField.setPreferredSize(new Dimension(200,30));
		setupPanel.add(nameField);
		
		return setupPanel;
	}

	private JPanel setupPanel;
	private CPlainTextField nameField;

	@Override
	public int onconfirm() 
	{
		if(datamodelWrap==null)
			return 0;
		
		datamodelWrap.datamodelname = nameField.getText().trim();
		return 0;
	}
}
