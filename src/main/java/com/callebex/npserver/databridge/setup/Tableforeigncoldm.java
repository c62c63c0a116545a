/*
 * Three-column table model: a column name and its Chinese name, both read-only, plus an editable
 * foreigncolname column whose header asks for a parent column name or a value.
 */
package com.callebex.npserver.databridge.setup;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 列与上级列对照的数据模型.
 */
public class Tableforeigncoldm extends DBTableModel {

    public Tableforeigncoldm() {
        super(buildColumns());
    }

    static Vector<DBColumnDisplayInfo> buildColumns() {
        Vector vectordata = new Vector();

        DBColumnDisplayInfo cdi = new DBColumnDisplayInfo("colname",
                "varchar", "列名");
        cdi.setTablecolumnwidth(200);
        cdi.setReadonly(true);
        vectordata.add(cdi);
        //中文名
        DBColumnDisplayInfo cdi1 = new DBColumnDisplayInfo("cnname",
                "varchar", "中文列名");
        cdi1.setTablecolumnwidth(100);
        cdi1.setReadonly(true);
        vectordata.add(cdi1);
        //上级关联列名
        DBColumnDisplayInfo cdi2 = new DBColumnDisplayInfo("foreigncolname",
                "varchar", "上级列名或数值");
        cdi2.setTablecolumnwidth(200);
        vectordata.add(cdi2);

        // The flag is set after cdi2 was added to the vector; the vector holds the same object, so
        // the flag still applies to the model's column.
        cdi2.setUppercase(true);
        return vectordata;
    }
}
