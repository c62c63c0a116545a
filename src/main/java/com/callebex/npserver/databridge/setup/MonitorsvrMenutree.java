/*
 * Swing tree of monitored servers. The root node holds a DatabridgeMonitorSvrsWrap, each server
 * node holds a DatabridgeMonitorSvrWrap, and each server node has one child holding that server's
 * databridgemonitors. bind() builds the whole tree at once and replaces the root; addMserver
 * appends one server to the root wrapper's list and to the model, then expands the tree and
 * selects the new node. Nodes are found by identity of their user object (findNode,
 * activeByobject). A nested renderer gives server nodes an icon loaded from images/ beside the
 * class, chosen from runningstatus and errorcount while showStatusIcon is on.
 */
package com.callebex.npserver.databridge.setup;

import com.callebex.npserver.databridge.wrapper.DatabridgeMonitorSvrWrap;
import com.callebex.npserver.databridge.wrapper.DatabridgeMonitorSvrsWrap;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Category;

/**
 * 监控服务器目录树. 树根是所有服务器的目录<br>
 * 每台服务器是子目录<br>
 * 每个正在跟踪的表是叶节点<br>
 */

public class MonitorsvrMenutree extends JTree {
    /**
     * User object of the root: the initial wrapper, or the one bind() was last given.
     */
    DatabridgeMonitorSvrsWrap monitorServers = null;
    Category logger = Category.getInstance(MonitorsvrMenutree.class);
    /**
     * Read by the renderer each time a cell is painted, so a change only shows on cells rendered
     * afterwards.
     */
    boolean showStatusIcon = true; //是否显示状态图标

    /**
     * 此树没有控制事件，只显示数据
     */
    public MonitorsvrMenutree() {
        super();
        // The root gets its own wrapper so addMserver has a list to append to; bind later replaces
        // both this field and the root together.
        monitorServers = new DatabridgeMonitorSvrsWrap();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        root.setUserObject(monitorServers);
        ((DefaultTreeModel) this.getModel()).setRoot(root);
        this.setCellRenderer(new StatusCellRenderer());

    }

    /**
     * 增加一台可跟踪的服务器
     * 
     * @param mserver
     */
    public void addMserver(DatabridgeMonitorSvrWrap mserver) {
        // The wrapper's list and the tree model are updated together, so a later bind of
        // monitorServers rebuilds the same servers.
        this.monitorServers.mservers.add(mserver);
        DefaultMutableTreeNode mservernode = new DefaultMutableTreeNode(mserver);
        DefaultTreeModel model = (DefaultTreeModel) this.getModel();

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        // insertNodeInto fires model events, so the JTree shows the node at once. bind instead
        // builds nodes outside the model and swaps the root.
        model.insertNodeInto(mservernode, root, root.getChildCount());
        // 增加一个叶节点
        DefaultMutableTreeNode monitornode = new DefaultMutableTreeNode(
                mserver.databridgemonitors);
        // Each server gets exactly one child, whose user object is the whole databridgemonitors
        // value rather than one node per monitor.
        model.insertNodeInto(monitornode, mservernode, mservernode
                .getChildCount());
        // The tree is expanded before selecting, so the new server's row is visible when it
        // becomes the selection.
        this.expandAll();
        // findNode matches by identity, so this selects the new node; if the same object was added
        // twice, the first match in depth-first order wins.
        activeByobject(mserver);
    }

    /**
     * Builds the root-to-node path for the first node whose user object is targetuo and selects
     * it. For a server directly under the root the path is [root, servernode]. If nothing matches,
     * the selection is left unchanged.
     */
    public void activeByobject(Object targetuo) {
        DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode) ((DefaultTreeModel) this
                .getModel()).getRoot(); //根
        DefaultMutableTreeNode tonode = this.findNode(rootnode, targetuo);
        if (tonode == null) { //找不到元素
            return;
        }
        Vector nodevector = new Vector();
        // Each node is inserted at index 0, so the vector ends up ordered from the root down, as
        // TreePath requires.
        nodevector.insertElementAt(tonode, 0); //插入目标结点
        DefaultMutableTreeNode tmpnode = (DefaultMutableTreeNode) tonode
                .getParent(); //父
        while (tmpnode != null) {
            nodevector.insertElementAt(tmpnode, 0); //父
            tmpnode = (DefaultMutableTreeNode) tmpnode.getParent(); //父 
        }
        Object[] path = new Object[nodevector.size()];
        for (int i = 0; i < path.length; i++) {
            path[i] = nodevector.elementAt(i);
        }

