package org.norbevik.error;

/**
 * Something that can tell where in its input it is, for ParsePositionException.
 */
public interface PositionSource {
	String getPositionDescription();

	int getLine();

	int getColumn();
}
