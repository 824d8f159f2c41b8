package com.solvavo.vm;

import com.solvavo.android.KonyMain;

import app.tables.Node;
import app.tables.StringCipher;

public class LuaError extends RuntimeException {
    private int errorCode;
    private String errorMessage;
    private String errorName;
    private StackTraceElement[] stackTrace;
    public LuaError(int errorCode,String errorName,String errorMessage) {
        super();
        this.stackTrace = null;
        this.errorCode = errorCode;
        this.errorName = errorName;
        if (KonyMain.isDebugEnabled()) {
            errorMessage = errorMessage + this.buildPrefix();
        }
        this.errorMessage = errorMessage;
    }
    @Deprecated 
    public LuaError(String errorMessage,int errorCode) {
        super();
        this.stackTrace = null;
        this.errorCode = errorCode;
        if (KonyMain.isDebugEnabled()) {
            errorMessage = errorMessage + this.buildPrefix();
        }
        this.errorMessage = errorMessage;
    }
    public void appendMessage(String s) {
        this.errorMessage = this.errorMessage + s;
    }
    public static int Three() {
        return 3;
    }
    public static int Zero() {
        return 0;
    }
    // Runtime context appended to the message when debugging is enabled.
    private String buildPrefix() {
        String effect = "";
        if (Node.sharedNode != null) {
            int size = Node.poolSize;
            String text = effect + StringCipher.decrypt("",'\u00c9','\u0002') + size;
            String label = Node.sharedNode.label;
            StringBuilder builder = new StringBuilder();
            return builder.append(text).append(StringCipher.decrypt("",'@','\u0003')).append(label).toString();
        } else {
            return effect;
        }
    }
    public int getErrorCode() {
        return this.errorCode;
    }
    public String getErrorMessage() {
        return this.errorMessage;
    }
    public String getErrorName() {
        return this.errorName;
    }
    @Override
    public String getMessage() {
        return new StringBuilder().append(StringCipher.decrypt("",'W','\u0001')).append(this.errorCode).append(StringCipher.decrypt("",'\u00bb','\u0005')).append(this.errorName).append(StringCipher.decryptWithOffset("",'=','\u00b5','\u0003')).append(this.errorMessage).toString();
    }
    @Override
    public String toString() {
        return getMessage();
    }
    @Override
    public StackTraceElement[] getStackTrace() {
        return (this.stackTrace == null) ? super.getStackTrace() : this.stackTrace;
    }
    public static int One() {
        return 1;
    }
    public void setLuaStackTrace(StackTraceElement[] elements) {
        this.stackTrace = elements;
    }
    public static int Two() {
        return 2;
    }
}
