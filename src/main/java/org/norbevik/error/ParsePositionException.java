/*
 * Checked exception whose message joins an optional text, a position description and the cause,
 * skipping each null part; line and column stay -1 without a position.
 */
package org.norbevik.error;

public final class ParsePositionException extends Exception {

	protected int line = -1;
	protected int column = -1;
	protected Throwable cause;
	
	
	public ParsePositionException( String message ) {
		super( message );
	}
	
	
	public ParsePositionException( String message, PositionSource position, Throwable e ) {
		super( 	(message == null ? "" : message + " ") +
				(position == null ? "" : "(position:" + position.getPositionDescription() + ") ") +
				(e == null ? "" : "caused by: " + e) 
		);
		
		if ( position != null ) {
			line = position.getLine();
			column = position.getColumn();
		}
		this.cause = e;
	}
	
	
	@Override
	public final void printStackTrace() {
		if ( cause == null ) {
			super.printStackTrace();
		} else {
			// Only the cause's trace follows the header, not this exception's own frames; holding
			// System.err keeps other stack traces from printing in between.
			synchronized ( System.err ) {
				System.err.println( super.getMessage() + "; nested exception is:" );
				cause.printStackTrace();
			}
		}
	}
	
}
