/*
 * Table model with two text columns, table name and Chinese table name. Both columns are built by
 * buildColumns and handed to the DBTableModel constructor.
 */
package com.callebex.npserver.databridge.setup;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 表名列表数据模型.
 */
public class Lttablesdbmodel extends DBTableModel {

    public Lttablesdbmodel() {
        super(buildColumns());
    }

    /**
     * The order in which columns are added is the model's column order: tablename is column 0 and
     * cnname is column 1, each 200 wide.
     */
    static Vector<DBColumnDisplayInfo> buildColumns() {
        Vector vectordata = new Vector();

        DBColumnDisplayInfo cdi = new DBColumnDisplayInfo("tablename",
                "varchar", "表名");
        cdi.setTablecolumnwidth(200);
        vectordata.add(cdi);
        DBColumnDisplayInfo cdi1 = new DBColumnDisplayInfo("cnname",
                "varchar", "中文表名");
        cdi1.setTablecolumnwidth(200);
        vectordata.add(cdi1);

        return vectordata;
    }
}
