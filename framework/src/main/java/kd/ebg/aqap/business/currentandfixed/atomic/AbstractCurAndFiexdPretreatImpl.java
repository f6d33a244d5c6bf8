package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;

/**
 * Base of the current/fixed routers: a router sends nothing to the bank itself.
 */
public abstract class AbstractCurAndFiexdPretreatImpl implements ICurAndFixedPretreat {

    @Override
    public boolean match(BankCurAndFixedRequest request) {
        return true;
    }
}
