package com.zallador.cis.workplace;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IErrorReactionAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default adapter of the error page that a request switches to when a page adapter fails
 * (cisconfig browserpopuponerror=false). It shows the message of the error and its stack trace.
 */
public class ErrorReactionAdapter extends Adapter implements IErrorReactionAdapter {

	/**
	 * Page shown for the error.
	 */
	public static final String ERROR_REACTION_PAGE = "../HTMLBasedGUI/com.zallador.cis.workplace.ErrorReaction.html";

	String m_errorMessage = "";
	String m_errorDetails = "";

	public String getErrorReactionPageURL() {
		return ERROR_REACTION_PAGE;
	}

	/**
	 * Takes over the error to show. The message is the one of the innermost cause, which carries
	 * the original reason when the error was wrapped on its way up.
	 */
	public void initWithError(Throwable error) {
		if (error == null) {
			m_errorMessage = "";
			m_errorDetails = "";
			return;
		}
		Throwable cause = error;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		String message = cause.getMessage();
		if (message == null || message.length() == 0) {
			m_errorMessage = cause.getClass().getName();
		} else {
			m_errorMessage = cause.getClass().getName() + ": " + message;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		error.printStackTrace(pw);
		pw.flush();
		m_errorDetails = sw.toString();
	}

	public String getErrorMessage() {
		return m_errorMessage;
	}

	public String getErrorDetails() {
		return m_errorDetails;
	}

}
