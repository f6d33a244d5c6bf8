/*
 * Builds the single CostReimbGroup message for paying from a subsidiary account. Apart from the
 * CostReimbGroup head, it fills the same xDataBody fields as the inner CostReimb packer: trnId,
 * insId, the payer and payee accounts, the payee name, the payee account type, the amount and the
 * use-code|summary explain. The message is serialized in the request context's charset.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.sub;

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
 *  操作子公司账户单笔费用报销(CostReimbGroup)
 */
public class PayPacker implements Constants {

    public static String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // Batches are refused with a localized error; an empty array instead fails with an index
        // error at the next step.
        if (paymentInfos.length > 1) {
            throw new EBServiceException(ResManager.loadKDString("操作子公司账户单笔费用报销(CostReimbGroup)不支持批量。",
                    "PayPacker_3", "ebg-aqap-banks-cmbc-dc",  new Object[]{}));
        }

        PaymentInfo paymentInfo = paymentInfos[0];

        Element root = Packer.createMessageWithHead("CostReimbGroup");

        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody, "trnId", Sequence.genSequence());
        JDomUtils.addChild(xdataBody, "insId", paymentInfo.getPackageId());

        JDomUtils.addChild(xdataBody, "acntNo", paymentInfo.getAccNo());
        JDomUtils.addChild(xdataBody, "acntToNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(xdataBody, "acntToName", paymentInfo.getIncomeAccName());

        JDomUtils.addChild(xdataBody, "payeeAcctType", BankBusinessConfig.getPayeeAcctType(paymentInfo.getIncomeAccNo()));

        // Half up to two decimals, so 0.005 becomes 0.01 and 7.1 becomes 7.10.
        BigDecimal amt = paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
        JDomUtils.addChild(xdataBody, "amount", amt.toString());

        // 格式：用途代码|摘要
        String useCode = ExplanationUtil.convertExplToBank(paymentInfo.getExplanation(), paymentInfo.getAmount());
        String explainStr = String.format("%s|%s",
                useCode,
                paymentInfo.getExplanation());
        JDomUtils.addChild(xdataBody, "explain", explainStr);

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
}
