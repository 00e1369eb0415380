/*
 * Writes messages, optionally with a throwable, to this class's log4j logger at ERROR level.
 */
package net.norvilia;

import org.apache.log4j.Logger;

public class Mailer {

    private static final Logger logger = Logger.getLogger(Mailer.class);

    public void logMail(String mailString){
        logger.error(mailString);
    }


    public void logMail(String mailString, Throwable e){
        logger.error(mailString, e);
    }


}
