/*
 * Builds a modal dialog where the user types the query condition values for one report data model,
 * and saves them between runs. The constructor lays out one row for each parameter whose input
 * method is manual input or system parameter. It then fills each row with the value stored earlier
 * under "<datamodelname>.<colname>" in conf/databridgerpt.properties. Parameters that name a
 * selector class get a listener that copies the chosen row into matching condition fields. onOk
 * checks required values and writes all values back to the file, and getParamvalues returns the
 * current trimmed values by column name.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.env.Configer;
import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CFormlayout;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.HovListener;
import com.callebex.np.gui.control.HovcondIF;
import com.callebex.np.gui.ste.Hovdefine;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptparamWrap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class InputcondDlg extends CDialogOkcancel {
    DatabridgerptdatamodelWrap rptdatamodel = null;
    private Querycond querycond;
    RptsystemParam systemParam;
    Configer configer = null;

    public InputcondDlg(DatabridgerptdatamodelWrap rptdatamodel, RptsystemParam systemparam) throws
        HeadlessException {
        super(null, "输入\"" + rptdatamodel.datamodelname + "\"查询条件", true);
        this.rptdatamodel = rptdatamodel;
        this.systemParam = systemparam;
        File confFile = new File("conf/databridgerpt.properties");
        // initLayout must run before the loop below because buildQueryPanel creates querycond. As
        // a result, a non-empty stored value overrides the value set during layout, including one
        // looked up from the system parameters.
        initLayout();
        configer = new Configer(confFile);
        for (Iterator it = querycond.iterator(); it.hasNext(); ) {
            Querycondline condline = (Querycondline) it.next();
            String value = (String) configer.get(rptdatamodel.datamodelname
                                                 + "."
                                                 + condline.getColname());
            // A missing or empty stored value leaves the row as buildQueryPanel set it.
            if (value != null && value.length() > 0) {
                condline.setValue(value);
            }
        }
    }

    void initLayout() {
        this.setLayout(new BorderLayout());
        this.add(this.buildQueryPanel(), BorderLayout.CENTER);
        this.add(this.createOkcancelPane(), BorderLayout.SOUTH);
    }

    private Component buildQueryPanel() {
        JPanel panel_condition = new JPanel();
        CFormlayout condformL = new CFormlayout(2, 2);
        panel_condition.setLayout(condformL);
        // A new Querycond is created on every build, and the selector listeners, onOk and
        // getParamvalues all read this field.
        querycond = new Querycond();
        for (RptparamWrap param : rptdatamodel.params) {
            // Only parameters entered by hand or taken from system parameters get a row; every
            // other input method is skipped.
            if (!(param.inputmethod.equals("手工输入") || param.inputmethod.equals("系统参数"))) {
                continue;
            }
            DBColumnDisplayInfo dispinfo = new DBColumnDisplayInfo(param.paramname, param.paramtype,
                                               param.paramname);
            // A non-empty selector class name turns on the selector, with each key-to-value pair
            // of the parameter's column map copied into the Hovdefine.
            if (param.hovclassname.length() > 0) {
                Hovdefine hovDefine = new Hovdefine(param.hovclassname,
                                                    param.paramname);
                HashMap<String, String> colmap = param.getColumnmap();
                for (String key : colmap.keySet()) {
                    String hovcolname = colmap.get(key);
                    hovDefine.putColpair(key, hovcolname);
                }
                dispinfo.setHovdefine(hovDefine);
            }
            Querycondline condline = new Querycondline(querycond, dispinfo);
            DBColumnDisplayInfo dbColumnDispInfo = condline.
                getDbcolumndisplayinfo();
            condline.getCbUse();
            querycond.add(condline);
            // Required parameters get "*" appended to their display title, so a title "code"
            // becomes "code*"; the JLabel still shows the plain paramname.
            if (param.mustflag) {
                String ti = condline.getDbcolumndisplayinfo().getTitle();
                ti = ti + "*";
                condline.getDbcolumndisplayinfo().setTitle(ti);
            }
            JLabel label = new JLabel(param.paramname);
            panel_condition.add(label);
            // Labels get a fixed 110x27 size so rows line up in the two-column form.
            label.setPreferredSize(new Dimension(110, 27));
            condline.placeComponent(panel_condition, condformL, true);
            // The same listener object serves as both the selector callback and the source of
            // extra selector conditions.
            if (param.hovclassname.length() > 0) {
                HovConditionListener hovListener = new HovConditionListener(
                    dbColumnDispInfo, param);
                dbColumnDispInfo.setHovlistener(hovListener);
                dbColumnDispInfo.setHovcondif(hovListener);
            }
            if (param.readonly) {
                dbColumnDispInfo.getEditComponent().setEnabled(false);
            }
            bindKeys(dbColumnDispInfo);
            // For system parameters, initvalue is used as a key into systemParam, and the value
            // found becomes the row's starting value.
            if (param.inputmethod.equals("系统参数")) {
                String sysparamvalue = systemParam.getValue(param.initvalue);
                condline.setValue(sysparamvalue);
            }
        }
        // The scroll pane keeps a long parameter list usable inside the fixed 500x500 dialog.
        return new JScrollPane(panel_condition);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(500, 500);
    }

    /**
     * Each selector-enabled parameter gets its own listener, holding that parameter and its
     * display info. Selector results flow through on_hov into the other condition fields.
     */
    class HovConditionListener implements HovListener, HovcondIF {
        RptparamWrap paramWrap;
        DBColumnDisplayInfo dispInfo;

        public HovConditionListener(DBColumnDisplayInfo dispinfo,
                                    RptparamWrap rptparam) {
            this.dispInfo = dispinfo;
            this.paramWrap = rptparam;
        }

        @Override
        public void on_hov(DBColumnDisplayInfo dispinfo, DBTableModel result) {
            // hovcolname holds "hovcol,condcol" pairs separated by ':'
            String[] cols = paramWrap.hovcolname.split(":");
            // For example, hovcolname "code,custid:name,custname" gives the pairs (code, custid)
            // and (name, custname). The value of column code in result row 0 goes to every
            // condition whose column equals custid, ignoring case.
            for (int i = 0; cols != null && i < cols.length; i++) {
                String str = cols[i];
                int index = str.indexOf(",");
                String hovcolname = str.substring(0, index);
                String dispcolname = str.substring(index + 1);
                // Only the first row of the selector result is used.
                String val = result.getItemValue(0, hovcolname);
                for (Iterator it = querycond.iterator(); it.hasNext(); ) {
                    Querycondline condline = (Querycondline) it.next();
                    DBColumnDisplayInfo disp = condline.getDbcolumndisplayinfo();
                    if (disp.getColname().equalsIgnoreCase(dispcolname)) {
                        // Matching conditions whose edit component is not a CFormatTextField are
                        // left unchanged.
                        if (disp.getEditComponent() instanceof
                            CFormatTextField) {
                            CFormatTextField tf = (CFormatTextField) disp.
                                getEditComponent();
                            tf.setValue(val);
                        }
                    }
                }
            }
        }

        /**
         * Focus changes need no handling here, so both focus callbacks are empty.
         */
        @Override
        public void gainFocus(DBColumnDisplayInfo dispinfo) {
        }

        @Override
        public void lostFocus(DBColumnDisplayInfo dispinfo) {
        }

        @Override
        public String getHovOtherWheres(String colname) {
            // The same extra where-clause is returned whatever column is asked for.
            return paramWrap.hovotherwheres;
        }

        /**
         * Loads the selector class by name through DefaultNPParam.classloader and creates it with
         * its no-argument constructor. The selector dialog opens with this dialog as its parent. A
         * null result copies nothing, and any exception is shown as an error message instead of
         * being thrown.
         */
        @Override
        public void invokeMultimdehov(String collist) {
            try {
                ClassLoader classloader = DefaultNPParam.classloader;
                Class cls = Class.forName(paramWrap.hovclassname, true,
                                          classloader);
                CHovBase hovb = (CHovBase) cls.newInstance();
                DBTableModel hovResult = hovb.showDialog(InputcondDlg.this, "选择", "", "", "");
                if (hovResult != null) {
                    this.on_hov(dispInfo, hovResult);
                }
            }
            catch (Exception ex) {
                CMessageDialog.errorMessage(null, "错误", ex.getMessage());
            }
        }

        @Override
        public boolean canInvokehov(String collist) {
            // Always allows the selector to open.
            return true;
        }
    }

    /**
     * Checks the rows in order and stops at the first required parameter whose trimmed value is
     * empty. It shows an error and returns without saving the file or closing the dialog. Values
     * of earlier rows are already put into configer in memory by then.
     */
    @Override
    protected void onOk() {
        for (int i = 0; i < querycond.size(); i++) {
            Querycondline condline = (Querycondline) querycond.get(i);
            String val = condline.getValue();
            val = val.trim();
            RptparamWrap param = rptdatamodel.getParam(condline.getColname());
            if (param.mustflag && val.length() == 0) {
                CMessageDialog.errorMessage(null, "错误",
                                            "必须输入参数:" + param.paramname);
                return;
            }
            configer.put(rptdatamodel.datamodelname + "." +
                         condline.getColname(), val);
        }
        // The file is written only after every row passes, and then the base class OK handling
        // runs.
        configer.saveConfigfile();
        super.onOk();
    }

    /**
     * Reads the current field contents, not the saved file. Every row is included, including empty
     * ones as "", and each value is trimmed.
     */
    public HashMap<String, String> getParamvalues() {
        HashMap<String, String> paramvalue = new HashMap();
        for (Iterator it = querycond.iterator(); it.hasNext(); ) {
            Querycondline condline = (Querycondline) it.next();
            String val = condline.getValue();
            val = val.trim();
            paramvalue.put(condline.getColname(), val);
        }
        return paramvalue;
    }

    // 绑定组件相关的按键：F12弹出选择，上下箭头切换条件。
    static String showHovKey = "showhov";

    /**
     * Binds keys in the component's WHEN_FOCUSED input map, so they act only while this field has
     * focus. F12 opens the matching chooser, and up or down moves to the previous or next
     * component in focus traversal order.
     */
    void bindKeys(final DBColumnDisplayInfo info) {
        final JComponent component = info.getEditComponent();
        // 使用组件的ActionMap机制，F12弹出选择对话框
        KeyStroke showhov = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false);
        InputMap inputmap = component.getInputMap(JComponent.WHEN_FOCUSED);
        inputmap.put(showhov, showHovKey);
        component.getActionMap().put(showHovKey,
                                     new ShowHovAction(showHovKey, info));
        KeyStroke priorCondKS = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0,
            false);
        KeyStroke nextCondKS = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0,
            false);
        inputmap.put(priorCondKS, "priorcond");
        inputmap.put(nextCondKS, "nextcond");
        component.getActionMap().put("priorcond",
            new AbstractAction("priorcond") {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Up asks the focus cycle root's traversal policy for the component before
                    // this one, since JComponent has no single call that moves focus backwards.
                    Container root = component.getFocusCycleRootAncestor();
                    root.getFocusTraversalPolicy().getComponentBefore(root,
                        component).requestFocus();
                }
            });
        component.getActionMap().put("nextcond",
            new AbstractAction("nextcond") {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    component.transferFocus();
                }
            });
    }

    /**
     * Picks one chooser in this priority order: the selector dialog if the field uses one, a date
     * dialog if the column type is "date" (ignoring case), or combobox choices if the edit
     * component type is exactly "combobox". Otherwise F12 does nothing.
     */
    class ShowHovAction extends AbstractAction {
        DBColumnDisplayInfo info = null;

        public ShowHovAction(String actionkey, DBColumnDisplayInfo info) {
            // The action command is set to the key the input map uses, "showhov".
            super.putValue(ACTION_COMMAND_KEY, actionkey);
            this.info = info;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (info.isUsehov()) {
                // The fire flag is cleared before the selector or date dialog opens, but not
                // before the combobox branch.
                info.setComp1firehov(false);
                info.showHovDialog();
            }

            else if (info.getColtype().equalsIgnoreCase("date")) {
                info.setComp1firehov(false);
                info.showDatedialog();
            }
            else if (info.getEditcomptype().equals("combobox")) {
                info.selectComboboxData();
            }
        }
    }
}
