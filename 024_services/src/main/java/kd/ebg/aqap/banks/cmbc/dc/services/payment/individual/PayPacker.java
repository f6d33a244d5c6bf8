/*
 * Packs a single individual Xfer transfer by handing the message build to PaymentPacker.packPayMsg
 * with the codes Xfer and 2.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Constants;
import kd.ebg.aqap.banks.cmbc.dc.services.payment.PaymentPacker;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

/**
 * 转账交易(Xfer)，仅支持单笔
 */
public class PayPacker implements Constants {

    public static String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // Only a length above one is refused with a localized error; an empty array passes this
        // check but fails on index zero below.
        if (paymentInfos.length > 1) {
            throw new EBServiceException(ResManager.loadKDString("转账交易(Xfer)不支持批量。",
                    "PayPacker_2", "ebg-aqap-banks-cmbc-dc",  new Object[]{}));
        }


        return PaymentPacker.packPayMsg(paymentInfos[0], "Xfer", "2");
    }

}
