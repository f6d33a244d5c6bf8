/*
 * Builds the single CostReimb reimbursement message. It rejects batches, then fills xDataBody with
 * a new trnId, the package id, the payer and payee accounts, the payee name, a payee account type
 * from BankBusinessConfig, the amount at two decimals, and an explain field that joins a use code
 * with the summary. The result is serialized in the request context's charset.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.inner;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.dc.services.Constants;
import kd.ebg.aqap.banks.cmbc.dc.services.ExplanationUtil;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 *  单笔费用报销(CostReimb)
 */
public class PayPacker implements Constants {

    public static String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // Only a length above one is refused; an empty array reaches index zero and throws
        // ArrayIndexOutOfBoundsException.
        if (paymentInfos.length > 1) {
            throw new EBServiceException(ResManager.loadKDString("单笔费用报销(CostReimb)不支持批量。",
                    "PayPacker_1", "ebg-aqap-banks-cmbc-dc",  new Object[]{}));
        }

        PaymentInfo paymentInfo = paymentInfos[0];

        Element root = Packer.createMessageWithHead("CostReimb");

        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody, "trnId", Sequence.genSequence());
        JDomUtils.addChild(xdataBody, "insId", paymentInfo.getPackageId());

        JDomUtils.addChild(xdataBody, "acntNo", paymentInfo.getAccNo());
        JDomUtils.addChild(xdataBody, "acntToNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(xdataBody, "acntToName", paymentInfo.getIncomeAccName());

        // The account type is looked up from the payee account number alone.
        JDomUtils.addChild(xdataBody, "payeeAcctType", BankBusinessConfig.getPayeeAcctType(paymentInfo.getIncomeAccNo()));

        // Rounds half up to two places, e.g. 12.345 becomes 12.35 and 100 becomes 100.00; a null
        // amount throws here.
        BigDecimal amt = paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
        JDomUtils.addChild(xdataBody, "amount", amt.toString());

        // 格式：用途代码|摘要
        JDomUtils.addChild(xdataBody, "explain", ExplanationUtil.convertExplToBank(paymentInfo.getExplanation(), paymentInfo.getAmount()) + "|" + paymentInfo.getExplanation());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
}
