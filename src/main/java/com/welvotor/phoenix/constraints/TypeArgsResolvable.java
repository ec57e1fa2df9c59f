package com.welvotor.phoenix.constraints;

/**
 * Gives access to the arguments used to resolve the messages for a Spring PropertyConstraints
 */
public interface TypeArgsResolvable {
	/**
	 * Arguments used to fill placeholders of the message resolved from the constraint's type key.
	 */
	Object[] getTypeArgs();
}
