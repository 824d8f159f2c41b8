/*
 * Binds a Library to one fixed method index so callers pass only arguments; invoke forwards them
 * to library.execute and returns its result unchanged.
 */
package app.tables;

import com.solvavo.libintf.Library;

import java.io.Serializable;

public class LibraryInvoker implements Serializable{

	public int methodId = 0;
	public Library library = null;
	
	public LibraryInvoker(Library library, int methodId) {
		this.library = library;
		this.methodId = methodId;
	}
	
	/**
	 * A null library makes this throw NullPointerException.
	 */
	public Object[] invoke(Object[] args) {
		return library.execute(methodId, args);
	}
	
	public static int getOpaqueBase()
	  {
	    return 22;
	  }
	  
	  public static int getOpaqueOne()
	  {
	    return 1;
	  }
	  
	  public static int getOpaqueTwo()
	  {
	    return 2;
	  }
	
	
}
