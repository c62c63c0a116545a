/*
 * Completes a partial tree sent by the client by adding rows from a named table. A row is added
 * when its code is a prefix of, or is prefixed by, a code already in the tree. process reads the
 * table, key-column and code-column names from request command 1 and the tree model from command
 * 2, then has fillTree extend that same model in place. It replies "+OK" followed by a data
 * command carrying the extended model, or "-ERROR:" with the exception message. fillTree indexes
 * the model on the key column so a table row is never appended twice.
 */
package com.callebex.tpexp.tpserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Category;

public class FilltreeDbprocessor extends RequestProcessorAdapter {
    Category logger = Category.getInstance(GensequenceDbprocessor.class);
    static String label="tp:填写完整树";
    /**
     * Request command 1 must be a ParamCommand and command 2 a DataCommand. On failure the error
     * reply is added and PROCESSED is returned; on success the call defers to the adapter's
     * process.
     */
    public int process(TUserinfo userinfo,ClientRequest request, ServerResponse response)
            throws Exception {
        ParamCommand paramcmd = (ParamCommand)request.commandAt(1);
        String tablename = paramcmd.getValue("tablename");
        String pkcol = paramcmd.getValue("pkcol");
        String codecol = paramcmd.getValue("codecol");
        DataCommand sourcecmd = (DataCommand)request.commandAt(2);
        DBTableModel treemodel = sourcecmd.getDbmodel();
        Connection dbcn = null;
        ResultSet rs = null;

        try
        {
            dbcn = getConnection();
            this.fillTree(dbcn,tablename, treemodel,pkcol, codecol);
            response.addCommand(new StringCommand("+OK"));
            DataCommand destcmd = new DataCommand();
            response.addCommand(destcmd);
            // The model handed back is the request's own model object, now holding any rows
            // fillTree appended.
            destcmd.setDbmodel(treemodel);
        }
        catch (Exception ex) {
            logger.error("error", ex);
            response.addCommand(new StringCommand("-ERROR:" + ex.getMessage()));
            return PROCESSED;
            }
        finally {
            if (rs != null)
                rs.close();
            if (dbcn != null)
                dbcn.close();
            }
        return super.process(userinfo,request, response);
        }
    //填写非完整树
    boolean fillTree(Connection cn,String tablename,DBTableModel treemodel,String pkcol,String codecol)throws Exception{
        boolean ret = false;
        String[] idxcols = new String[]{pkcol};
        // The index on the key column lets searchByindex below find rows already in the tree,
        // including rows appended earlier in this call.
        treemodel.createIndex(idxcols);
        HashMap<String,String> codepk = new HashMap<String,String>();
        //将treemodel的codecol作为key,pkcol作为值放到HashMap中
        for(int i=0;i<treemodel.getRowCount();i++){
            // Duplicate codes collapse into one map key, and only the keys are used later, so each
            // distinct code is matched once.
            codepk.put(treemodel.getItemValue(i, codecol), treemodel.getItemValue(i,pkcol));
        }
        // The client-supplied table and column names are checked against database metadata before
        // any SELECT is built from the table name.
        if(!QueryclassDbprocessor.isColumnOf(cn, tablename, codecol))
            throw new Exception("没有表或字段:" + tablename + "." + codecol);
        SqlSelect select = new SqlSelect(tablename);
        select.addSelectcolumn("*");
        ResultSet rs = SqlapiFactory.getDefault().execSelect(cn, select);
        DBTableModel matchmodel = SqlapiFactory.getDefault().createFromRS(rs);
        //逐行遍历挂接表
        for(int row=0;row<matchmodel.getRowCount();row++){
            String matchcode = matchmodel.getItemValue(row, codecol);
            String matchpk = matchmodel.getItemValue(row,pkcol);
            // Example: with tree code "0102", a table row coded "01" matches because "0102" starts
            // with "01". A row coded "010203" matches because it starts with "0102". A row coded
            // "02" matches neither. An empty code on either side matches everything.
            for(String key : codepk.keySet()){
                //前向匹配或者后向匹配均可
                if(key.startsWith(matchcode) || matchcode.startsWith(key)){
                    //按matchpk在treemodel的索引中查找
                    String[] matchidx = new String[]{matchpk};
                    int[] indexrows = treemodel.searchByindex(matchidx);
                    //treemodel中还没有时，加入treemodel
                    if(indexrows == null){
                        ret = true;
                        int i = treemodel.getRowCount();
                        treemodel.appendRow();
                        treemodel.bindDbmodel(matchmodel, row, i);
                        // The new row is added to the index at once, so another tree code that
                        // matches the same table row finds it and does not append it again.
                        treemodel.createIndex(idxcols, i);
                    }
                }
            }//for(key)
        }//for(匹配表)
        rs.close();
        return ret;
    }
}
