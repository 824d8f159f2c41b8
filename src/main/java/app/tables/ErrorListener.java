/*
 * Receives failures either as a code, message and cause, or as a LuaError.
 */
package app.tables;

import com.solvavo.vm.LuaError;

import java.io.Serializable;

public interface ErrorListener extends Serializable {
	   void onError(int code, String message, Throwable cause);

	   void onLuaError(LuaError error);
	}
