/*
 * Callback receiving a table model and a row number, used to act on a chosen row.
 */
package com.callebex.npserver.databridge.setup;

import com.callebex.np.gui.control.DBTableModel;

public  interface  SearchablecolCallback  {

    void  onSelect(DBTableModel dbmodel, int rowno);

}
