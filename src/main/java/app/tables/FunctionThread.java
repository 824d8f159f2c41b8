package app.tables;

import com.solvavo.vm.Function;

public class FunctionThread extends Thread {

	  public Function function = null;
	  public boolean started = false;
public static int opaqueBase;
	  public Function pendingFunction = null;
	  public static int opaqueModulus;
	  public Object[] arguments = null;
	  public boolean stopRequested = false;
	  public static int getOpaqueOne()
	  {
	    return 1;
	  }
	  
	  public static int getOpaqueTwo()
	  {
	    return 2;
	  }
	  
	  public static int getOpaqueSixtyEight()
	  {
		    return 68;
		  }
	  
	  static
	  {
	    opaqueBase = 47;
	    opaqueModulus = 2;
	  }
	  
	public FunctionThread(Function function) {
		this.function = function;
	}
public static final String scrambledText = "C9\u000b0^VJZNR(ZFCTRFKI.AJ<79";
	public int counter;
	@Override
	public void run() {
		while ((3 + 3 * 3) % 2 + 1 == 1 || (3 + 3 * 3) % 2 + 1 == 1) {
			
			try {
				function.execute(arguments);
				Function tempFunction = pendingFunction;
				while (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
					if (tempFunction != null) {
						function = pendingFunction;
						function.execute(arguments);
					}
					break;
				}
				break;
			} catch (Throwable t) {
				break;
			}
		}
		if (stopRequested){
			return;
		}
		return;
	}
	
	
}
