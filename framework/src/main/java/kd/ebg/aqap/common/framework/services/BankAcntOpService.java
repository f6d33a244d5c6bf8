package kd.ebg.aqap.common.framework.services;

import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;

/**
 * Questions about the customer's accounts.
 */
public class BankAcntOpService {

    private static final BankAcntOpService INSTANCE = new BankAcntOpService();

    private BankAcntOpService() {
    }

    public static BankAcntOpService getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the account is held outside China (its country is set and is not CN); an unknown
     * account is not.
     */
    public boolean isForeignAccNo(String accNo) {
        EBContext context = EBContext.getContext();
        BankAcnt acnt = SpringContextUtil.getBean(BankAcntRepository.class)
                .findByAccNoAndCustomID(accNo, context == null ? null : context.getCustomID());
        if (acnt == null || acnt.getCountry() == null || acnt.getCountry().trim().isEmpty()) {
            return false;
        }
        String country = acnt.getCountry().trim();
        return !("CN".equalsIgnoreCase(country) || "CHN".equalsIgnoreCase(country));
    }
}
