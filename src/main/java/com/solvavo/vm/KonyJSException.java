package com.solvavo.vm;

import com.solvavo.android.KonyMain;

import app.tables.HandleReleaser;
import app.tables.StringCipher;
import runtime.VmContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KonyJSException extends Exception
{
	public String fileName = null;
	public String message = null;
	public String sourceLine = null;
	public int lineNumber = -1, columnPos = -1;
	private long jsObject = 0;
	public String stackTrack = null;

	public transient VmContext vmContext = null;
	
	public KonyJSException( String msg)
	{
		super(msg);
		this.message = msg;
		this.vmContext = KonyMain.getCurrentVmContext();
	}

	public KonyJSException(String msg, String file, String source, String errorMessage, int lineNum, int colPos, String garbData)
	{
		super(msg);		
		this.fileName = file;
		this.sourceLine = source;
		this.message = errorMessage;
		this.lineNumber = lineNum;
		this.columnPos = colPos;
		this.stackTrack = garbData;
		this.vmContext = KonyMain.getCurrentVmContext();
	}

	public String stackTrace()	
	{
		return this.stackTrack;
	}

	public static int getOpaqueA()
	{
		return 28;
	}

	public static int getOpaqueOne()
	{
		return 1;
	}

	public static int getOpaqueTwo()
	{
		return 2;
	}

	public void setJSObject(long p1)
	{
		this.jsObject = p1;
	}

	public long getJSObject()
	{		
		return this.jsObject;
	}

	public static int getOpaqueZero()
	{
		return 0;
	}

	public Throwable javaException;

	public void setCoreException(Throwable e)
	{
		this.javaException = e;
		if (e != null) {
			List ext = Arrays.asList(e.getStackTrace());
			List coreTrace = new ArrayList(ext);
			if (this.stackTrack == null) {
				String[] arrFile = this.fileName == null ? new String[0] : this.fileName.split(StringCipher.decodeWithSalt("\r",'\u0016','\u00c6','\u0003'));
				String sourceFile = this.fileName;
				int numFileSplits = arrFile.length;
				if (numFileSplits > 1) {
					sourceFile = arrFile[numFileSplits - 1];
				}
				String sLine = this.sourceLine == null ? "" : this.sourceLine.replaceAll(StringCipher.decode("\u001c2",'\u009f','\u0004'),"");
				String className = StringCipher.decode("#",'\u0003','\u0005');
				String methodName = sLine;
				String[] strSep = sLine.split(StringCipher.decode("\u007fP",'\u00ad','\u0004'));
				int lenSplits = strSep.length;
				if (lenSplits > 1) {
					className = strSep[lenSplits - 2];
					String source = strSep[lenSplits - 1];
					if (source.contains(StringCipher.decodeWithSalt("'",'\u00db','[','\u0002'))) {
						source = source.split(StringCipher.decodeWithSalt("9\u0004",'o','3','\0'))[0];
					}					
					methodName = source;
				}
				coreTrace.add(new StackTraceElement(className,methodName,sourceFile,this.lineNumber));
			}
			else {
				String[] arrStack = stackTrack.split(StringCipher.decode("\u0003\u0014",'\u00c7','\u0003'));
				if (arrStack.length > 1) {
					for (String stck : arrStack) {
						coreTrace.add(this.parseStackTraceElement(stck));	
					}					
				}
				else {
					coreTrace.add(this.parseStackTraceElement(stackTrack));
				}
			}
			this.stackTraceElements = (StackTraceElement[])coreTrace.toArray(new StackTraceElement[coreTrace.size()]);
		}
	}

	// Splits one JS stack frame into method name, source file and line number.
	private StackTraceElement parseStackTraceElement(String stckFrmt){
		String className = StringCipher.decode("z",'\u009d','\0');
		String fileName = StringCipher.decode("~",'P','\u0004');
		String methodName = stckFrmt;
		String[] arrStack = stckFrmt.split(StringCipher.decode("r=",'\u00a2','\u0003'));
		int lineNumber = 0;
		int lenStack = arrStack.length;

		if (lenStack > 1) {
			methodName = arrStack[lenStack - 2];
			String[] arrAt = arrStack[lenStack - 1].split(StringCipher.decode("E",'\u00f3','\u0002'));
			int lenAtStkElem = arrAt.length;
			if (lenAtStkElem > 1) {
				String strSource;
				String strLineNo = null;
				if (lenAtStkElem > 2) {
					strSource = arrAt[lenAtStkElem-3];
					strLineNo = arrAt[lenAtStkElem - 2];
				}
				else {
					strSource = arrAt[lenAtStkElem-2];
				}
				if(strLineNo != null){
					try{
						lineNumber = Integer.parseInt(strLineNo);
					}
					catch(NumberFormatException nfe){
						lineNumber = 0;
					}
				}
				String[] arrFile = strSource.split(StringCipher.decodeWithSalt("H",'\u0084','\u00e0','\0'));
				if(arrFile.length > 1){
					fileName = arrFile[arrFile.length-1];
				}
				else{
					fileName = arrFile[0];
				}
			}
			else {
				fileName = arrAt[0];
			}
		}
		return new StackTraceElement(className, methodName, fileName, lineNumber);
	}

	private StackTraceElement [] stackTraceElements = null;
	
	public Throwable getCoreException()
	{
		return this.javaException;
	}

	@Override
	public StackTraceElement [] getStackTrace()
	{
		StackTraceElement[] stackTraceArr = this.stackTraceElements;
		if (stackTraceArr != null){
			return this.stackTraceElements;
		}
		else{
			return super.getStackTrace();
		}
	}

	@Override
	public String toString()
	{
		String msg = "";
		if (this.fileName != null) {
			msg += this.fileName+StringCipher.decode(",G.",'\u0006','\u0001');
		}
		if (this.lineNumber != -1) {
			msg += this.lineNumber+StringCipher.decode(" ",'\u008a','\u0001');
		}
		if (this.sourceLine != null) {
			msg += this.sourceLine+StringCipher.decodeWithSalt("<",'3','\u00e4','\u0002');
		}
		if (message != null) {
			msg = msg + message;
		}
		return msg;
	}

	@Override
	public void finalize() throws Throwable
	{		
		super.finalize();
		if (jsObject != 0 && this.vmContext != null) {
			if (this.vmContext.hasHandler()) {
				VmContext ctx = this.vmContext;
				ctx.post(new HandleReleaser(jsObject));
			}
		}		
	}
}
