package com.crittercism.app;

/**
 * Stand-in for the Crittercism SDK's obfuscated helper class (the app calls it as a_2): hands
 * handled errors and the user name on to the served Crittercism agent.
 */
public class a_2 {

	/** Reports a handled error (Crittercism.logHandledException). */
	public static void b(Throwable throwable) {
		Crittercism.logHandledException(throwable);
	}

	/** Tags later reports with the user name (Crittercism.setUsername). */
	public static void a(String username) {
		Crittercism.setUsername(username);
	}
}
