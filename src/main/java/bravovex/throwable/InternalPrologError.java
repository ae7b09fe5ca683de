package bravovex.throwable;

import bravovex.messages.MessageFactory;

/**
 * An unchecked Error whose message is the INTERNAL_ERROR_IN text followed by the class and method,
 * e.g. "bravovex.throwable.Ball.printStackTrace()".
 */
public 
final class InternalPrologError
extends Error {

	public
	InternalPrologError
		(
		Class errorClass,
		String method,
		Exception cause) {

		super
			(
			MessageFactory.messageFor("INTERNAL_ERROR_IN")
				+ " "
				+ errorClass.getName()
				+ "."
				+ method,
			cause
			) ;
	}

	public
	InternalPrologError
		(
		Class errorClass,
		String method,
		String additionalInformation) {

		super
			(
			MessageFactory.messageFor("INTERNAL_ERROR_IN")
				+ " "
				+ errorClass.getName()
				+ "."
				+ method
				+ ": "
				+ additionalInformation
			) ;
	}
	
	public
	InternalPrologError
		(
		Class errorClass,
		String method) {

		// The cast selects the Exception constructor. A bare null would be ambiguous between the
		// two constructors.
		this (errorClass, method, (Exception) null) ;
	}
}
