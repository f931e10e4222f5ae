package com.bririren.oohelper;

/**
 * OoHelper对外可以抛出此异常.
 * 
 * @see java.lang.Exception
 */
public class OoException extends Exception {
	
	/**
	 * 异常ID.
	 */
	private String ooExceptionID;
	
	/**
	 * 异常信息.
	 */
	private String ooExceptionMsg;
	
	
	private final static long serialVersionUID = 1L;

	public String getOoExceptionID() {
		return ooExceptionID;
	}

	public void setOoExceptionID(String ooExceptionID) {
		this.ooExceptionID = ooExceptionID;
	}

	public String getOoExceptionMsg() {
		return ooExceptionMsg;
	}

	
	public void setOoExceptionMsg(String ooExceptionMsg) {
		this.ooExceptionMsg = ooExceptionMsg;
	}

	/**
	 * getMessage() returns the same text as ooExceptionMsg here. The setter later changes only the
	 * field, so getMessage() keeps the original text.
	 */
	public OoException(String ooExceptionID, String ooExceptionMsg){
		super(ooExceptionMsg);
		this.ooExceptionID = ooExceptionID;
		this.ooExceptionMsg = ooExceptionMsg;
	}
	
   
    
    /**
     * Constructs an OoException with no detail message.
     */
    public OoException() {
        super();
    }

    /**
     * Constructs an OoException with a cause.
     * 
     * @param cause
     *                the original cause
     */
    public OoException(Throwable cause) {
        // The ID and ooExceptionMsg stay null. getMessage() is derived from the cause, and later
        // calls to setOoExceptionMsg do not change it.
        super(cause);
    }

    /**
     * Constructs an OoException with a detail message and a cause.
     * 
     * @param msg
     *                the detail message
     * @param cause
     *                the original cause
     */
    public OoException(String msg, Throwable cause) {
        super(msg, cause);
        this.ooExceptionMsg = msg;
    }
}
