/*
 * Turns a payment's purpose text into bank codes and classifies it as salary or as a transfer up
 * or down. Lookups go through UseKeyWordService under interface AgentRequest or NTAGCAPY with bank
 * version CMB_DC, keyed by the current context's custom ID. Only use code "-1" is handled, and any
 * other code throws a service exception. Purpose checks compare the use text, ignoring case, with
 * localized resource strings.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.SingleIndividualPayImpl;
import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UseConvertor {
    private static Logger logger = LoggerFactory.getLogger(UseConvertor.class);

    /**
     * Conversion happens only when the payment's class name is already the individual class that
     * isSinglePay selects, so this must be called after routing. Otherwise the mismatch is logged
     * and the original use text is returned.
     */
    public static String convert2CMBUseCn(PaymentInfo paymentInfo) {
        final String useCode = paymentInfo.getUseCode();
        final String useCn = paymentInfo.getUseCN();
        if ("-1".equalsIgnoreCase(useCode)) {
            final String implClassName = isSinglePay(paymentInfo) ? SingleIndividualPayImpl.class.getName() : IndividualPayImpl.class.getName();
            if(implClassName.equalsIgnoreCase(paymentInfo.getImplClassName())) {
                final String customID = EBContext.getContext().getCustomID();
                final String interfaceName = "AgentRequest";
                final String bankVersion = "CMB_DC";
                return  UseKeyWordService.getUseByKey(customID, useCn, interfaceName, useCode, bankVersion);
            }else{
                logger.info("开发错误，不是招行代发业务，不需要转换为招行代发的 交易代码名称");
                return paymentInfo.getUseCN();
            }
        }else{
            // 只支持用途编码为 -1
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("尚未实现付款用途统一编号%s", "UseConvertor_5", "ebg-aqap-banks-cmb-dc", new Object[0]), paymentInfo.getUseCode()));
        }
    }

    /**
     * The lookup uses the given text as the key and passes "BYBK" where convert2CMBUseCn passes
     * the use code.
     */
    public static String convert2CMBTRSTYP(String use) throws EBServiceException {
        String ret = "BYBK";
        final String customID = EBContext.getContext().getCustomID();
        final String interfaceName = "NTAGCAPY";
        final String bankVersion = "CMB_DC";
        final String useCn = use;
        return UseKeyWordService.getUseByKey(customID, useCn, interfaceName, ret, bankVersion);
    }

    /**
     * A null use text yields false, because the comparison is called on the resource string.
     */
    public static boolean isSalary(PaymentInfo paymentInfo) {
        if ("-1".equalsIgnoreCase(paymentInfo.getUseCode())) {
            return ResManager.loadKDString("工资", "UseConvertor_1", "ebg-aqap-banks-cmb-dc", new Object[0]).equalsIgnoreCase(paymentInfo.getUseCN());
        }else{
            // 只支持用途编码为 -1
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("尚未实现付款用途统一编号%s", "UseConvertor_5", "ebg-aqap-banks-cmb-dc", new Object[0]), paymentInfo.getUseCode()));
        }
    }


    /**
     * Returns true only for the two transfer texts, up or down.
     */
    public static boolean isTransfer(PaymentInfo paymentInfo) {
        final String useCode = paymentInfo.getUseCode();
        final String useCn = paymentInfo.getUseCN();
        if ("-1".equalsIgnoreCase(useCode)) {
            if (!ResManager.loadKDString("资金上划", "UseConvertor_2", "ebg-aqap-banks-cmb-dc", new Object[0]).equalsIgnoreCase(useCn) &&
                    !ResManager.loadKDString("资金下拨", "UseConvertor_3", "ebg-aqap-banks-cmb-dc", new Object[0]).equalsIgnoreCase(useCn)) {
                return false;
            }else{
                return true;
            }
        } else {
            // 只支持用途编码为 -1
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("尚未实现付款用途统一编号%s", "UseConvertor_5", "ebg-aqap-banks-cmb-dc", new Object[0]), paymentInfo.getUseCode()));
        }
    }

    public static boolean isTransUp(PaymentInfo paymentInfo) {
        final String useCode = paymentInfo.getUseCode();
        final String useCn = paymentInfo.getUseCN();
        if ("-1".equalsIgnoreCase(useCode)) {
            // Calling isTransfer first makes any text that is neither transfer throw, so a false
            // result here always means transfer down.
            if (!isTransfer(paymentInfo)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("开发错误，不是资金上划,也不是资金下拨", "UseConvertor_4", "ebg-aqap-banks-cmb-dc", new Object[0]));
            } else {
                if (ResManager.loadKDString("资金上划", "UseConvertor_2", "ebg-aqap-banks-cmb-dc", new Object[0]).equalsIgnoreCase(useCn)) {
                    return true;
                }else{
                    return false;
                }
            }
        } else {
            // 只支持用途编码为 -1
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("尚未实现付款用途统一编号%s", "UseConvertor_5", "ebg-aqap-banks-cmb-dc", new Object[0]), paymentInfo.getUseCode()));
        }
    }

    /**
     * Unmerged payments count as single, and merged ones only when BankBusinessConfig.isSinglePay
     * is true. Any exception is logged and treated as not single, which makes convert2CMBUseCn
     * expect IndividualPayImpl.
     */
    private static boolean isSinglePay(PaymentInfo paymentInfo) {
        try {
            return !paymentInfo.getMerge() || BankBusinessConfig.isSinglePay(); //默认单个个人走单笔支付
        }catch (Exception e){
            logger.info(e.toString());
            return false;
        }
    }
}
