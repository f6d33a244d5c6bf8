package kd.ebg.aqap.banks.cmbc.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Company payments need both cities (the local flag compares them): the payer's city comes from
 * its account record when the payment has none; a payment whose payee city is missing is refused.
 */
public class AcntHelp {

    private AcntHelp() {
    }

    public static void checkAccCity(PaymentInfo paymentInfo) {
        if (StringUtils.isEmpty(paymentInfo.getAccCity())) {
            BankAcnt acnt = SpringContextUtil.getBean(BankAcntRepository.class)
                    .findByAccNoAndCustomID(paymentInfo.getAccNo(), paymentInfo.getCustomId());
            if (acnt != null) {
                paymentInfo.setAccCity(acnt.getCity());
            }
        }
        if (StringUtils.isEmpty(paymentInfo.getAccCity()) || StringUtils.isEmpty(paymentInfo.getIncomeCity())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("对公付款需要付款方和收款方所在城市，付款账号%s。",
                    "AcntHelp_0", "ebg-aqap-banks-cmbc-dc", new Object[0]), paymentInfo.getAccNo()));
        }
    }
}
