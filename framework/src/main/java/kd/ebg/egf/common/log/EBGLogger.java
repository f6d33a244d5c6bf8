package kd.ebg.egf.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The gateway's logger over slf4j. {@code EBGLogger.getInstance().getLogger(X.class)} gives the
 * logger of a class; messages take slf4j "{}" placeholders and a trailing Throwable is logged
 * with its stack trace.
 */
public class EBGLogger {

    private static final EBGLogger INSTANCE = new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> clazz) {
        return new EBGLogger(LoggerFactory.getLogger(clazz));
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void info(String msg, Throwable t) {
        logger.info(msg, t);
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    /** An info line that marks a step of a job (begin of a business step). */
    public void infoIndex(String msg) {
        logger.info("[index] " + msg);
    }

    public void infoIndex(String format, Object... args) {
        logger.info("[index] " + format, args);
    }

    public void warn(String msg) {
        logger.warn(msg);
    }

    public void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    public void error(String msg) {
        logger.error(msg);
    }

    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }

    public void error(String format, Object... args) {
        logger.error(format, args);
    }
}
