/*
 * Wraps a DBTableModel as a command, written as a flag int (0 for no model, 1 for one) followed by
 * the model's own data.
 */
package com.callebex.np.communicate;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 一个DBTableModel(列和行)。只保存引用,写出时才读取模型。
 */
public class DataCommand extends CommandBase {
	/**
	 * Held by reference, so changes made to the model before writeData are the ones sent.
	 */
	private DBTableModel dbmodel;

	public DataCommand() {
	}

	public DBTableModel getDbmodel() {
		return dbmodel;
	}

	public void setDbmodel(DBTableModel dbmodel) {
		this.dbmodel = dbmodel;
	}

	public int getCommandtype() {
		return TYPE_DATA;
	}

	public void writeData(OutputStream out) throws Exception {
		if (dbmodel == null) {
			CommandFactory.writeInt(0, out);
			return;
		}
		CommandFactory.writeInt(1, out);
		dbmodel.writeData(out);
	}

	public void readData(InputStream in) throws Exception {
		dbmodel = null;
		if (CommandFactory.readInt(in) == 0)
			return;
		// The model is created with no columns before its readData runs.
		dbmodel = new DBTableModel(new Vector<DBColumnDisplayInfo>());
		dbmodel.readData(in);
	}
}
