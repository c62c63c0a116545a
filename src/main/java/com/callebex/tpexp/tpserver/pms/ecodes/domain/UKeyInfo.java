package com.callebex.tpexp.tpserver.pms.ecodes.domain;

public class UKeyInfo {
	public String ukno;
	public String regcode;

	public String getUkno() {
		return this.ukno;
	}

	public void setUkno(String ukno) {
		this.ukno = ukno;
	}

	public String getRegcode() {
		return this.regcode;
	}

	public void setRegcode(String regcode) {
		this.regcode = regcode;
	}

	@Override
	public String toString() {
		return "UKeyInfo [ukno=" + this.ukno + ", regcode=" + this.regcode + "]";
	}
}
