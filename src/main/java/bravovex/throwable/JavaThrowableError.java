/*
 * Wraps a Java Throwable as a Prolog error whose term is system_error(java_exception); the
 * constructor follows getCause to the innermost throwable, which getCause returns and getMessage
 * appends after a newline.
 */
package bravovex.throwable;

public final class JavaThrowableError 
extends PrologError {
	
	private
	Throwable
	javaThrowable;

	public
	JavaThrowableError
		(
		Throwable javaThrowable) {
		
		super (Errors.JAVA_EXCEPTION_SYSTEM_ERROR) ;
		
		this.javaThrowable = javaThrowable ;
		
		// Keep the innermost cause.
		while (this.javaThrowable.getCause() != null) {
			
			this.javaThrowable = this.javaThrowable.getCause() ;
		}
	}
	
	@Override
	public
	String
	getMessage() {
		
		return super.getMessage() + "\n" + javaThrowable.toString() ;
	}
	
	@Override
	public
	Throwable
	getCause() {
		
		return javaThrowable ;
	}
}
