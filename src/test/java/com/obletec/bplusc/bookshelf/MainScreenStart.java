/*
 * Runs the MainScreenHost JUnit class from a plain main method, prints the stack trace of each
 * failure, and exits with status 0 when every test passed or 1 otherwise.
 */
package com.obletec.bplusc.bookshelf;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.obletec.bplusc.bookshelf.MainScreenStart
 */
public class MainScreenStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(MainScreenHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
