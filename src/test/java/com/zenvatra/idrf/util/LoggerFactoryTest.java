/*
 * Checks that after LoggerFactory.reinit the console logger's stdout appender writes to System.out
 * and the error logger's stderr appender to System.err.
 */
package com.zenvatra.idrf.util;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.ConsoleAppender;
import org.junit.Test;

public class LoggerFactoryTest {

	@Test
	public void reinitGivesTheConsoleAndErrorLoggersTheirAppenders() {
		LoggerFactory.reinit();
		assertEquals("System.out", ((ConsoleAppender) LoggerFactory.getConsoleLogger().getAppender("stdout")).getTarget());
		assertEquals("System.err", ((ConsoleAppender) LoggerFactory.getErrorLogger().getAppender("stderr")).getTarget());
	}
}