        this.setSelectionPath(new TreePath(path));

    }

    /**
     * 在树中递归搜索指定结点及其子结点，找到UserObject为目标UserObject的节点
     * 
     * @param currentnode
     * @param targetuo
     * @return 找到的节点，找不到时为null
     */
    DefaultMutableTreeNode findNode(DefaultMutableTreeNode currentnode,
            Object targetuo) {
        // The comparison is ==, not equals: an equal but distinct wrapper is not found. The search
        // is preorder and returns the first hit.
        if (currentnode.getUserObject() == targetuo) {
            return currentnode;
        }
        for (int i = 0; i < currentnode.getChildCount(); i++) {
            DefaultMutableTreeNode node = this
                    .findNode((DefaultMutableTreeNode) currentnode.getChildAt(i), targetuo);
            if (node != null) {
                return node;
            }
        }
        return null; //搜索不到
    }

    class StatusCellRenderer extends DefaultTreeCellRenderer {
        public StatusCellRenderer() {
            super();
        }

        public Dimension getPreferredSize() {
            // Every cell reports 400x20, whatever its text length.
            return new Dimension(400, 20);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            // super sets the text and the default folder or leaf icon; a server node's icon is
            // then overridden below. With icons off, or for other nodes, the default icon stays.
            Component comp = super.getTreeCellRendererComponent(tree, value,
                    sel, expanded, leaf, row, hasFocus);
            if (!(value instanceof DefaultMutableTreeNode)) {
                return comp;
            }
            Object uo = ((DefaultMutableTreeNode) value).getUserObject();
            ImageIcon icon = null;
            if (showStatusIcon) {
                //显示服务器运行状态图标
                if (uo instanceof DatabridgeMonitorSvrWrap) {
                    DatabridgeMonitorSvrWrap mserver = (DatabridgeMonitorSvrWrap) uo;
                    // runningstatus 0 gives the off icon. Otherwise the error count decides: for
                    // example, runningstatus 1 with errorcount 3 gives switcherror.png, and
                    // errorcount 0 gives switchon.png.
                    if (mserver.runningstatus == 0) { //停机
                        icon = loadIcon("switchoff.png");

                    }
                    else {
                        if (mserver.errorcount > 0) {
                            icon = loadIcon("switcherror.png");
                        }
                        else {
                            icon = loadIcon("switchon.png");
                        }
                    }
                    // If loading failed, icon is null and the server node shows no icon.
                    setIcon(icon);
                }
            }
            // DefaultTreeCellRenderer returns itself from super, so this is the same component as
            // comp.
            return this;
        }
    }

    /**
     * The resource path has no leading slash, so it is resolved relative to this class's package.
     * The image is read again on every call. A missing resource yields a null stream, and
     * ImageIO.read then throws; that failure, like any other, is logged and null is returned.
     */
    ImageIcon loadIcon(String filename) {
        InputStream in = null;
        try {
            in = this.getClass().getResourceAsStream("images/" + filename);
            BufferedImage img = ImageIO.read(in);
            return new ImageIcon(img);

        }
        catch (Exception ex) {
            logger.error("error load " + filename, ex);
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void expandAll() {
        // getRowCount is re-read on each pass, so rows revealed by an expansion are expanded too
        // when the loop reaches them.
        for (int i = 0; i < this.getRowCount(); i++) {
            this.expandRow(i);
        }
    }

    /**
     * 绑定整个树结构
     */
    public void bind(DatabridgeMonitorSvrsWrap mservers) {
        // The nodes are built detached and installed with one setRoot call. Unlike addMserver,
        // this neither expands nor selects anything.
        DefaultMutableTreeNode rootnode = new DefaultMutableTreeNode(mservers);
        for (DatabridgeMonitorSvrWrap mserver : mservers.mservers) {
            DefaultMutableTreeNode mservernode = new DefaultMutableTreeNode(
                    mserver);
            rootnode.add(mservernode);
            DefaultMutableTreeNode monitornode = new DefaultMutableTreeNode(
                    mserver.databridgemonitors);
            mservernode.add(monitornode);
        }
        ((DefaultTreeModel) this.getModel()).setRoot(rootnode);
        // Reassigned after setRoot, so later addMserver calls append to the newly bound list.
        this.monitorServers = mservers;
    }

    public boolean isShowstatusicon() {
        return showStatusIcon;
    }

    public void setShowstatusicon(boolean showstatusicon) {
        showStatusIcon = showstatusicon;
    }
}
