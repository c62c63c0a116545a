/*
 * Exception holding an integer code; getReason gets its text from ET199.ETFormatErrorMessage
 * through a one-element output array.
 */
package com.ET199;

public class ET_EXCEPTION extends Exception 
{
	private int    nReason ;
	
	public ET_EXCEPTION( int newReason )
	{
		nReason = newReason ;
    }
	
	public String getReason()
	{
		String[] _nReason = new String[1];
		ET199.ETFormatErrorMessage( nReason, _nReason);
		return _nReason[0] ;
	}
	
	public int getExceptionCode()
	{
		return nReason ;
	}
}
