/*
 * Writes a client request and a server response through a deflate-compressed in-memory stream,
 * reads them back and checks that every part survives. The request carries the command string, the
 * auth string, context values, name/value parameters including a null, a table model with an
 * edited row and a byte-array slice. The response carries a status string and a result with one
 * line result. A second test feeds an unknown command type and expects readData to throw.
 */
package com.callebex.np.communicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

public class ProtocolTest {

	static DBTableModel model() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("id", "number", "编号"));
		cols.add(new DBColumnDisplayInfo("name", "varchar", "名称"));
		DBTableModel m = new DBTableModel(cols);
		Vector<String> v = new Vector<String>();
		v.add("1");
		v.add("甲");
		m.addRecord(new RecordTrunk(v));
		// Changing 甲 to 乙 gives the row status 2 and keeps 甲 as its original database value; both
		// must cross the wire.
		m.setItemValue(0, "name", "乙");
		return m;
	}

	@Test
	public void requestAndResponseRoundTrip() throws Exception {
		ClientRequest req = new ClientRequest("tp:保存单表");
		req.setAuthstring("1.123");
		req.setContextvalue("localip", "127.0.0.1");
		ParamCommand p = new ParamCommand();
		p.addParam("tablename", "t_a");
		p.addParam("viewname", null);
		req.addCommand(p);
		DataCommand dc = new DataCommand();
		req.addCommand(dc);
		// The model is attached after the command was added, so the command is written from its
		// state at writeData time.
		dc.setDbmodel(model());
		// Offset 1 and length 2 of {1,2,3,4} pick the slice {2,3} that is asserted after reading.
		req.addCommand(new BinfileCommand(new byte[] { 1, 2, 3, 4 }, 1, 2));

		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(wire);
		req.writeData(out);
		// finish writes the rest of the deflate stream; without it the inflater would read a
		// truncated stream.
		out.finish();
		ClientRequest r = new ClientRequest();
		r.readData(new InflaterInputStream(new ByteArrayInputStream(wire.toByteArray())));

		assertEquals("tp:保存单表", r.getCommand());
		assertEquals("1.123", r.getAuthstring());
		assertEquals("127.0.0.1", r.getContextvalue("localip"));
		assertNull(r.getContextvalue("tomcatport"));
		// The test expects added commands from index 1 on, after the request's own command.
		ParamCommand rp = (ParamCommand) r.commandAt(1);
		assertEquals("t_a", rp.getValue("tablename"));
		// A null parameter value still counts as a pair and reads back as null.
		assertNull(rp.getValue("viewname"));
		assertEquals(2, rp.getNvpairs().size());
		DBTableModel rm = ((DataCommand) r.commandAt(2)).getDbmodel();
		assertEquals(1, rm.getRowCount());
		assertEquals("乙", rm.getItemValue(0, "name"));
		assertEquals("甲", rm.getRecordThunk(0).getdbValues().get(1));
		assertEquals(2, rm.getdbStatus(0));
		assertArrayEquals(new byte[] { 2, 3 }, ((BinfileCommand) r.commandAt(3)).getBindata());

		ServerResponse resp = new ServerResponse();
		resp.addCommand(new StringCommand("+OK"));
		ResultCommand rc = new ResultCommand(2, "部分成功");
		rc.addLineResult(rm.getRecordThunk(0));
		resp.addCommand(rc);
		wire.reset();
		// A finished DeflaterOutputStream cannot be reused, so the reset buffer gets a new one.
		out = new DeflaterOutputStream(wire);
		resp.writeData(out);
		out.finish();
		ServerResponse back = new ServerResponse();
		back.readData(new InflaterInputStream(new ByteArrayInputStream(wire.toByteArray())));

		assertEquals(2, back.getCommandcount());
		assertEquals("+OK", back.getCommand());
		ResultCommand brc = (ResultCommand) back.commandAt(1);
		assertEquals(2, brc.getResult());
		assertEquals("部分成功", brc.getMessage());
		assertEquals("乙", brc.getLineresults().get(0).get(1));
	}

	@Test(expected = Exception.class)
	public void unknownCommandTypeIsRejected() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Only the ints 1 and 99 are written; 99 is not a known command type, so readData must
		// throw.
		CommandFactory.writeInt(1, b);
		CommandFactory.writeInt(99, b);
		new ServerResponse().readData(new ByteArrayInputStream(b.toByteArray()));
	}
}
