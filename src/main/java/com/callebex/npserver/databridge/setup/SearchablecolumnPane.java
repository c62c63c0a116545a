/*
 * Panel with a search box above a given table. Each edit of the search text calls doSearch, which
 * refills the table's model with the matching rows taken from the full row set kept in
 * filteredModel. Before filtering, mergeModelchanges compares model against the shownRows snapshot
 * so that rows the caller removed from or added to model are reflected in the full set. An
 * optional value filter removes failing rows, first from the shown rows when it is set and then
 * from the full set on each search. Up and down in the search box move the table cursor.
 */
package com.callebex.npserver.databridge.setup;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CPlainTextField;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.pinyin.PinyinHelper;
import com.callebex.npserver.rptcenter.pivottable.model.PivotcolFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Vector;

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
    /**
     * Only the key sets of the two column maps are read by matches.
     */
    protected HashMap<String, String> searchablecols; //可查询的列名
    protected HashMap<String, String> chinesecols; //可查询的列中文名
    String cacheName; //缓存名字
    SearchablecolCallback callback = null; //回调，用于加工选中的内容
    PivotcolFilter valueFilter = null; //根据值过滤

    /**
     * The table passed in is the one shown; filteredModel is built with dbmodel's structure and
     * keeps all of dbmodel's rows, while dbmodel keeps the rows matching the search text, so the
     * table's row numbers stay the model's row numbers.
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
        // The snapshot is a new Vector holding the same row objects. Later edits to model's vector
        // leave it unchanged, which lets mergeModelchanges tell rows the caller removed apart from
        // rows the search hid.
        shownRows = new Vector(dbmodel.getDataVector());

    }
    Vector shownRows; //上次搜索后model里的行

    //model的行在上次搜索之后被调用者删除的，从全部行中去掉；新加的加入全部行
    void mergeModelchanges() {
        // Identity sets are used because rows are compared by reference, so two equal-valued rows
        // stay distinct. Example: all=[A,B,C] and the last search showed [A,C]; the caller then
        // deleted C and added D, so model=[A,D]. C was shown and is gone, so it is removed; B was
        // hidden and is kept; D is appended, giving [A,B,D].
        Set<Object> now = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        now.addAll(model.getDataVector());
        Set<Object> shown = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        shown.addAll(shownRows);
        Vector all = filteredModel.getDataVector();
        Set<Object> inall = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        // The loop runs backwards so that removing an element does not shift indexes not yet
        // visited.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (shown.contains(all.get(i)) && !now.contains(all.get(i)))
                all.remove(i);
            else
                inall.add(all.get(i));
        }
        for (Object row : model.getDataVector()) {
            if (!inall.contains(row))
                all.add(row);
        }
    }

    //可搜索列的值包含搜索文字，或中文列的拼音首字母包含搜索文字
    boolean matches(int row, String text) {
        // text arrives trimmed and lowercased from doSearch, and an empty text matches every row.
        // row indexes filteredModel, the full set. The union of both key sets checks a column
        // found in both maps only once.
        if (text.length() == 0)
            return true;
        HashSet<String> cols = new HashSet<String>(searchablecols.keySet());
        cols.addAll(chinesecols.keySet());
        for (String col : cols) {
            String v = filteredModel.getItemValue(row, col).toLowerCase();
            if (v.contains(text))
                return true;
            // Only columns in chinesecols also get the PinyinHelper conversion checked for a
            // substring match.
            if (chinesecols.containsKey(col) && PinyinHelper.tranFirstpinyin(v).contains(text))
                return true;
        }
        return false;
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
        // Every insert, remove or attribute change reruns the whole search, so each typed
        // character costs one full pass.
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
        // Rows failing the value filter are removed for good, not hidden. The filter reads column 0
        // only. The other rows are shown when they match the search text.
        mergeModelchanges();
        // mergeModelchanges must come first; otherwise rows the caller deleted would come back
        // from the full set when model is refilled.
        Vector all = filteredModel.getDataVector();
        String text = psearchtext.trim().toLowerCase();
        // The rows removed from model by clearAll still live in all and can be shown again by a
        // later search.
        model.clearAll();
        // Removal runs backwards for the same index reason as in mergeModelchanges.
        for (int i = all.size() - 1; i >= 0; i--) {
            //这里假设过滤的列在第一列
            if (valueFilter != null && !valueFilter.filter(filteredModel.getItemValue(i, 0)))
                all.remove(i);
        }
        // Rows are appended in the full set's order, so rows added by the caller appear after the
        // older ones.
        for (int i = 0; i < all.size(); i++) {
            if (matches(i, text))
                model.appendRecord((RecordTrunk) all.get(i));
        }
        // This snapshot is what the next mergeModelchanges compares against.
        shownRows = new Vector(model.getDataVector());
        // The cursor is read before tableChanged, which moves the selection to row 0. Example: a
        // cursor of 4 with 10 rows left stays on 4; with 3 rows left it goes to 0.
        int cursor = table.getRow();
        //刷新列表控件
        tableChanged();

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
        // Sends a whole-table change event, then selects row 0 when any rows remain.
        table.tableChanged(new TableModelEvent(table.getModel()));
        if (model.getRowCount() > 0) {
            //将指针移动到第一行
            table.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    //绑定
    void bindKeys() {
        // The bindings use the search field's WHEN_FOCUSED map, so the arrow keys move the table
        // while focus stays in the field for typing. The Enter action is empty, so Enter in the
        // field triggers nothing.
        InputMap inmap = searchField.getInputMap(JComponent.WHEN_FOCUSED);
        inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down"); //下
        inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up"); //上
        inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "enter"); //覆盖默认的回车事件
        ActionMap am = searchField.getActionMap();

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
     * The filter is applied at once only to the rows now in model. Rows currently hidden by the
     * search stay in the full set until the next doSearch removes them. Marking rows in the loop
     * and clearing them afterwards keeps indexes stable while the loop runs.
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
