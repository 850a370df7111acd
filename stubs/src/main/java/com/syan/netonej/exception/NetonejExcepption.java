// Stands in for the exception of the PCS signing-server client library (not available); see standin.StandInServer.
package com.syan.netonej.exception;

/**
 * PCS客户端异常
 */
public class NetonejExcepption extends Exception {

	public NetonejExcepption(String message) {
		super(message);
	}

	public NetonejExcepption(String message, Throwable cause) {
		super(message, cause);
	}
}
