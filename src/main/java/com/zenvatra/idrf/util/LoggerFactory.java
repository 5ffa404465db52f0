/*
 * Wraps log4j. Loggers are fetched by category name, with fixed console and error categories, and
 * reinit loads the properties file and keeps checking it for changes.
 */
package com.zenvatra.idrf.util;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class LoggerFactory 
{
	public static final String LOG4J_CONF = "./conf/IdRFlog4j.properties";
	
	public static Logger getLogger(String sCategory)
    {
        return Logger.getLogger(sCategory);
    }

    public static void reinit()
    {
        // 60000 ms means the file is checked for changes once a minute.
        PropertyConfigurator.configureAndWatch(LOG4J_CONF, 60000);
    }

	public static Logger getConsoleLogger()
    {
        return getLogger("console");
    }

    public static Logger getErrorLogger()
    {
        return getLogger("error");
    }

}
