package com.callebex.npserver.databridge.setup;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CPlainTextField;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.rptcenter.pivottable.model.PivotcolFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;

/**
 * 可搜索的列
 */

public class SearchablecolumnPane extends JPanel {

    CPlainTextField searchField; //搜索框
    CEditableTable table; //查询出来的可用的值的列表,应该是只读的table
    DBTableModel model; //表数据对象
    DBTableModel filteredModel; //过滤了一下得到的列表
    protected HashMap<String, String> searchablecols; //可查询的列名
    protected HashMap<String, String> chinesecols; //可查询的列中文名
    String cacheName; //缓存名字
    SearchablecolCallback callback = null; //回调，用于加工选中的内容
    PivotcolFilter valueFilter = null; //根据值过滤

    /**
     * The table passed in is the one shown; filteredModel is built with dbmodel's structure and
     * bound to dbmodel.
     */
    public SearchablecolumnPane(String cachename, CEditableTable table,
            DBTableModel dbmodel, HashMap<String, String> searchablecols,
            HashMap<String, String> chinesecols,
            SearchablecolCallback callback) {
        this.cacheName = cachename;
        this.table = table;
        this.model = dbmodel;
        this.searchablecols = searchablecols;// 可搜索的列
        this.chinesecols = chinesecols;// 可搜索的列
        this.callback = callback;
        this.setLayout(new BorderLayout());
        this.add(createSearchpane(), BorderLayout.NORTH);
        this.add(new JScrollPane(table), BorderLayout.CENTER); //表格
        this.filteredModel = dbmodel.copyStruct();
        filteredModel.bindMemds(dbmodel);

    }

    //创建搜索面板
    protected JPanel createSearchpane() {
        JPanel searchpane = new JPanel();
        searchpane.setLayout(new BoxLayout(searchpane, BoxLayout.LINE_AXIS));
        searchpane.add(new JLabel("搜索"));
        searchField = new CPlainTextField();
        searchField.setPreferredSize(new Dimension(200, 30));
        searchpane.add(searchField);
        bindKeys(); //绑定上下键
        // Any edit reruns doSearch with the field's whole text.
        searchField.getDocument().addDocumentListener(new SearchDocumentListener());//监听文本变
        return searchpane;
    }

    class SearchDocumentListener implements DocumentListener {

        public void insertUpdate(DocumentEvent e) {
            doSearch(searchField.getText());
        }

        public void removeUpdate(DocumentEvent e) {
            doSearch(searchField.getText());
        }

        public void changedUpdate(DocumentEvent e) {
            doSearch(searchField.getText());
        }
    }

    //搜索
    protected void doSearch(String psearchtext) {
        // Rows failing the filter are marked deleted and then cleared from model itself, so they
        // are gone for good, not hidden. The filter reads column 0 only.
        if (valueFilter != null) { //按值过滤
            for (int i = 0; i < model.getRowCount(); i++) {
                String itemvalue = model.getItemValue(i, 0); //这里假设过滤的列在第一列
                if (!valueFilter.filter(itemvalue)) {
                    //从model里面删除掉
                    model.getRecordThunk(i).setDbdeleted(1);
                }
            }
            model.clearDeleted();
        }
        // Read the row before tableChanged, which moves the selection to row 0.
        int cursor = table.getRow();
        //刷新列表控件
        tableChanged();

        // Keep the old row if it still exists, else go to the first row. An empty model leaves no
        // selection.
        if (cursor >= 0 && (model.getRowCount() - 1) >= cursor) {
            table.changeSelection(cursor, 0, false, false);

        }
        else if (model.getRowCount() > 0) {
            //如果当前指针位置在搜索中被过滤掉了，则将指针移动到第一行
            table.changeSelection(0, 0, false, false);
        }

    }

    //列表刷新。搜索的时候用到
    protected void tableChanged() {
        // A whole-table change event, so the view rereads every row.
        table.tableChanged(new TableModelEvent(table.getModel()));
        if (model.getRowCount() > 0) {
            //将指针移动到第一行
            table.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    //绑定
    void bindKeys() {
        InputMap inmap = searchField.getInputMap(JComponent.WHEN_FOCUSED);
        inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down"); //下
        inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up"); //上
        // Enter is bound to an empty action, so it does nothing in the search field.
        inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "enter"); //覆盖默认的回车事件
        ActionMap am = searchField.getActionMap();

        // Up and down move the table's row while focus stays in the search field.
        Action downAction = new AbstractAction("") {
            public void actionPerformed(ActionEvent e) {
                table.nextRow();
            }
        };
        am.put("down", downAction);

        Action upAction = new AbstractAction("") {
            public void actionPerformed(ActionEvent e) {

                table.priorRow();
            }
        };
        am.put("up", upAction);
        Action enterAction = new AbstractAction("") {
            public void actionPerformed(ActionEvent e) {

            }
        };
        am.put("enter", enterAction);

    }

    public CEditableTable getTable() {
        return table;
    }

    public PivotcolFilter getValuefilter() {
        return valueFilter;
    }

    /**
     * Applies the filter at once. Rows it removes do not come back if the filter is changed later.
     */
    public void setValuefilter(PivotcolFilter valuefilter) {
        this.valueFilter = valuefilter;
        //需要按值过滤一遍
        for (int i = 0; i < model.getRowCount(); i++) {
            String itemvalue = model.getItemValue(i, 0); //这里假设过滤的列在第一列
            if (!valuefilter.filter(itemvalue)) {
                //从model里面删除掉
                model.getRecordThunk(i).setDbdeleted(1);
            }
        }
        model.clearDeleted();
    }

}
