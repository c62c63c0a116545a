/*
 * Holds a pivot table's layout: the source columns placed on the row axis (arearows), the column
 * axis (areacols) and the value area (datacols), plus sizes, fonts, colours, drill-down links and
 * colour rules. Each insert method places a column in its target list, removes a same-named entry
 * from the other two lists, and then notifies the registered PropertyChangeListeners with one
 * PivottableEvent. Colour rules are attached to datacols by onColorexprchanged and are checked for
 * each row by getColorvalue, which substitutes ${name} cell values and runs the result through
 * ExprCalcer.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

import com.google.gson.Gson;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.rptcenter.pivottable.PivotcolumnWrap;
import com.callebex.npserver.rptcenter.pivottable.PivottablemodelWrap;
import com.callebex.tpexp.tpclient.rule.define.ExprCalcer;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

// 透视表模型
public class Pivottablemodel {
	public Vector<PivotcolumnWrap> arearows = new Vector<PivotcolumnWrap>();
	public Vector<PivotcolumnWrap> areacols = new Vector<PivotcolumnWrap>();
	/**
	 * Value columns; position c here is the cell index c in an Areadatavalues row, which
	 * getColorvalue and replaceVariables rely on.
	 */
	public Vector<PivotcolumnWrap> datacols = new Vector<PivotcolumnWrap>();
	public Vector<ColorExpr> colorexprs = new Vector<>();//变色方案的表达式

	public int tableheadheight = 27;// 表头行高
	public int tablerowheight = 25;// 表格行的高度
	public int tablegroupsumrowheight = 35;// 表格分组汇总行的高度
	public int gridwidth = 1;// 网格线的粗细
	public int linenowidth=65;//行号宽度

	public Font tablerowfont = new Font("宋体", Font.PLAIN, 12);// 字体名
	public Font tableheadfont = new Font("宋体", Font.BOLD, 13);// 字体名
	public Font tablesumfont = new Font("宋体", Font.BOLD, 13);// 内部汇总定义的字体

	public java.awt.Color textcolor = java.awt.Color.black;
	public java.awt.Color gridcolor = Color.gray;

	/**
	 * Called by firePropchanged in the order they were registered.
	 */
	private Vector<PropertyChangeListener> proplisteners=new Vector<>();
	private DBTableModel orgdm;//原始数据
	
	//关联弹出功能
	public Vector<Callopwrap>  calloplinks = new Vector<>();
	public Vector<CallrptWrap> callrptlinks = new Vector<>();

	/**这里存放固定的runparams**/
	HashMap<String,String> runparams = null;

	/**
	 * Sums colwidth over datacols; 0 when there are no value columns.
	 */
	public int getDatacolwidth(){//获取数据列的总宽度
		int ret = 0;
		for(int i=0;i<datacols.size();i++){
			ret+=datacols.get(i).colwidth;
		}
		return ret;
	}
	//通用方法(写入的值是否存在)
	public int getArearowindex(PivotcolumnWrap srccoldef){//无符合条件小于0
		// Matches on columnname only, case-sensitively, and returns the first match.
		for(int i=0;i<arearows.size();i++){
			if(arearows.get(i).columnname.equals(srccoldef.columnname)){
				return i;
			}
		}
		return -1;
	}	
	public int getAreacolindex(PivotcolumnWrap srccoldef){//无符合条件小于0
		for(int i=0;i<areacols.size();i++){
			if(areacols.get(i).columnname.equals(srccoldef.columnname)){
				return i;
			}
		}
		return -1;
	}
	//交换两个arearow的位置
	public void swapArearow(int indexI,int indexJ) {
		// Builds the new order and then refills arearows in place, so anyone holding this Vector
		// sees the swap. Example: [A,B,C] swapping 0 and 2 gives [C,B,A].
		if(indexI==indexJ) return ;
		PivotcolumnWrap coli = arearows.get(indexI);
		PivotcolumnWrap colj = arearows.get(indexJ);
		Vector<PivotcolumnWrap> clones = new Vector<>();
		for(int i=0;i<arearows.size();i++) {
			if(i==indexI) {
				clones.add(colj);
				continue;
			}
			if(i==indexJ) {
				clones.add(coli);
				continue;
			}
			clones.add(arearows.get(i));
		}
		arearows.clear();arearows.addAll(clones);
		
		firePropchanged(PivottableEvent.createEvent(PivottableEvent.event_swaparearows));
	}
	
	//移动某个arearow从fromindex到toindex位置
	public void insertArearow(int fromindex,int toindex) {
		if(fromindex==toindex) return ;
		PivotcolumnWrap onecol = arearows.remove(fromindex);
		// toindex is a slot counted before the removal; moving forward shifts the later slots down
		// by one, hence toindex-1. Example: [A,B,C,D] moving 0 to 3 removes A to leave [B,C,D],
		// then inserts at 2, giving [B,C,A,D].
		if(fromindex<toindex) {
			arearows.insertElementAt(onecol, toindex-1);
		}else {
			arearows.insertElementAt(onecol, toindex);
		}
		
		firePropchanged(PivottableEvent.createEvent(PivottableEvent.event_insertArearow));
	}
	
	//移动某个areacol从fromindex到toindex位置
	public void insertAreacol(int fromindex,int toindex) {
		if(fromindex==toindex) return ;
		PivotcolumnWrap onecol = areacols.remove(fromindex);
		// Same slot adjustment as in the arearow version.
		if(fromindex<toindex) {
			areacols.insertElementAt(onecol, toindex-1);
		}else {
			areacols.insertElementAt(onecol, toindex);
		}
		
		firePropchanged(PivottableEvent.createEvent(PivottableEvent.event_insertAreacol));
	}
	
	//根据列名获得列对象index
	public int getArearowindex(String colname){//无符合条件小于0
		for(int i=0;i<arearows.size();i++){
			if(arearows.get(i).columnname.equals(colname)){
				return i;
			}
		}
		return -1;
	}	
	public int getAreacolindex(String colname){//无符合条件小于0
		for(int i=0;i<areacols.size();i++){
			if(areacols.get(i).columnname.equals(colname)){
				return i;
			}
		}
		return -1;
	}
	public int getDatacolindex(String colname){//无符合条件小于0
		for(int i=0;i<datacols.size();i++){
			if(datacols.get(i).columnname.equals(colname)){
				return i;
			}
		}
		return -1;
	}
	//插入到某个列
	public void insertArearow(PivotcolumnWrap srccoldef, int newpos){
		//1如果已经存在arearows 中则删除
		int oldrowindex=-1;
		// Removing an existing copy first lets this method both add a new row column and reorder
		// one already on the row axis.
		int seloldindex = getArearowindex(srccoldef);
		if(seloldindex>=0){
			oldrowindex = seloldindex;
			arearows.remove(seloldindex);
		}//老列对象被删除了
		if(oldrowindex>=0 && oldrowindex<newpos) newpos--;//原位置在插入点之前,删除后插入点前移一位
		// Example: [A,B,C] inserting A at 2 removes A to leave [B,C], newpos becomes 1, and the
		// result is [B,A,C].
		arearows.insertElementAt(srccoldef,newpos);
		//如果其他areacol和datacol中存在该列则删除之
		int seloldcolindex = getAreacolindex(srccoldef);
		// Only the first same-named entry in each of the other lists is removed.
		if(seloldcolindex>=0){
			areacols.remove(seloldcolindex);
		}
		//如果其他地方有重复则删除
		int seldatacolindex = getDatacolindex(srccoldef.columnname);
		if(seldatacolindex>=0){
			datacols.remove(seldatacolindex);
		}
		// One event fires after all three lists are updated, so listeners only see the finished
		// layout.
		firePropchanged(PivottableEvent.createEvent(PivottableEvent.event_insertArearow));
	}
	
	//插入到某个列
	public void insertAreacol(PivotcolumnWrap srccoldef, int newpos){
		//1如果已经存在areacols 中则删除
		int oldcolindex=-1;
		int seloldcolindex = getAreacolindex(srccoldef);
		if(seloldcolindex>=0){
			oldcolindex = seloldcolindex;
			areacols.remove(seloldcolindex);
		}
		if(oldcolindex>=0 && oldcolindex<newpos) newpos--;//原位置在插入点之前,删除后插入点前移一位
		areacols.insertElementAt(srccoldef,newpos);
		//如果其他arearows,datacol中存在该列则删除之
		int seloldindex = getArearowindex(srccoldef);
		if(seloldindex>=0){
			arearows.remove(seloldindex);
		}
		//如果其他地方有重复则删除
		int seldatacolindex = getDatacolindex(srccoldef.columnname);
		if(seldatacolindex>=0){
			datacols.remove(seldatacolindex);
		}
		firePropchanged(PivottableEvent.createEvent(PivottableEvent.event_insertAreacol));
	}
	
	//插入到某个列
	public void insertDatacol(PivotcolumnWrap srccoldef, int newpos){
		//1如果已经存在datacols 中则删除
		int oldcolindex=-1;
		// Looks the column up by name rather than by the wrap object, unlike the other two insert
		// methods.
		int seloldcolindex = getDatacolindex(srccoldef.columnname);
		if(seloldcolindex>=0){
			oldcolindex = seloldcolindex;
			datacols.remove(seloldcolindex);
		}
		if(oldcolindex>=0 && oldcolindex<newpos) newpos--;//原位置在插入点之前,删除后插入点前移一位
		datacols.insertElementAt(srccoldef,newpos);
		//如果其他arearows,areacols中存在该列则删除之
		int seloldindex = getArearowindex(srccoldef);
		if(seloldindex>=0){
			arearows.remove(seloldindex);
		}
		//如果其他地方有重复则删除
		int selareacolindex = getAreacolindex(srccoldef.columnname);
		if(selareacolindex>=0){
			areacols.remove(selareacolindex);
		}
		firePropchanged(PivottableEvent.createEvent(PivottableEvent.event_insertDatacol));
	}
	
	//属性变更监听
	public void addProplistener(PropertyChangeListener plistener){
		proplisteners.add(plistener);
	}
	public void removeProplistener(PropertyChangeListener plistener){
		proplisteners.remove(plistener);
	}
	/**
	 * Listeners run synchronously on the caller's thread; an exception from one of them stops
	 * delivery to the rest.
	 */
	public void firePropchanged(PivottableEvent pevent){
		for(int i=0;i<proplisteners.size();i++){
			proplisteners.get(i).propertyChange(pevent);
		}
	}

	/**
	 * An invalid index makes Vector.remove throw before any event is fired.
	 */
	public void removeArearow(int index) {
		arearows.remove(index);
		firePropchanged(PivottableEvent.createEvent(PivottableEvent.event_removeArearow));
	}
	public void removeAreacol(int index) {
		areacols.remove(index);
		firePropchanged(PivottableEvent.createEvent(PivottableEvent.event_removeAreacol));
	}
	public void removeDatacol(int index) {
		datacols.remove(index);
		firePropchanged(PivottableEvent.createEvent(PivottableEvent.event_removeDatacol));
	}

	//转成json
	public String toGson(){
		// Gson reads the instance fields reflectively, private ones included.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	//拷贝赋值
	public void copyFrom(PivottablemodelWrap orgmodel) {
		// Assigns the source's vectors and fonts by reference, so later edits to those lists
		// through either model show in both.
		this.arearows = orgmodel.arearows;
		this.areacols = orgmodel.areacols;
		this.datacols = orgmodel.datacols;

		this.tableheadheight = orgmodel.tableheadheight;
		this.tablerowheight = orgmodel.tablerowheight;
		this.tablegroupsumrowheight=orgmodel.tablegroupsumrowheight;
		this.gridwidth = orgmodel.gridwidth;
		this.tablerowfont = orgmodel.tablerowfont;
		this.tableheadfont = orgmodel.tableheadfont;
		this.tablesumfont = orgmodel.tablesumfont;
		this.textcolor = orgmodel.textcolor;
		this.gridcolor = orgmodel.gridcolor;

		this.calloplinks = orgmodel.calloplinks;
		this.callrptlinks = orgmodel.callrptlinks;

		this.colorexprs = orgmodel.colorexprs;
		// Rebuilds each shared datacol's rule list from the new colour rules; no property-change
		// event is fired here.
		onColorexprchanged();
	}

	public DBTableModel getOrgdm() {
		return orgdm;
	}
	
	/**
	 * The run parameters are stored together with the data before setorgdm is fired.
	 */
	public void setOrgdm(HashMap<String, String> runparams,DBTableModel dm) {
		this.orgdm = dm;
		this.runparams = runparams;
		firePropchanged(PivottableEvent.createEvent(PivottableEvent.event_setorgdm));
	}
	
	public void freeMemory() {
		// Releases the source data model and drops all listeners.
		if(orgdm!=null) {
			orgdm.freeMemory();
			orgdm.clearAll();
			orgdm=null;
		}
		if(proplisteners!=null) {
			proplisteners.clear();
			proplisteners=null;
		}
	}
	
	//根据linkcolname获得匹配的callopwrap对象Vector
	public Vector<Callopwrap> getCalloplinks(String clickvalue) {
		// Matches linkcolname case-insensitively and keeps configuration order; an empty vector
		// means nothing matched.
		Vector<Callopwrap> ret = new Vector<>();
		for (Callopwrap obj : calloplinks) {
			if(obj.linkcolname.equalsIgnoreCase(clickvalue)) {
				ret.add(obj);
			}
		}
		return ret;
	}
	//根据linkcolname获得匹配的callrptlinks对象Vector
	public Vector<CallrptWrap> getCallrptlinks(String clickvalue) {
		// Same matching rule as getCalloplinks.
		Vector<CallrptWrap> ret = new Vector<>();
		for (CallrptWrap obj : callrptlinks) {
			if(obj.linkcolname.equalsIgnoreCase(clickvalue)) {
				ret.add(obj);
			}
		}
		return ret;
	}

	public HashMap<String, String> getRunparams() {
		return runparams;
	}

	public void setRunparams(HashMap<String, String> runparams) {
		this.runparams = runparams;
	}

	public void onColorexprchanged() {//构造PivotcolumnWrap对象中的colorexprs
		// Each datacol first gets a fresh vector, so rules from an earlier call do not pile up. A
		// rule attaches only to the first datacol whose name equals its colname, and a rule that
		// names no value column is dropped. Rules keep their order in colorexprs, which sets their
		// priority in getColorvalue.
		for(int i=0;i<datacols.size();i++) {
			PivotcolumnWrap pp = datacols.get(i);
			pp.colorexprs = new Vector<>();
		}
		for(ColorExpr ce:colorexprs) {
			String colname = ce.colname;
			for(int i=0;i<datacols.size();i++) {
				PivotcolumnWrap pp = datacols.get(i);
				if(pp.columnname.equals(colname)) {
					pp.colorexprs.add(ce);
					break;
				}
			}
		}
	}

	public Color getColorvalue(int colindex, Areadatavalues areadatavalue) {
		// Needs onColorexprchanged to have run. The column's rules are tried in order and the
		// colour of the first one that evaluates to 1 wins; otherwise textcolor is returned.
		PivotcolumnWrap colwrap = datacols.get(colindex);
		Vector<ColorExpr> myce = colwrap.colorexprs;
		for(ColorExpr ce:myce) {
			int ret = evalColorExpr(ce.expr,areadatavalue);
			if(ret==1) {//是否满足条件
				return new Color(ce.color);
			}
		}
		return textcolor;
	}

	private int evalColorExpr(String expr, Areadatavalues areadatavalue) {
		String str = replaceVariables(expr,areadatavalue);
		//用脚本计算 0,1
		ExprCalcer eval = new ExprCalcer(null);
		// Any result other than the string "1", and any exception, which is logged, counts as not
		// matching.
		try {
			String result = eval.calc(0, str);
			return "1".equals(result)?1:0;
		} catch (Exception e) {
			Category.getInstance(Pivottablemodel.class).error("Error", e);
			return 0;
		} 
	}

	//把表达式中的${列名}替换成该行对应数据列的值
	private String replaceVariables(String expr, Areadatavalues areadatavalue) {
		// Scans left to right for ${name}, copying the literal text between variables and
		// substituting the cell of the datacol whose columnname equals name.
		int closeindex=0;
		// A blank expression becomes "1", so a rule with no condition always matches.
		if(expr.trim().length()==0) return "1";
		StringBuffer ret= new StringBuffer();
		int selIndex=0;
		while(true){
			int openindex = expr.indexOf("${",selIndex);
			if(openindex<0) {
				ret.append(expr.substring(selIndex));
				return ret.toString();
			}
			ret.append(expr.substring(selIndex,openindex));

			closeindex = expr.indexOf("}",openindex);
			if(closeindex<0){
				// A missing brace or an unknown variable returns descriptive text instead of an
				// expression, and that text goes to the calculator as it is.
				return "错误表达式找不到}:"+expr;
			}
			// Example: with datacols [qty, amt] and the row ["5","120"], "${amt}>100" becomes
			// "120>100".
			String varname = expr.substring(openindex+2, closeindex);
			boolean finded=false;
			for(int c=0;c<datacols.size();c++) {
				PivotcolumnWrap coli = datacols.get(c);
				if(coli.columnname.equals(varname)) {
					// A null cell is appended as the text null.
					ret.append(areadatavalue.get(c));
					finded=true;
					break;
				}
			}
			if(!finded) return "错误表达式找不到变量:"+varname+":"+expr;
			// Resumes after the closing brace so the next search starts past this variable.
			selIndex = closeindex+1;
		}

	}
}
