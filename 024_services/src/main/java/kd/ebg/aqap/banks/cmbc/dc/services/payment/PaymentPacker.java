/*
 * Builds the XML request for a single transfer: packPayMsg puts a standard head and an xDataBody
 * holding payer, payee, bank routing, amount, purpose text and value date, then serializes the
 * tree with the request charset. getLocalFlag4Pay derives the localFlag from same-bank status,
 * city and amount. packPayMsg reuses that flag to decide whether the payee bank code and name come
 * from ClearCode instead of the payment.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.banks.cmbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.dc.services.ClearCode;
import kd.ebg.aqap.banks.cmbc.dc.services.DateHelper;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PaymentPacker {
    /**
     * funcode only selects the message head; oppAcntType is sent as rcvCustType and also decides
     * below how the purpose text is composed.
     */
    public static String packPayMsg(PaymentInfo paymentInfo, String funcode, String oppAcntType) throws EBServiceException {
        Element root = Packer.createMessageWithHead(funcode);
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody, "trnId", Sequence.genSequence());
        JDomUtils.addChild(xdataBody, "insId", paymentInfo.getPackageId());
        JDomUtils.addChild(xdataBody, "acntNo", paymentInfo.getAccNo());
        JDomUtils.addChild(xdataBody, "acntName", paymentInfo.getAccName());
        JDomUtils.addChild(xdataBody, "acntToNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(xdataBody, "acntToName", paymentInfo.getIncomeAccName());


        // externBank is the inverse of is2SameBank: "0" for a same-bank transfer, "1" otherwise.
        String flag = paymentInfo.is2SameBank() ? "0" : "1";
        JDomUtils.addChild(xdataBody, "externBank", flag);

        String localFlagStr = getLocalFlag4Pay(paymentInfo);
        JDomUtils.addChild(xdataBody, "localFlag", localFlagStr);
        JDomUtils.addChild(xdataBody, "rcvCustType", oppAcntType);

        if (!paymentInfo.is2SameBank()) {
            String incomeCnaps = paymentInfo.getIncomeCnaps();
            String incomeBankName = paymentInfo.getIncomeBankName();

            // Applies only to cross-bank payments whose flag is "5", which getLocalFlag4Pay
            // returns only when this same config is on and ClearCode has a value. A value like
            // "A@_B" gives bankCode A and bankName B; a value without "@_" keeps the payment's own
            // code and name.
            if (BankBusinessConfig.isCyberFlag() && "5".equalsIgnoreCase(localFlagStr)) {
                String bankCnapCode = ClearCode.instance().getBackConpAndName(paymentInfo);
                if (!StringUtils.isEmpty(bankCnapCode) && bankCnapCode.indexOf("@_") != -1) {
                    incomeCnaps = bankCnapCode.split("@_")[0];
                    incomeBankName = bankCnapCode.split("@_")[1];
                }
            }

            JDomUtils.addChild(xdataBody, "bankCode", incomeCnaps);
            JDomUtils.addChild(xdataBody, "bankName", incomeBankName);

        } else {
            JDomUtils.addChild(xdataBody, "bankName", paymentInfo.getIncomeBankName());
        }


        JDomUtils.addChild(xdataBody, "bankAddr", paymentInfo.getIncomeBankAddress());
        // Rounded half-up to two places, so 12.345 is sent as "12.35".
        BigDecimal amt = paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
        JDomUtils.addChild(xdataBody, "amount", amt.toString());
        String exp = paymentInfo.getExplanation();

        // 按配置在附言中增加口令
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            exp = BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), exp);
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
        }

        // The purpose is looked up from the payment's original explanation, not from exp, so a
        // flag added above does not change the lookup.
        String use = UseKeyWordService.getUseByKey(RequestContext.get().getTenantId(),
                paymentInfo.getExplanation(), "CostReimb", "",
                paymentInfo.getBankVersionID());

        // oppAcntType "2" across banks sends "use|exp", and "1" keeps exp as it is. Any other
        // value, including "2" within the same bank, replaces exp with use alone, which drops the
        // explanation and any flag added above.
        if ("2".equalsIgnoreCase(oppAcntType) && !paymentInfo.is2SameBank()) {
            exp = use + "|" + exp;
        } else if (!"1".equals(oppAcntType)) {
            exp = use;
        }

        // Cut to the first 40 characters after the purpose prefix is added, so a 45-character text
        // loses its last 5.
        if (!StringUtils.isEmpty(exp) && exp.length() > 40) {

            exp = exp.substring(0, 40);

        }
        JDomUtils.addChild(xdataBody, "explain", exp);
        LocalDateTime bookingDate = paymentInfo.getBookingTime();
        // A missing or past booking time becomes now, so actDate is never before today; only the
        // date part is sent.
        if (bookingDate == null || bookingDate.isBefore(LocalDateTime.now())) {
            bookingDate = LocalDateTime.now();
        }
        JDomUtils.addChild(xdataBody, "actDate", DateHelper.formatDate(bookingDate.toLocalDate()));
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    private static boolean isShangHaiCity(String payerCity, String payeeCity) {
        return payerCity.contains(PropertiesConstants.getValue("SHANGHAI")) || payeeCity.contains(PropertiesConstants.getValue("SHANGHAI"));
    }

    /**
     * Same bank: "1" when the payee city contains the configured BEIJING value; otherwise "0" for
     * the same city and "1" for different cities. Cross bank: amounts under 1,000,000.00 give "5"
     * when the cyber config is on and ClearCode returns a value, else "2"; larger amounts give
     * "3". Rounding comes first, so 999999.995 becomes 1000000.00 and yields "3".
     */
    public static String getLocalFlag4Pay(PaymentInfo pay) {

        String payerCity = pay.getAccCity();
        String payeeCity = pay.getIncomeCity();

        if (pay.is2SameBank()) {
            if (payeeCity.contains(PropertiesConstants.getValue("BEIJING"))) {
                return "1";
            }
            if (pay.is2SameCity()) {
                return "0";
            }
            return "1";
        } else {
            BigDecimal amount = pay.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
            String backConpAndName = ClearCode.instance().getBackConpAndName(pay);
            if (BankBusinessConfig.isCyberFlag() && !StringUtils.isEmpty(backConpAndName)) {
                return amount.compareTo(new BigDecimal("1000000.00")) < 0 ? "5" : "3";
            } else {
                return amount.compareTo(new BigDecimal("1000000.00")) < 0 ? "2" : "3";
            }
        }
    }

}
