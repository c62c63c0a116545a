/*
 * Shows a modal progress dialog with a scrolling, timestamped message log and a single close
 * button, and writes every message to log4j as well. The append methods queue their text edits on
 * the Swing event thread, so worker threads can report while `show()` blocks in the modal dialog.
 * `messageBox` and `testMulti` enable the button and start a `CloseWatcher` thread. That thread
 * waits one second, scans the whole log for failure markers and, if none are found and `autoClose`
 * is still true, hides and disposes the dialog. The outer class and its inner classes share
 * `messageArea`, `progressDialog` and `autoClose`.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.gui.control.CDefaultProgress;
import com.callebex.np.gui.control.CDialog;
import com.callebex.np.gui.control.CProgressIF;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * 进度监视器
 */
public class RptProgress implements CProgressIF {
	Category logger = Category.getInstance(CDefaultProgress.class);
	/**
	 * This format is shared by every instance and puts a millisecond timestamp at the start of
	 * each log line, for example "2000-01-31 08:05:09.123".
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private JTextArea messageArea;

	/**
	 * `CloseWatcher` checks this flag and closes the dialog only while it is true.
	 */
	private boolean autoClose = true;

	public boolean isAutoClose() {
		return autoClose;
	}

	/**
	 * Turning auto-close off also enables the close button and gives it focus, because the dialog
	 * will then stay open until the user dismisses it. Here the button is changed directly on the
	 * calling thread.
	 */
	public void setAutoClose(boolean bautoClose) {
		if (!bautoClose) {
			progressDialog.closeButton.setEnabled(true);
			progressDialog.closeButton.requestFocusInWindow();
		}
		this.autoClose = bautoClose;
	}

	/**
	 * Only the Frame-owned variant is made non-resizable.
	 */
	public RptProgress(Frame owner) {
		progressDialog = new ProgressDialog(owner);
		progressDialog.setResizable(false);
	}

	public RptProgress(Dialog owner) {
		progressDialog = new ProgressDialog(owner);
	}

	/**
	 * Both constructors assign this field, and every other method dereferences it.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * The dialog is modal, so `setVisible(true)` blocks the caller until the dialog is hidden or
	 * disposed. Messages must therefore come from another thread.
	 */
	public void show() {
		progressDialog.pack();
		progressDialog.setVisible(true);
	}

