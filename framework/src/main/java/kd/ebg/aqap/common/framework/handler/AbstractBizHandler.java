package kd.ebg.aqap.common.framework.handler;

import kd.ebg.egf.common.context.EBContext;

/**
 * A task a bank registration names for its files (statements, acknowledgements): the job gives it
 * the bank login's context and runs it on a pool.
 */
public abstract class AbstractBizHandler implements Runnable {

    protected EBContext context;

    public void initContext(EBContext context) {
        this.context = context;
    }

    /**
     * Whether a file of this name is this handler's to process.
     */
    public abstract boolean isNeedToProcessFile(String fileName);
}
