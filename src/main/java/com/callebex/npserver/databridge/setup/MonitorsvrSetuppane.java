/*
 * Form panel editing one DatabridgeMonitorSvrWrap. The constructor copies the server name,
 * auto-start flag, run mode, delay and daily hour and minute into controls. onConfirm writes every
 * control back into the same wrapper, replacing out-of-range numbers. Until onConfirm runs, the
 * wrapper is not changed by this panel.
 */
package com.callebex.npserver.databridge.setup;

import com.callebex.np.gui.control.CFormlayout;
import com.callebex.np.gui.control.CFormlineBreak;
import com.callebex.np.gui.control.CNumberTextField;
import com.callebex.np.gui.control.CPlainTextField;
import com.callebex.npserver.databridge.wrapper.DatabridgeMonitorSvrWrap;

import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 监控服务器参数
 */

public class MonitorsvrSetuppane extends JPanel {

    private CPlainTextField nameField; //监控服务器名称
    private JRadioButton delayRadio;//延时执行
    private JRadioButton timedRadio;//定时执行
    private CNumberTextField delayMicrosecondField; //每次延时的毫秒数，整型
    private CNumberTextField fixHourField; //每天固定执行的时。整型
    private CNumberTextField fixMinuteField;//每天固定执行的分。整型
    /**
     * The caller's wrapper itself is held, not a copy, so onConfirm's writes are seen by everyone
     * holding it.
     */
    DatabridgeMonitorSvrWrap mserver; //服务器
    private JCheckBox autoStartBox; //自动启动开关

    public MonitorsvrSetuppane(DatabridgeMonitorSvrWrap mserver) {
        this.mserver = mserver;
        this.setLayout(new CFormlayout(2, 2));
        //name
        this.add(new JLabel("服务器名称"));
        nameField = new CPlainTextField();
        nameField.setPreferredSize(new Dimension(200, 30));
        this.add(nameField);
        nameField.setText(mserver.servername);

        autoStartBox = new JCheckBox("自动启动");
        this.add(autoStartBox, new CFormlineBreak());
        autoStartBox.setSelected(mserver.autostart);

        delayRadio = new JRadioButton("延时运行");
        timedRadio = new JRadioButton("定时运行");
        ButtonGroup bg = new ButtonGroup();
        bg.add(delayRadio);
        bg.add(timedRadio);
        // Any exectimetype other than timetype_delaytime selects the timed radio button.
        if (mserver.exectimetype == DatabridgeMonitorSvrWrap.timetype_delaytime) { //执行类型 0: 发布后的延时   1：每天定时
            delayRadio.setSelected(true);
        }
        else {
            timedRadio.setSelected(true);
        }
        this.add(delayRadio);
        this.add(new JLabel("延时毫秒"));
        delayMicrosecondField = new CNumberTextField(0);
        delayMicrosecondField.setPreferredSize(new Dimension(100, 30));
        this.add(delayMicrosecondField, new CFormlineBreak());
        // Numbers are shown as plain decimal text; onConfirm parses them back with intValue.
        delayMicrosecondField.setText(mserver.delaymicrosecond + "");
        this.add(timedRadio);
        fixHourField = new CNumberTextField(0);
        this.add(fixHourField);
        fixHourField.setText(mserver.fixtimehour + "");
        fixHourField.setPreferredSize(new Dimension(30, 30));
        this.add(new JLabel("时"));
        fixMinuteField = new CNumberTextField(0);
        fixMinuteField.setText(mserver.fixtimeminute + "");
        this.add(fixMinuteField);
        fixMinuteField.setPreferredSize(new Dimension(30, 30));
        this.add(new JLabel("分"), new CFormlineBreak());
    }

    //校验正确性，且把有效值set会mserver对象
    public void onConfirm() {
        // Every field is written whichever mode is selected, so both the delay and the daily time
        // are stored each time.
        mserver.servername = nameField.getText().trim();
        mserver.autostart = autoStartBox.isSelected();
        // The ButtonGroup allows at most one selected button; if delay is not selected, the
        // fixed-time type is stored.
        mserver.exectimetype = delayRadio.isSelected() ? DatabridgeMonitorSvrWrap.timetype_delaytime : DatabridgeMonitorSvrWrap.timetype_fixtime; //0延时，1定时
        int delayms = intValue(delayMicrosecondField.getText());
        // A delay below 1 becomes 1. For example, an empty field reads as 0 and is stored as 1; -5
        // is also stored as 1.
        if (delayms <= 1) {
            delayms = 1;
        }
        mserver.delaymicrosecond = delayms;
        int fixhour = intValue(fixHourField.getText());
        // An hour outside 0..23 becomes 0, not the nearest bound: 24 is stored as 0.
        if (fixhour >= 0 && fixhour <= 23) {
        }
        else {
            fixhour = 0;
        }
        mserver.fixtimehour = fixhour;
        int fixminute = intValue(fixMinuteField.getText());
        // A minute outside 0..59 becomes 0: 75 is stored as 0.
        if (fixminute >= 0 && fixminute <= 59) {
        }
        else {
            fixminute = 0;
        }
        mserver.fixtimeminute = fixminute;
    }

    /**
     * A cleared field (or a lone minus sign) reads as 0, which onConfirm then checks like any
     * other value, so no field is left half written.
     */
    static int intValue(String text) {
        // Values past the int range, such as 3000000000, also throw and read as 0, so they then
        // fall into the same checks in onConfirm.
        try {
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }

}