	/**
	 * Inserting at an offset equal to the current length appends the text. Setting the caret to
	 * that offset scrolls to the start of the new line. For example, if the log holds 40
	 * characters, the line goes in at 40 and the caret moves to 40.
	 */
	public void appendMessage(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				logger.info(msg);

				int pos = messageArea.getText().length();

				messageArea.replaceRange(timeFormat.format(new Date())
						+ "   " + msg + "\r\n", pos, pos);
				messageArea.getCaret().setDot(pos);
			}

		});
	}

	/**
	 * No line break is added, so a later `endMessage` finishes the same line. Calling
	 * startMessage("Loading") and then endMessage("done") gives "<time>   Loading done" and a
	 * newline.
	 */
	public void startMessage(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				logger.info(msg);
				int pos = messageArea.getText().length();
				messageArea.replaceRange(timeFormat.format(new Date()) + "   "
						+ msg, pos, pos);
				messageArea.getCaret().setDot(pos);
			}

		});
	}

	/**
	 * Adds no timestamp, only a space, the text and the line break that closes the line begun by
	 * `startMessage`.
	 */
	public void endMessage(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				logger.info(msg);
				int pos = messageArea.getText().length();
				messageArea.replaceRange(" " + msg + "\r\n", pos, pos);
				messageArea.getCaret().setDot(pos);
			}

		});
	}

	/**
	 * 主窗体
	 */
	class ProgressDialog extends CDialog implements ActionListener {

		/**
		 * Outer-class methods reach this button directly to enable it and focus it.
		 */
		private JButton closeButton;

		public ProgressDialog(Dialog dialog) throws HeadlessException {
			super(dialog, "进度状态", true);
			init();
		}

		public ProgressDialog(Frame frame) throws HeadlessException {
			super(frame, "进度状态", true);
			init();
		}

		private void init() {
			Container contentPane = getContentPane();

			contentPane.setLayout(new BorderLayout());

			contentPane.add(createTextPanel(), BorderLayout.CENTER);
			closeButton = new JButton("中止查询");
			closeButton.addActionListener(this);
			closeButton.setActionCommand("close");
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(closeButton);
			contentPane.add(buttonPanel, BorderLayout.SOUTH);
			centerOnScreen();
			// The window's close box is ignored. The dialog closes only through the button, the
			// Enter key, `close()` or `CloseWatcher`.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			// 注册回车事件
			closeButton
					.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
					.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
							"close");
			// The button has no children, so this binding fires only while the button itself has
			// focus. That is why the code that enables the button also requests focus for it. The
			// Enter key is mapped to the same "close" name that this action map resolves.
			closeButton.getActionMap().put("close",
					new CloseAction("close"));

		}

		JPanel createTextPanel() {

			// The 25×80 size gives the text area the preferred size that `pack()` in `show()`
			// uses.
			messageArea = new JTextArea(25, 80);
			messageArea.setWrapStyleWord(true);
			messageArea.setLineWrap(true);

			JScrollPane scrollPanel = new JScrollPane(messageArea);

			JPanel progressPanel = new JPanel();
			progressPanel.add(scrollPanel);
			return progressPanel;
		}

		/**
		 * The base class handles the event first. Disposing on "close" ends the modal wait in
		 * `show()`.
		 */
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if (e.getActionCommand().equals("close")) {
				dispose();

			}

		}

		/**
		 * Position is screen size minus preferred size, halved. For example, a 1920×1080 screen
		 * and a 700×500 dialog give (610, 290).
		 */
		protected void centerOnScreen() {

			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension rect = this.getPreferredSize();
			int x = (int) ((size.getWidth() - rect.getWidth()) / 2);
			int y = (int) ((size.getHeight() - rect.getHeight()) / 2);
			setLocation(x, y);

		}
	}

	public void close() {
		progressDialog.setVisible(false);
		progressDialog.dispose();

	}

	/**
	 * Placing "close" under `ACTION_COMMAND_KEY` makes key-triggered events carry that command, so
	 * the check in `actionPerformed` matches.
	 */
	class CloseAction extends AbstractAction {

		public CloseAction(String command) {
			super(command);

			super.putValue(Action.ACTION_COMMAND_KEY, command);

		}

		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("close")) {
				progressDialog.dispose();

			}
		}

	}

	/**
	 * `appendMessage` is queued first and the event queue runs tasks in order, so the message is
	 * already in the log when the watcher starts scanning it.
	 */
	public void messageBox(final String title, final String msg) {
		this.appendMessage(title + ":" + msg);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressDialog.closeButton.setEnabled(true);
				progressDialog.closeButton.requestFocusInWindow();
				CloseWatcher watchdog = new CloseWatcher();
				watchdog.start();
			}

		});

	}

	/**
	 * Unlike the other methods, this one edits the text area on the calling thread. Once the log
	 * passes 32000 characters it is cleared before the new line is added. For example, at 32001
	 * characters the log is emptied and the line goes in at offset 0.
	 */
	public void testMulti(String title, final String msg) {

		int pos = messageArea.getText().length();
		if(pos>32000){
			messageArea.setText("");
			pos = messageArea.getText().length();
		}
		messageArea.replaceRange(timeFormat.format(new Date()) + "   " + msg
				+ "\r\n", pos, pos);
		messageArea.getCaret().setDot(pos);


		progressDialog.closeButton.setEnabled(true);
		progressDialog.closeButton.requestFocusInWindow();
		CloseWatcher watchdog = new CloseWatcher();
		watchdog.start();

	}

	/**
	 * Closes the dialog after a short delay unless an error was reported.
	 */
	class CloseWatcher extends Thread {

		public void run() {
			try {
				// The one-second pause lets messages already queued reach the text area before the
				// scan. An interrupt only cuts the wait short.
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
			// The scan covers the whole log, so a marker from any earlier message keeps the dialog
			// open.
			boolean havefailed = messageArea.getText().indexOf("ERROR") >= 0;
			if (messageArea.getText().indexOf("错误") >= 0) {
				havefailed = true;
			}
			if (messageArea.getText().indexOf("失败") >= 0) {
				havefailed = true;
			}
			if (messageArea.getText().indexOf("部分成功") >= 0) {
				havefailed = true;
			}

			// Does nothing if the dialog has already been hidden, for example by `close()` or the
			// button.
			if (progressDialog != null && progressDialog.isVisible()
					&& !havefailed) {
				if (autoClose) {
					// This code runs on the watcher thread, so hiding and disposing the dialog are
					// handed back to the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							logger.debug("set progress dlg visible=false");
							progressDialog.setVisible(false);
							logger.debug("set progress dlg dispose");
							progressDialog.dispose();
							logger.debug("progress dlg dispose finished");
						}
					});
				}
			}

		}
	}

}
