// Stand-in for the Umeng SNS SDK: the error its calls throw.
package com.umeng.api.exp;

public class UMSNSException extends Exception {
	private static final long serialVersionUID = 1L;

	public UMSNSException(String message) {
		super(message);
	}
}
