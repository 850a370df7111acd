package cn.com.ixvolio.ecms.controller;

/**
 * A message for the next page, usually flashed as "messenger". Prompt(message) is a plain notice
 * and leaves code null; Prompt(code, message) carries the code the caller gives.
 */
public class Prompt {

	private Integer code;
	private String message;

	public Prompt(String message) {
		this.message = message;
	}

	public Prompt(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public Integer getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
