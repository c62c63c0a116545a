package com.ET199;

/**
 * 替身(stand-in): ET199 USB加密狗的厂商JNI库。本机没有加密狗，也没有厂商的本地库:
 * Enum() 找到 0 个设备，打开设备总是抛出 ET_EXCEPTION(ET_E_NOT_FOUND)。
 */
public class ET199 {
	/** 没有找到设备 */
	public static final int ET_E_NOT_FOUND = 1;
	/** 设备没有打开 */
	public static final int ET_E_NOT_OPENED = 2;

	/**
	 * In this stub no device is ever counted, so the constructor throws ET_E_NOT_FOUND for every
	 * index and each device method throws ET_E_NOT_OPENED through none().
	 */
	public static int Enum() throws ET_EXCEPTION {
		return 0;
	}

	public ET199(int index) throws ET_EXCEPTION {
		if (index >= Enum())
			throw new ET_EXCEPTION(ET_E_NOT_FOUND);
	}

	public static void ETFormatErrorMessage(int code, String[] out) {
		if (code == ET_E_NOT_FOUND)
			out[0] = "找不到ET199加密狗";
		else if (code == ET_E_NOT_OPENED)
			out[0] = "ET199加密狗没有打开";
		else
			out[0] = "ET199错误:" + code;
	}

	private void none() throws ET_EXCEPTION {
		throw new ET_EXCEPTION(ET_E_NOT_OPENED);
	}

	public void ChangeDir(String dir) throws ET_EXCEPTION { none(); }
	public void EraseDir(String dir) throws ET_EXCEPTION { none(); }
	public void CreateDir(String dir, int size, int flags) throws ET_EXCEPTION { none(); }
	public void VerifyPin(byte[] pin, int level) throws ET_EXCEPTION { none(); }
	public void ChangePin(byte[] oldPin, byte[] newPin, int level, byte retry) throws ET_EXCEPTION { none(); }
	public void CreateFile(String id, int size, byte type) throws ET_EXCEPTION { none(); }
	public void WriteFile(String id, int offset, byte[] data, int len) throws ET_EXCEPTION { none(); }
	public void Execute(String fileid, byte[] in, int inlen, byte[] out, int[] outlen) throws ET_EXCEPTION { none(); }
	public byte[] GetAtr() throws ET_EXCEPTION { none(); return null; }
	public int GetCustomer() throws ET_EXCEPTION { none(); return 0; }
	public byte[] GetID() throws ET_EXCEPTION { none(); return null; }
	public void Close() throws ET_EXCEPTION { none(); }
}
