package kd.ebg.aqap.business.login;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * Signs in to a bank that wants a session before its other messages. A sign-in holds for
 * getTimeout seconds per bank login; within that time doBiz does not sign in again.
 */
public abstract class AbstractLoginImpl extends AbstractImpl {

    public abstract String pack();

    public abstract String parse(String response);

    /**
     * The URI of the sign-in message; null for the front machine's own.
     */
    public abstract String getConnectionURI();

    /**
     * How long a sign-in holds, in seconds.
     */
    public abstract int getTimeout();

    public abstract String login();

    @Override
    public void configFactory(ConnectionFactory factory) {
        if (getConnectionURI() != null) {
            factory.setUri(getConnectionURI());
        }
    }

    /**
     * Signs in unless the bank login signed in less than getTimeout seconds ago; returns what parse
     * made of the bank's answer (the kept answer while the sign-in holds).
     */
    public String doBiz() {
        String key = cacheKey();
        String kept = CosmicCache.get(key);
        if (kept != null) {
            return kept;
        }
        try {
            String result = parse(sendAndReceive(pack()));
            if (result != null && getTimeout() > 0) {
                CosmicCache.putIfAbsentWithExpire(key, result, getTimeout(), java.util.concurrent.TimeUnit.SECONDS);
            }
            return result;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private String cacheKey() {
        EBContext context = EBContext.getContext();
        return "login:" + getClass().getName() + ":" + (context == null ? "" : context.getCustomID() + ":" + context.getBankLoginID());
    }
}
